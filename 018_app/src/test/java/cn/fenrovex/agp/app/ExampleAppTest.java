package cn.fenrovex.agp.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.app.model.Customer;
import cn.app.repository.CustomerRepository;
import cn.fenrovex.agp.TestLogin;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example app through the running program: its model (config/configmodel.xml, cn.app.model,
 * cn.app.cons) from the model service, its page's data sources through BaseViewService, and its
 * entity repository.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleAppTest {

    @Autowired
    TestRestTemplate http;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    CustomerRepository customers;

    @BeforeEach
    void logIn() {
        http = TestLogin.admin(http);
    }

    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("appid", "demo");
        return JSON.parseObject(http.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void modelServiceGivesTheAppsResourcesGroupsAndConfig() {
        assertTrue(http.getForObject("/api/uiservice/getAllRes?appId=demo", String.class).contains("{\"name\":\"客户\",\"value\":\"customer\"}"));
        assertTrue(http.getForObject("/api/uiservice/getRefAIdDatas?appId=demo", String.class).contains("{\"name\":\"客户等级\",\"value\":\"CUSTOMERGRADE\"}"));
        AgpModelService model = AgpModelService.instance();
        SysAppCfg app = model.fetchSysAppCfg("demo", true);
        assertEquals("3", app.getSettings().get("PAM_ENCRYPTTYPE"));
        assertEquals("customer", model.fetchResDict("customer", true).getStorageName());
        assertEquals("Vip", model.fetchStatusGroup("CUSTOMERGRADE", true).getItems().get(1).getStatusname());
        assertTrue(model.fetchSysUISql("demo_customer_count", true).getSqlstr().contains("from customer"));
    }

    @Test
    void pageLoadsAndSavesThroughBaseViewService() {
        jdbc.update("delete from customer where ID = 'E1'");
        jdbc.update("delete from SYSDATALOG where INSTID = 'E1'");
        JSONObject saved = post("/api/app/customer/saveDataSource",
            "{\"items\":[{\"sourceName\":\"customerList\",\"addItems\":[{\"ID\":\"E1\",\"NAME\":\"Example one\",\"GRADE\":1}]}]}");
        assertEquals(0, saved.getIntValue("status"));
        assertEquals("Example one", jdbc.queryForObject("select NAME from customer where ID = 'E1'", String.class));
        // the app's PAM_RECALERT_CTRL makes the save write a data change log row
        assertEquals("customer", jdbc.queryForObject("select RESID from SYSDATALOG where INSTID = 'E1' and OPTYPE = 1", String.class));

        JSONObject loaded = post("/api/app/customer/loadDataSource",
            "{\"items\":[{\"sourceName\":\"customerList\",\"queryData\":{\"NAME\":\"Example\"}}]}");
        JSONArray rows = loaded.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals(1, rows.size());
        assertEquals("E1", rows.getJSONObject(0).getString("ID"));

        post("/api/app/customer/saveDataSource", "{\"items\":[{\"sourceName\":\"customerList\",\"deleteItems\":[{\"ID\":\"E1\"}]}]}");
        assertEquals(0, jdbc.queryForObject("select count(1) from customer where ID = 'E1'", Integer.class));
    }

    @Test
    void entityRepositoryReadsAndWritesCustomers() {
        jdbc.update("delete from customer where ID = 'E2'");
        jdbc.update("insert into customer (ID, NAME, GRADE) values ('E2', 'Two', 0)");
        long count = customers.count();
        Optional<Customer> found = customers.findById("E2");
        assertEquals("Two", found.get().getName());
        found.get().setName("Two changed");
        Optional<Customer> saved = (Optional<Customer>) customers.save(found.get());
        assertEquals("Two changed", saved.get().getName());
        assertTrue(customers.existsById("E2"));
        customers.delete(saved.get());
        assertFalse(customers.existsById("E2"));
        assertEquals(count - 1, customers.count());
    }
}
