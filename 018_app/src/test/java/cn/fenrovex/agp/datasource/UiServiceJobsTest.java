/*
 * Calls the UI service endpoints and checks them against direct database reads or service state. A
 * job's progress is started on the UIService singleton and then reported and read over HTTP.
 * Preferences are written, overwritten, read and deleted under "uitest" part ids, which the
 * cleanup before each test removes. Further tests check form fields built from a saved preference
 * plus a resource's columns, the columns outside the dictionary, and the server time against the
 * database clock.
 */
package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.service.core.UIService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /api/uiservice: progress of a running job, user interface preferences, dynamic form fields, spare
 * table columns and the database time. Preferences are saved for all users (user "-1"), which needs
 * no signed-in user.
 */
class UiServiceJobsTest extends ApiJobsTestBase {

    static final String UI = "/api/uiservice/";

    @BeforeEach
    void clean() {
        // Only preference rows whose part id starts with "uitest" are removed.
        jdbc.update("delete from SYS_PREFERENCES where PARTINSID like 'uitest%'");
    }

    @Test
    void progressOfAStartedJob() {
        // a long job (an import or export) starts its progress; the client reports and reads it
        UIService.instance().startProgressRate("uitest-user");
        // A started job reads "0" until a rate is appended. A user with no started job reads "-1".
        assertEquals("0", ok(UI + "fetchProgressMessageRate", "userid=uitest-user"));
        // call() is used because only the stored rate, read back next, matters here, not this
        // call's answer.
        call(UI + "appendProgressRate", "userid=uitest-user&rate=40&status=0&remark=half");
        assertEquals("40", ok(UI + "fetchProgressMessageRate", "userid=uitest-user"));
        call(UI + "appendProgressRate", "userid=uitest-user&rate=100&status=1&remark=done");
        // a job that never started has no progress
        assertEquals("-1", ok(UI + "fetchProgressMessageRate", "userid=uitest-nobody"));
    }

    @Test
    void preferencesAreSavedReadAndDeleted() {
        // A shared body start, left open after its comma; each use appends cfgName and cfgData and
        // closes the object.
        String pref = "{\"applyToAllUser\":1,\"clearPersonalSetting\":1,\"uiViewId\":\"customerPage\",\"partinsId\":\"uitestGrid\",";
        ok(UI + "saveSysPreferences", pref + "\"cfgName\":\"COLWIDTH\",\"cfgData\":\"{NAME:120}\"}");
        ok(UI + "saveAllSysPreferences", "{\"items\":[" + pref + "\"cfgName\":\"COLWIDTH\",\"cfgData\":\"{NAME:150}\"},"
            + pref + "\"cfgName\":\"SORT\",\"cfgData\":\"NAME desc\"}]}");
        JSONArray saved = ok(UI + "getUserPreferences", "{\"userId\":\"-1\",\"partinsId\":\"uitestGrid\"}");
        // Two rows remain, COLWIDTH and SORT, because a repeat save with the same part and name
        // updates the existing row.
        assertEquals(2, saved.size());
        // the second save of COLWIDTH changed the row the first one made
        assertTrue(saved.toJSONString().contains("{NAME:150}") && !saved.toJSONString().contains("{NAME:120}"), saved.toJSONString());
        // appId comes back as "demo" though no request here sends one.
        assertEquals("demo", saved.getJSONObject(0).getString("appId"));

        // The endpoint name is spelled as the service exposes it. The delete is keyed by the same
        // fields plus cfgName.
        call(UI + "delectSysPreferences", pref + "\"cfgName\":\"SORT\"}");
        JSONArray left = ok(UI + "getUserPreferences", "{\"userId\":\"-1\",\"partinsId\":\"uitestGrid\"}");
        assertEquals(1, left.size());
        assertEquals("COLWIDTH", left.getJSONObject(0).getString("cfgName"));
    }

    @Test
    void formDynamicFieldsJoinTheSavedAndTheResourceFields() {
        // cfgData is a JSON array carried inside a string, so its quotes are escaped a second
        // time.
        ok(UI + "saveSysPreferences", "{\"applyToAllUser\":1,\"clearPersonalSetting\":1,\"partinsId\":\"uitestForm\",\"cfgName\":\"ADDFIELD\","
            + "\"cfgData\":\"[{\\\"fieldname\\\":\\\"EXT01\\\",\\\"dispname\\\":\\\"Note\\\"}]\"}");
        JSONArray forms = ok(UI + "getFormDynamicFields", "{\"partInsId\":\"uitestForm\",\"resId\":\"custorder\"}");
        JSONArray fields = forms.getJSONObject(0).getJSONArray("fields");
        // The saved field comes first in the list.
        assertEquals("Note", fields.getJSONObject(0).getString("dispname"));
        // then the order's columns but its key
        assertEquals(5, fields.size());
        assertEquals("订单号", fields.getJSONObject(1).getString("dispname"));
        // The key ORDERID appears nowhere in the answer.
        assertTrue(!fields.toJSONString().contains("ORDERID"));
    }

    @Test
    void tableUnUseColumnsAreTheColumnsOutsideTheDictionary() {
        JSONArray spare = ok(UI + "getTableUnUseColumns", "resId=custorder");
        // EXT01 is the only custorder column that the dictionary does not list.
        assertEquals(1, spare.size());
        JSONObject column = spare.getJSONObject(0);
        assertEquals("EXT01", column.getString("fieldname"));
        assertEquals(256, column.getIntValue("fieldlen"));
        assertEquals(0, column.getIntValue("notnull"), "EXT01 may be null");
        // An unknown resource gives an empty list, not an error.
        assertEquals(0, ((JSONArray) ok(UI + "getTableUnUseColumns", "resId=nosuchres")).size());
    }

    @Test
    void servicedateIsTheDatabaseTime() {
        String time = ok(UI + "servicedate", "");
        Date db = jdbc.queryForObject("select now()", Date.class);
        // The service time is parsed with the same pattern, and five seconds of difference are
        // allowed for the time the call takes.
        assertTrue(Math.abs(DateUtil.toDate(time, "yyyy-MM-dd HH:mm:ss").getTime() - db.getTime()) < 5000, time + " / " + db);
    }
}
