package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.utils.DateUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Unique checks, codes from the code template, new ids and display names through
 * /api/datasourceservice.
 */
class CodesAndNamesJobsTest extends ApiJobsTestBase {

    static final String DS = "/api/datasourceservice/";

    @BeforeEach
    void rows() {
        // Orders of U customers go before the customers themselves.
        jdbc.update("delete from custorder where CUSTID like 'U%'");
        jdbc.update("delete from customer where ID like 'U%'");
        // U1 and U2 have grade 1 and U3 has grade 0; selectName's filter below relies on this.
        jdbc.update("insert into customer (ID, NAME, GRADE) values ('U1', 'Unique one', 1), ('U2', 'Unique two', 1), ('U3', 'Unique three', 0)");
    }

    @Test
    void checkUniqueLooksTheValueUp() {
        // The answer is plain text, "true" or "false".
        assertEquals("false", ok(DS + "checkUnique", "{\"resid\":\"customer\",\"field\":\"NAME\",\"value\":\"Unique one\"}"));
        // A quote in the value must not break the lookup.
        assertEquals("true", ok(DS + "checkUnique", "{\"resid\":\"customer\",\"field\":\"NAME\",\"value\":\"O'Unique\"}"));
        // a field that is no plain name is never put into the SQL: the answer is "not unique"
        assertEquals("false", ok(DS + "checkUnique", "{\"resid\":\"customer\",\"field\":\"\",\"value\":\"x\"}"));
    }

    @Test
    void fetchResCodeAndCheckResCodeFollowTheTemplate() {
        String order = "{\"items\":[{\"sourceName\":\"custorder\",\"addItems\":[{\"CUSTID\":\"U1\"}]}]}";
        String first = ((JSONObject) ok(DS + "fetchResCode", order)).getString("data");
        // The prefix comes from the test's own clock, so calls made on either side of midnight
        // would not match.
        String prefix = "DD" + DateUtil.formatDate(new Date(), "yyyyMMdd");
        assertTrue(first.matches(prefix + "\\d{3}"), first);
        int seq = Integer.parseInt(first.substring(prefix.length()));
        // A second fetch moves the three-digit sequence on, e.g. 007 then 008, even though no row
        // was saved.
        assertEquals(String.format("%s%03d", prefix, seq + 1), ((JSONObject) ok(DS + "fetchResCode", order)).getString("data"));

        // the next code is taken already: checkResCode names it
        String taken = String.format("%s%03d", prefix, seq + 2);
        // The code after the two fetched ones is put in by hand.
        jdbc.update("insert into custorder (CODE, CUSTID, AMOUNT) values (?, 'U1', 1)", taken);
        JSONObject checked = ok(DS + "checkResCode", order);
        // checkResCode gives that same code back and reports it as taken.
        assertEquals(taken, checked.getJSONObject("codes").getString("custorder"));
        assertEquals("编码已存在,请稍后再尝试.", checked.getString("message"));
        // no row to make the code for
        refused(DS + "fetchResCode", "{\"items\":[{\"sourceName\":\"custorder\",\"addItems\":[]}]}");
    }

    @Test
    void fetchUniqueIdGivesNewIdsPerResource() {
        String id1 = ((JSONObject) ok(DS + "fetchUniqueId", "{\"keyId\":\"customer\"}")).getString("data");
        String id2 = ((JSONObject) ok(DS + "fetchUniqueId", "{\"keyId\":\"customer\"}")).getString("data");
        // Customer ids are digits only; the custorder check below asks only for a non-empty text.
        assertTrue(id1.matches("\\d+"), id1);
        assertNotEquals(id1, id2);
        // the orders' keys come from the database (pkvaluemode 1): the id asked for is a unique text
        assertTrue(!((JSONObject) ok(DS + "fetchUniqueId", "{\"keyId\":\"custorder\"}")).getString("data").isEmpty());
        refused(DS + "fetchUniqueId", "{\"keyId\":\"nosuchres\"}");
    }

    @Test
    void selectNameGivesTheDisplayNames() {
        assertEquals("Unique two", ((JSONObject) ok(DS + "selectName", "{\"provider\":\"customer\",\"keyId\":\"U2\"}")).getString("value"));
        // a filter instead of the key: every matching row's name
        JSONObject names = ok(DS + "selectName", "{\"provider\":\"customer\",\"keyId\":\"-\",\"extPara1\":\"GRADE = 1 and ID like 'U%'\"}");
        assertEquals(2, names.getString("value").split(",").length);
        assertTrue(names.getString("value").contains("Unique one"));
    }
}
