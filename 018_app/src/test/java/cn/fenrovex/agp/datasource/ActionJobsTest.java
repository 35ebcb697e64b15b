/*
 * Runs the "demo_order_total" action against three orders of customer A1 with amounts 50, 150 and
 * 300. It does so over HTTP through the helpers of the base class, and directly through
 * IActsCallService and the page service's defaultActCall.
 */
package cn.fenrovex.agp.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.app.service.CustomerViewService;
import cn.fenrovex.agp.service.core.IActsCallService;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Actions: the example app's service action "demo_order_total" (config/configmodel.xml) run through
 * /api/actscall/exeActIns and through the action handler its callers use.
 */
class ActionJobsTest extends ApiJobsTestBase {

    @Autowired
    IActsCallService actsCallService;

    @Autowired
    CustomerViewService customerPage;

    @BeforeEach
    void orders() {
        // Delete then insert, so each test sees exactly these three orders.
        jdbc.update("delete from custorder where CUSTID = 'A1'");
        jdbc.update("insert into custorder (CODE, CUSTID, AMOUNT) values ('A-1', 'A1', 50), ('A-2', 'A1', 150), ('A-3', 'A1', 300)");
    }

    @Test
    void exeActInsRunsTheActionsLogicWithItsParameters() {
        // A body not starting with a brace goes out as a form, with parameters as params[NAME].
        // MINAMOUNT 100 keeps 150 and 300: COUNT 2, TOTAL 450.
        JSONObject total = ((JSONObject) ok("/api/actscall/exeActIns", "actInsId=demo_order_total&params[CUSTID]=A1&params[MINAMOUNT]=100")).getJSONObject("data");
        assertEquals(2, total.getIntValue("COUNT"));
        assertEquals(450, total.getDoubleValue("TOTAL"), 0.001);
        // MINAMOUNT left out takes the action's default 0
        JSONObject all = ((JSONObject) ok("/api/actscall/exeActIns", "actInsId=demo_order_total&params[CUSTID]=A1")).getJSONObject("data");
        assertEquals(3, all.getIntValue("COUNT"));
        // the required CUSTID left out, and an action the model does not have
        refused("/api/actscall/exeActIns", "actInsId=demo_order_total&params[MINAMOUNT]=1");
        refused("/api/actscall/exeActIns", "actInsId=no_such_action");
    }

    @Test
    void handlerGivesTheModelsActionsToItsCallers() {
        ActInsInfo info = actsCallService.getActInsType("demo_order_total");
        assertEquals("Order total", info.getName());
        assertEquals("demo", info.getType());
        // Round-tripping through JSON turns whatever defaultActCall returns into a Map. With
        // MINAMOUNT "300" the order of exactly 300 still counts, so COUNT is 1.
        Map data = JSON.parseObject(JSON.toJSONString(customerPage.defaultActCall("demo_order_total",
            new ActsCallArg("demo_order_total", Map.of("CUSTID", "A1", "MINAMOUNT", "300")))));
        assertEquals(1, data.get("COUNT"));
    }
}
