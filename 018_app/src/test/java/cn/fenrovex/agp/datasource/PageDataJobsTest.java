package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.service.core.MQService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.boot.test.mock.mockito.SpyBean;

/**
 * Page data through /api/datasourceservice: the example app's customer page (its orders run the
 * page's policies), and resource rows by dictionary.
 */
class PageDataJobsTest extends ApiJobsTestBase {

    static final String PAGE = "api/app/customer/";

    @SpyBean
    MQService mq;

    @BeforeEach
    void clean() {
        jdbc.update("delete from CustOrder where CUSTID like 'P%'");
        jdbc.update("delete from Customer where ID like 'P%'");
    }

    @Test
    void saveDataSourceRunsThePagePoliciesAndPostsTheChange() {
        ok("/api/datasourceservice/saveDataSource", "{\"url\":\"" + PAGE + "\",\"items\":["
            + "{\"sourceName\":\"customerList\",\"addItems\":[{\"ID\":\"P1\",\"NAME\":\"Page one\",\"GRADE\":0}]},"
            + "{\"sourceName\":\"orderList\",\"addItems\":[{\"ORDERID\":\"new1\",\"CUSTID\":\"P1\",\"AMOUNT\":700},"
            + "{\"ORDERID\":\"new2\",\"CUSTID\":\"P1\",\"AMOUNT\":400}]}]}");
        // the database gave the keys, the AfterInsert code policy made consecutive codes from the template
        List<String> codes = jdbc.queryForList("select CODE from CustOrder where CUSTID = 'P1' order by ORDERID", String.class);
        String prefix = "DD" + DateUtil.formatDate(new Date(), "yyyyMMdd");
        assertEquals(2, codes.size());
        assertTrue(codes.get(0).matches(prefix + "\\d{3}"), codes.get(0));
        assertEquals(Integer.parseInt(codes.get(0).substring(10)) + 1, Integer.parseInt(codes.get(1).substring(10)));
        // the AfterInsert SQL policy: 1100 of orders make the customer Vip
        assertEquals(1, jdbc.queryForObject("select GRADE from Customer where ID = 'P1'", Integer.class));

        // the BeforeInsert check refuses an order without a positive amount, and nothing is written
        refused("/api/datasourceservice/saveDataSource", "{\"url\":\"" + PAGE + "\",\"items\":["
            + "{\"sourceName\":\"orderList\",\"addItems\":[{\"ORDERID\":\"new3\",\"CUSTID\":\"P1\",\"AMOUNT\":-1}]}]}");
        assertEquals(2, jdbc.queryForObject("select count(1) from CustOrder where CUSTID = 'P1'", Integer.class));

        ArgumentCaptor<Object> posted = ArgumentCaptor.forClass(Object.class);
        verify(mq, timeout(5000).atLeastOnce()).postMessage(any(), eq("APGMSG_SYSTEM_RESDATACHANGED"), posted.capture());
        assertTrue(posted.getAllValues().stream().anyMatch(d -> JSON.toJSONString(d).contains("\"custorder\"")));
    }

    @Test
    void selectDataSourceLoadsThePagesSource() {
        jdbc.update("insert into Customer (ID, NAME) values ('P5', 'Five')");
        jdbc.update("insert into CustOrder (CODE, CUSTID, AMOUNT) values ('X1', 'P5', 12.5), ('X2', 'P5', 30)");
        JSONObject loaded = ok("/api/datasourceservice/selectDataSource", "{\"url\":\"" + PAGE + "\",\"items\":["
            + "{\"sourceName\":\"orderList\",\"queryData\":{\"CUSTID\":\"P5\"}}]}");
        JSONArray rows = loaded.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals(2, rows.size());
        assertEquals("X2", rows.getJSONObject(1).getString("CODE"));
        assertEquals(30, rows.getJSONObject(1).getDoubleValue("AMOUNT"), 0.001);
    }

    @Test
    void saveEntityAndSelectEntityByResource() {
        ok("/api/datasourceservice/saveEntity", "{\"items\":[{\"sourceName\":\"customer\",\"addItems\":[{\"ID\":\"P2\",\"NAME\":\"Entity two\",\"GRADE\":1}]}]}");
        assertEquals("Entity two", jdbc.queryForObject("select NAME from Customer where ID = 'P2'", String.class));

        JSONObject selected = ok("/api/datasourceservice/selectEntity", "{\"items\":[{\"sourceName\":\"customer\","
            + "\"filters\":[{\"field\":\"ID\",\"type\":1,\"value\":\"P2\"}]}]}");
        JSONArray rows = selected.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals(1, rows.size());
        // the grade's status group gives its display beside the value
        assertEquals("Vip", rows.getJSONObject(0).getString("GRADE_T"));
    }

    @Test
    void updateresAndDeleteresChangeTheNamedRows() {
        jdbc.update("insert into Customer (ID, NAME) values ('P3', 'Three'), ('P4', 'Four')");
        ok("/api/datasourceservice/updateres", "{\"url\":\"" + PAGE + "\",\"resId\":\"customer\",\"resInsId\":\"P3,P4\","
            + "\"updSql\":\"PHONE=555,NAME=@@NEWNAME@@\",\"inputArgument\":{\"NEWNAME\":\"Renamed\"}}");
        assertEquals(2, jdbc.queryForObject("select count(1) from Customer where ID in ('P3','P4') and PHONE = '555' and NAME = 'Renamed'", Integer.class));

        ok("/api/datasourceservice/deleteres", "{\"url\":\"" + PAGE + "\",\"resId\":\"customer,customer\",\"resInsId\":\"P3,P4\"}");
        assertEquals(0, jdbc.queryForObject("select count(1) from Customer where ID in ('P3','P4')", Integer.class));
    }
}
