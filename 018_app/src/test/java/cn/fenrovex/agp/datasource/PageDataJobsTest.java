/*
 * Drives the datasource service's page-data endpoints over HTTP against a live database, then
 * checks each outcome with direct JDBC reads. Tests seed customers and orders whose IDs start with
 * P, and clean() removes them before every test so runs do not see each other's rows. The spied
 * message service lets the save test confirm a change notice was posted. The last test writes its
 * own role, post, user and limit rows, then replaces the shared http client with a clerk's login.
 */
package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import cn.fenrovex.agp.TestLogin;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.service.core.MQService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.boot.test.mock.mockito.SpyBean;

/**
 * Page data through /api/datasourceservice: the example app's customer page (its orders run the
 * page's policies), resource rows by dictionary, and the user's range of a resource from the
 * limits (SYS_ROLERESLIMIT) of the logged-in user's roles, which the saves are checked against.
 */
class PageDataJobsTest extends ApiJobsTestBase {

    /**
     * No leading slash: it is sent as the "url" value in request bodies, and a slash is added in
     * front when the page's own endpoint is called.
     */
    static final String PAGE = "api/app/customer/";

    static final String RANGE = "/api/datasourceservice/getUserRange";

    /**
     * The spy wraps the real MQService in the Spring context, so postMessage still does its work
     * while its calls are recorded for verify.
     */
    @SpyBean
    MQService mq;

    @BeforeEach
    void clean() {
        // Orders are matched by their customer's ID, so they are removed along with the P
        // customers. Rows with other IDs are left untouched.
        jdbc.update("delete from custorder where CUSTID like 'P%'");
        jdbc.update("delete from customer where ID like 'P%'");
    }

    @Test
    void saveDataSourceRunsThePagePoliciesAndPostsTheChange() {
        ok("/api/datasourceservice/saveDataSource", "{\"url\":\"" + PAGE + "\",\"items\":["
            + "{\"sourceName\":\"customerList\",\"addItems\":[{\"ID\":\"P1\",\"NAME\":\"Page one\",\"GRADE\":0}]},"
            + "{\"sourceName\":\"orderList\",\"addItems\":[{\"ORDERID\":\"new1\",\"CUSTID\":\"P1\",\"AMOUNT\":700},"
            + "{\"ORDERID\":\"new2\",\"CUSTID\":\"P1\",\"AMOUNT\":399.5}]}]}");
        // the database gave the keys, the AfterInsert code policy made consecutive codes from the template
        List<String> codes = jdbc.queryForList("select CODE from custorder where CUSTID = 'P1' order by ORDERID", String.class);
        // The prefix is "DD" plus eight date digits, ten characters in all, so substring(10) below
        // leaves only the sequence part of a code.
        String prefix = "DD" + DateUtil.formatDate(new Date(), "yyyyMMdd");
        assertEquals(2, codes.size());
        assertTrue(codes.get(0).matches(prefix + "\\d{3}"), codes.get(0));
        // Consecutive codes: if the first ends in 007, the second must end in 008, since 7 + 1 =
        // 8.
        assertEquals(Integer.parseInt(codes.get(0).substring(10)) + 1, Integer.parseInt(codes.get(1).substring(10)));
        // the AfterInsert SQL policy: 1099.5 of orders make the customer Vip
        assertEquals(1, jdbc.queryForObject("select GRADE from customer where ID = 'P1'", Integer.class));

        // the BeforeInsert check refuses an order without a positive amount, and nothing of the save is
        // written, here or on the page itself
        String refusedOrders = "{\"url\":\"" + PAGE + "\",\"items\":[{\"sourceName\":\"orderList\",\"addItems\":["
            + "{\"ORDERID\":\"new3\",\"CUSTID\":\"P1\",\"AMOUNT\":100},{\"ORDERID\":\"new4\",\"CUSTID\":\"P1\",\"AMOUNT\":-1}]}]}";
        // The first order alone would pass the check, yet the count below stays at 2, so the
        // refusal of new4 also keeps new3 from being written.
        refused("/api/datasourceservice/saveDataSource", refusedOrders);
        // The same body sent to the page's own saveDataSource path must be refused in the same
        // way.
        refused("/" + PAGE + "saveDataSource", refusedOrders);
        assertEquals(2, jdbc.queryForObject("select count(1) from custorder where CUSTID = 'P1'", Integer.class));

        ArgumentCaptor<Object> posted = ArgumentCaptor.forClass(Object.class);
        // Posting may happen off the request thread, so verify waits up to 5 seconds. The captor
        // collects the payload of every matching post.
        verify(mq, timeout(5000).atLeastOnce()).postMessage(any(), eq("APGMSG_SYSTEM_RESDATACHANGED"), posted.capture());
        // Each payload is serialised to JSON and searched for the quoted table name, so the test
        // does not depend on the payload's exact shape.
        assertTrue(posted.getAllValues().stream().anyMatch(d -> JSON.toJSONString(d).contains("\"custorder\"")));
    }

    @Test
    void selectDataSourceLoadsThePagesSource() throws Exception {
        // P6 is named "Five too" so that the NAME filter further down, given "Five", matches it as
        // well as P5.
        jdbc.update("insert into customer (ID, NAME, LOGO) values ('P5', 'Five', 'agptest-p5.png'), ('P6', 'Five too', 'none.png')");
        // ORDERID is left out, so the database assigns the keys.
        jdbc.update("insert into custorder (CODE, CUSTID, AMOUNT) values ('X1', 'P5', 12.5), ('X2', 'P5', 30)");
        // the second page of one row, and the count of all
        JSONObject loaded = ok("/api/datasourceservice/selectDataSource", "{\"url\":\"" + PAGE + "\",\"items\":[{\"sourceName\":"
            + "\"orderList\",\"pageIndex\":1,\"pageSize\":1,\"retrieveTotalRowCount\":true,\"queryData\":{\"CUSTID\":\"P5\"}}]}");
        // "data" holds one entry for each requested item, so index 0 is the orderList answer.
        JSONObject page = loaded.getJSONArray("data").getJSONObject(0);
        JSONArray rows = page.getJSONArray("result");
        assertEquals(1, rows.size());
        assertEquals(2, page.getIntValue("totalCount"));
        // With pageSize 1, pageIndex 1 yields X2, the second of the two orders. Page indexes
        // therefore count from zero.
        assertEquals("X2", rows.getJSONObject(0).getString("CODE"));
        assertEquals(30, rows.getJSONObject(0).getDoubleValue("AMOUNT"), 0.001);

        // the image column LOGO: an image of the app's Image folder comes as its path, another name as it is
        Files.write(new File(PathFileHelper.getApplicationWritablePath("demo", true, "Image"), "agptest-p5.png").toPath(), new byte[] {1});
        // Both seeded customers contain "Five", and both come back, P5 first, so this queryData
        // field is not an exact match.
        loaded = ok("/api/datasourceservice/selectDataSource", "{\"url\":\"" + PAGE + "\",\"items\":["
            + "{\"sourceName\":\"customerList\",\"queryData\":{\"NAME\":\"Five\"}}]}");
        rows = loaded.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals("demo/Image/agptest-p5.png", rows.getJSONObject(0).getString("LOGO"));
        assertEquals("none.png", rows.getJSONObject(1).getString("LOGO"));
    }

    @Test
    void aCachedLoadIsKeptPerPage() {
        jdbc.update("insert into customer (ID, NAME) values ('P7', 'Cache A'), ('P8', 'Cache B')");
        // The %d is filled with the page index. Both customers match "Cache", and with one row per
        // page each index returns a different row.
        String load = "{\"url\":\"" + PAGE + "\",\"items\":[{\"sourceName\":\"customerList\",\"cacheValidTime\":5,"
            + "\"pageIndex\":%d,\"pageSize\":1,\"queryData\":{\"NAME\":\"Cache\"}}]}";
        // Sends the load for one page index and returns the NAME of the first row.
        Function<Integer, String> firstName = pageIndex -> ((JSONObject) ok("/api/datasourceservice/selectDataSource", String.format(load, pageIndex)))
            .getJSONArray("data").getJSONObject(0).getJSONArray("result").getJSONObject(0).getString("NAME");
        assertEquals("Cache A", firstName.apply(0));
        // Page 1 answers "Cache B" rather than the cached page 0, so the cache keeps a separate
        // entry for each page index.
        assertEquals("Cache B", firstName.apply(1));
        // within the valid time the first page comes from the cache, not from the changed row
        jdbc.update("update customer set NAME = 'Cache A changed' where ID = 'P7'");
        assertEquals("Cache A", firstName.apply(0));
    }

    @Test
    void saveEntityAndSelectEntityByResource() {
        // No page url is given here: sourceName names the resource itself.
        ok("/api/datasourceservice/saveEntity", "{\"items\":[{\"sourceName\":\"customer\",\"addItems\":[{\"ID\":\"P2\",\"NAME\":\"Entity two\",\"GRADE\":1}]}]}");
        assertEquals("Entity two", jdbc.queryForObject("select NAME from customer where ID = 'P2'", String.class));
        // a batch the database refuses the second row of (NAME is required) writes nothing
        refused("/api/datasourceservice/saveEntity", "{\"items\":[{\"sourceName\":\"customer\",\"addItems\":[{\"ID\":\"P3\",\"NAME\":\"Three\"},{\"ID\":\"P4\"}]}]}");
        // Even the valid row P3 is missing, so nothing of the refused batch is kept.
        assertEquals(0, jdbc.queryForObject("select count(1) from customer where ID in ('P3','P4')", Integer.class));

        // Filter type 1 compares the named field with the value, so only P2 matches.
        JSONObject selected = ok("/api/datasourceservice/selectEntity", "{\"items\":[{\"sourceName\":\"customer\","
            + "\"filters\":[{\"field\":\"ID\",\"type\":1,\"value\":\"P2\"}]}]}");
        JSONArray rows = selected.getJSONArray("data").getJSONObject(0).getJSONArray("result");
        assertEquals(1, rows.size());
        // the grade's status group gives its display beside the value
        assertEquals("Vip", rows.getJSONObject(0).getString("GRADE_T"));
        // a filter's placeholders are filled from the query data, for the rows as for the count
        JSONObject filled = ((JSONObject) ok("/api/datasourceservice/selectEntity", "{\"items\":[{\"sourceName\":\"customer\",\"retrieveTotalRowCount\":true,"
            + "\"filters\":[{\"field\":\"NAME = '@@WANT@@'\",\"type\":2}],\"queryData\":{\"WANT\":\"Entity two\"}}]}")).getJSONArray("data").getJSONObject(0);
        assertEquals(1, filled.getIntValue("totalCount"));
        assertEquals("P2", filled.getJSONArray("result").getJSONObject(0).getString("ID"));
    }

    @Test
    void updateresAndDeleteresChangeTheNamedRows() {
        jdbc.update("insert into customer (ID, NAME) values ('P3', 'Three'), ('P4', 'Four')");
        // resInsId lists both rows, comma-separated. updSql holds comma-separated assignments, and
        // @@NEWNAME@@ is filled from inputArgument.
        ok("/api/datasourceservice/updateres", "{\"url\":\"" + PAGE + "\",\"resId\":\"customer\",\"resInsId\":\"P3,P4\","
            + "\"updSql\":\"PHONE=555,NAME=@@NEWNAME@@\",\"inputArgument\":{\"NEWNAME\":\"Renamed\"}}");
        assertEquals(2, jdbc.queryForObject("select count(1) from customer where ID in ('P3','P4') and PHONE = '555' and NAME = 'Renamed'", Integer.class));

        // The resource is given once for each of the two ids in resInsId.
        ok("/api/datasourceservice/deleteres", "{\"url\":\"" + PAGE + "\",\"resId\":\"customer,customer\",\"resInsId\":\"P3,P4\"}");
        assertEquals(0, jdbc.queryForObject("select count(1) from customer where ID in ('P3','P4')", Integer.class));
    }

    @Test
    void getUserRangeAnswersTheAdministratorsPowersOnTheAppsResources() {
        // The shared http client, not yet switched in this test, must hold every power on both of
        // the app's resources.
        for (String resId : new String[] {"customer", "custorder"}) {
            JSONObject range = ok(RANGE, "{\"resId\":\"" + resId + "\"}");
            // Joins the four flags in look, add, update, delete order. The whole answer is printed
            // if the check fails.
            assertEquals("1111", range.getString("permitLook") + range.getString("permitAdd")
                + range.getString("permitUpd") + range.getString("permitDelete"), range.toJSONString());
            assertEquals(true, range.getBoolean("canAdd"));
        }
    }

    @Test
    void aRoleWhoseLimitForbidsAddingIsRefusedTheNewRow() throws InterruptedException {
        // a clerk, whose post has the role w6clerk: it may look at and update customers, not add them
        jdbc.update("delete from SYS_ROLERESLIMIT where LIMITID = 'w6clerk.customer'");
        jdbc.update("delete from SYS_ROLE2POST where ROLEID = 'w6clerk'");
        jdbc.update("delete from SYS_ROLE where ROLEID = 'w6clerk'");
        jdbc.update("delete from SYS_UNITPOST where POSTID = 'w6P'");
        jdbc.update("delete from SYS_USERS where USERID = 'w6clerk'");
        jdbc.update("insert into SYS_UNITPOST (POSTID, POSTNAME, DEPARTID) values ('w6P', 'Clerk', 'D0')");
        jdbc.update("insert into SYS_ROLE (ROLEID, ROLENAME, APPID) values ('w6clerk', 'Clerks', 'demo')");
        jdbc.update("insert into SYS_ROLE2POST (ROLEID, POSTID) values ('w6clerk', 'w6P')");
        // The stored password is md5 of "clerk", the password used in the login below.
        jdbc.update("insert into SYS_USERS (USERID, WORKNO, LOGINWORD, USERNAME, USERSTATUS, UNITID, DEPARTID, POSTID) "
            + "values ('w6clerk', 'w6clerk', md5('clerk'), 'Clerk', 0, 'U0', 'D0', 'w6P')");
        // Look 1, add 0, update 1, delete 0: this gives the "1010" expected below.
        jdbc.update("insert into SYS_ROLERESLIMIT (LIMITID, ROLEID, RESID, APPID, PERMITLOOK, PERMITADD, PERMITUPD, PERMITDEL) "
            + "values ('w6clerk.customer', 'w6clerk', 'customer', 'demo', '1', '0', '1', '0')");
        // Called after the role rows are in place and before the clerk logs in.
        TestLogin.forgetRolePowers();

        // From here on, every request in this test runs as the clerk.
        http = TestLogin.as(http, "w6clerk", "clerk");
        JSONObject range = ok(RANGE, "{\"resId\":\"customer\"}");
        assertEquals("1010", range.getString("permitLook") + range.getString("permitAdd")
            + range.getString("permitUpd") + range.getString("permitDelete"), range.toJSONString());
        // P6 is a P key, so clean() would remove it if the save got through.
        refused("/api/datasourceservice/saveEntity", "{\"items\":[{\"sourceName\":\"customer\",\"addItems\":[{\"ID\":\"P6\",\"NAME\":\"Refused\"}]}]}");
        assertEquals(0, jdbc.queryForObject("select count(1) from customer where ID = 'P6'", Integer.class));
    }
}
