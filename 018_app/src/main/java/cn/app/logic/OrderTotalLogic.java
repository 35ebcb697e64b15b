package cn.app.logic;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.core.BaseLogicService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The example app's processing logic behind the action "demo_order_total" (config/configmodel.xml):
 * the number and the sum of the orders of the customer CUSTID whose amount is at least MINAMOUNT.
 */
@Service
public class OrderTotalLogic extends BaseLogicService {

    @Override
    public String getLogicId() {
        return "demo_order_total";
    }

    @Override
    public Object invokeLogicService(InvokeLogicArgument arg) {
        MobileDictionary input = arg.getLogicArgument();
        IDB db = DBService.createDB(null);
        Map<String, Object> params = new HashMap<>();
        // buildParameterName and buildParamHolder both take the key "CUSTID", so the bound name
        // and its placeholder in the SQL agree whatever the database's syntax.
        params.put(db.buildParameterName("CUSTID"), input.get("CUSTID"));
        // MINAMOUNT is compared as a number: "500" binds as 500.0.
        params.put(db.buildParameterName("MINAMOUNT"), Convert.toDouble(input.get("MINAMOUNT")));
        // count(1) with coalesce always gives one row. With no matching order it reads CNT 0 and
        // TOTAL 0, so the result is COUNT 0 and TOTAL 0.0.
        Map<String, Object> row = db.selectMapOne("select count(1) CNT, coalesce(sum(AMOUNT), 0) TOTAL from custorder where CUSTID = "
                + db.buildParamHolder("CUSTID") + " and AMOUNT >= " + db.buildParamHolder("MINAMOUNT"), params);
        MobileDictionary result = new MobileDictionary();
        result.put("CUSTID", input.get("CUSTID"));
        result.put("COUNT", Convert.toInt(row.get("CNT")));
        result.put("TOTAL", Convert.toDouble(row.get("TOTAL")));
        return result;
    }
}
