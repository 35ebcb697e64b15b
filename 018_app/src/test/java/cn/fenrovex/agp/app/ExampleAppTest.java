/*
 * Checks the example app "demo" in a program started on a random port from three sides: over HTTP
 * as a logged-in user, through the AgpModelService singleton, and through the injected customer
 * repository and page service. Each test first deletes the fixed ids it uses and then sets up its
 * own rows with JdbcTemplate, so rows left by an earlier run do not get in the way. It then reads
 * the database directly to confirm what the program wrote. The HTTP template is replaced before
 * each test by one carrying the admin's token, and the last test swaps it again for a clerk's.
 */
package cn.fenrovex.agp.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.app.model.Customer;
import cn.app.repository.CustomerRepository;
import cn.app.service.CustomerViewService;
import cn.fenrovex.agp.TestLogin;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.model.datasource.DataColumnArgs;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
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

    /**
     * The template Spring Boot binds to the random port; logIn replaces it with a copy that sends
     * the token.
     */
    @Autowired
    TestRestTemplate http;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    CustomerRepository customers;

    @Autowired
    CustomerViewService service;

    @BeforeEach
    void logIn() {
        // Without a token, endpoints answer 401; TestLogin keeps one token per root URI and user,
        // so running this before every test logs in only once.
        http = TestLogin.admin(http);
    }

    /**
     * Sets appid explicitly; the interceptor of TestLogin adds appid=demo only when the header is
     * missing, so both give the same header. The answer must be a JSON object.
     */
    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("appid", "demo");
        return JSON.parseObject(http.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void modelServiceGivesTheAppsResourcesGroupsAndConfig() {
        // Matches the exact serialised fragment, so any change in the answer's field order or
        // spacing breaks the check.
        assertTrue(http.getForObject("/api/uiservice/getAllRes?appId=demo", String.class).contains("{\"name\":\"客户\",\"value\":\"customer\"}"));
        assertTrue(http.getForObject("/api/uiservice/getRefAIdDatas?appId=demo", String.class).contains("{\"name\":\"客户等级\",\"value\":\"CUSTOMERGRADE\"}"));
        AgpModelService model = AgpModelService.instance();
        SysAppCfg app = model.fetchSysAppCfg("demo", true);
        assertEquals("3", app.getSettings().get("PAM_ENCRYPTTYPE"));
        assertEquals("customer", model.fetchResDict("customer", true).getStorageName());
        // Index 1 is the group's second item, so this depends on the order of items in the model.
        assertEquals("Vip", model.fetchStatusGroup("CUSTOMERGRADE", true).getItems().get(1).getStatusname());
        assertTrue(model.fetchSysUISql("demo_customer_count", true).getSqlstr().contains("from customer"));
    }

    @Test
    void pageLoadsAndSavesThroughBaseViewService() {
        // The log rows of E1 go too, because queryForObject below fails on anything other than
        // exactly one matching row.
        jdbc.update("delete from customer where ID = 'E1'");
        jdbc.update("delete from SYSDATALOG where INSTID = 'E1'");
        // A save request lists items by sourceName with addItems, updateItems or deleteItems;
        // status 0 is success here, and the refusals in the last test answer 500.
        JSONObject saved = post("/api/app/customer/saveDataSource",
            "{\"items\":[{\"sourceName\":\"customerList\",\"addItems\":[{\"ID\":\"E1\",\"NAME\":\"Example one\",\"GRADE\":1}]}]}");
        assertEquals(0, saved.getIntValue("status"));
        assertEquals("Example one", jdbc.queryForObject("select NAME from customer where ID = 'E1'", String.class));
        // the app's PAM_RECALERT_CTRL makes the save write a data change log row
        assertEquals("customer", jdbc.queryForObject("select RESID from SYSDATALOG where INSTID = 'E1' and OPTYPE = 1", String.class));

        // The filter "Example" finds "Example one", and the assertion of exactly one row holds
        // only while no other customer's name matches it.
        JSONObject loaded = post("/api/app/customer/loadDataSource",
            "{\"items\":[{\"sourceName\":\"customerList\",\"queryData\":{\"NAME\":\"Example\"}}]}");
        // The answer holds one entry per requested source in data, each with its rows under
        // result.
        JSONArray rows = loaded.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals(1, rows.size());
        assertEquals("E1", rows.getJSONObject(0).getString("ID"));

        // A delete item needs only the key ID; the status is not checked, and the count query
        // shows that the row is gone.
        post("/api/app/customer/saveDataSource", "{\"items\":[{\"sourceName\":\"customerList\",\"deleteItems\":[{\"ID\":\"E1\"}]}]}");
        assertEquals(0, jdbc.queryForObject("select count(1) from customer where ID = 'E1'", Integer.class));
    }

    @Test
    void entityRepositoryReadsAndWritesCustomers() {
        jdbc.update("delete from customer where ID = 'E2'");
        // Inserted past the page service, so this row has no data log entry.
        jdbc.update("insert into customer (ID, NAME, GRADE) values ('E2', 'Two', 0)");
        // Counted after the insert, so after the delete the count must be exactly one lower.
        long count = customers.count();
        Optional<Customer> found = customers.findById("E2");
        assertEquals("Two", found.get().getName());
        found.get().setName("Two changed");
        Customer saved = (Customer) customers.save(found.get());
        assertEquals("Two changed", saved.getName());
        assertTrue(customers.existsById("E2"));
        customers.delete(saved);
        assertFalse(customers.existsById("E2"));
        assertEquals(count - 1, customers.count());
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void pageSavesCheckEmptyValuesAndTheUsersPowersAndTheUniqueKeyLooksAtTheName(CapturedOutput output) throws InterruptedException {
        // Orders of E3 are removed as well, because the count of E3's orders must be 0 at the end.
        jdbc.update("delete from custorder where CUSTID = 'E3'");
        jdbc.update("delete from customer where ID in ('E3', 'E4')");
        // The prefix opens the JSON up to the add list, and each call closes it with "]}]}".
        String page = "/api/app/customer/saveDataSource", add = "{\"items\":[{\"sourceName\":\"customerList\",\"addItems\":[";
        // An empty PHONE is accepted, while an empty NAME on the next line is refused with 500,
        // and its check message reaches the console, which OutputCaptureExtension records.
        assertEquals(0, post(page, add + "{\"ID\":\"E3\",\"NAME\":\"Third one\",\"PHONE\":\"\"}]}]}").getIntValue("status"));
        assertEquals(500, post(page, add + "{\"ID\":\"E4\",\"NAME\":\"\"}]}]}").getIntValue("status"));
        assertTrue(output.getAll().contains("名称不能为空"));

        // Calls checkUniqueKey on the service directly: "Third one" belongs to E3, so data is
        // false; "Free one" is unused, so data is true.
        DataColumnArgs name = new DataColumnArgs();
        name.setResId("customer");
        name.setColName("NAME");
        name.setInputArgument(new MobileDictionary());
        name.getInputArgument().put("NAME", "Third one");
        assertFalse(((MobileBoolean) service.checkUniqueKey(name)).isData());
        name.getInputArgument().put("NAME", "Free one");
        assertTrue(((MobileBoolean) service.checkUniqueKey(name)).isData());

        // a clerk who may look at customers, update those of grade 0, and has no power on orders
        jdbc.update("insert ignore into SYS_UNITPOST (POSTID, POSTNAME, DEPARTID) values ('eclerkP', 'Clerk', 'D0')");
        // The MySQL-dialect "insert ignore" keeps the rows from earlier runs, and "replace into"
        // below rewrites the limits each time.
        jdbc.update("insert ignore into SYS_ROLE (ROLEID, ROLENAME, APPID) values ('eclerk', 'Clerks', 'demo')");
        jdbc.update("insert ignore into SYS_ROLE2POST (ROLEID, POSTID) values ('eclerk', 'eclerkP')");
        jdbc.update("insert ignore into SYS_USERS (USERID, WORKNO, LOGINWORD, USERNAME, USERSTATUS, UNITID, DEPARTID, POSTID) "
            + "values ('eclerk', 'eclerk', md5('clerk'), 'Clerk', 0, 'U0', 'D0', 'eclerkP')");
        // The flags are text in the order look, add, update, delete. The clerk may look at and
        // update customers, limited by UPDRANGE to grade 0, and may do nothing on custorder.
        jdbc.update("replace into SYS_ROLERESLIMIT (LIMITID, ROLEID, RESID, APPID, PERMITLOOK, PERMITADD, PERMITUPD, PERMITDEL, UPDRANGE) values "
            + "('eclerk.customer', 'eclerk', 'customer', 'demo', '1', '0', '1', '0', 'GRADE = 0'), "
            + "('eclerk.custorder', 'eclerk', 'custorder', 'demo', '0', '0', '0', '0', null)");
        // Role powers are cached, so they are cleared here; otherwise the limits just written
        // would not be read.
        TestLogin.forgetRolePowers();
        // Only this test's field changes. The clerk's token is cached under the root URI and
        // "eclerk".
        http = TestLogin.as(http, "eclerk", "clerk");
        // The add is refused because PERMITADD is '0', the delete on the next line because
        // PERMITDEL is '0', and the order add because custorder grants nothing.
        assertEquals(500, post(page, add + "{\"ID\":\"E4\",\"NAME\":\"Fourth one\"}]}]}").getIntValue("status"));
        assertEquals(500, post(page, "{\"items\":[{\"sourceName\":\"customerList\",\"deleteItems\":[{\"ID\":\"E3\"}]}]}").getIntValue("status"));
        assertEquals(500, post(page, "{\"items\":[{\"sourceName\":\"orderList\",\"addItems\":[{\"ORDERID\":\"new1\",\"CUSTID\":\"E3\",\"AMOUNT\":5}]}]}").getIntValue("status"));
        // Only E3 remains: E4 was not added and E3 was not deleted.
        assertEquals(1, jdbc.queryForObject("select count(1) from customer where ID in ('E3', 'E4')", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(1) from custorder where CUSTID = 'E3'", Integer.class));

        // the update range: E3 (grade 0) may be renamed, E4 (grade 1) not
        jdbc.update("insert into customer (ID, NAME, GRADE) values ('E4', 'Fourth one', 1)");
        // Placeholders are the id and the name before the change, sent as NAME_OLD alongside the
        // new NAME.
        String update = "{\"items\":[{\"sourceName\":\"customerList\",\"updateItems\":[{\"ID\":\"%s\",\"NAME\":\"Renamed\",\"NAME_OLD\":\"%s\"}]}]}";
        assertEquals(0, post(page, String.format(update, "E3", "Third one")).getIntValue("status"));
        assertEquals(500, post(page, String.format(update, "E4", "Fourth one")).getIntValue("status"));
        // Ordered by ID: E3 got the new name, and E4 kept its own because grade 1 lies outside
        // GRADE = 0.
        assertEquals("Renamed,Fourth one", String.join(",", jdbc.queryForList("select NAME from customer where ID in ('E3', 'E4') order by ID", String.class)));
    }
}
