package cn.app.cons;

import java.util.HashMap;
import java.util.Map;

/**
 * The example app's named SQL, read by the policy handlers (PolicyHandlerBase.getSql) by id.
 */
public class BussCons {
    /**
     * Keyed by the id a policy's PAM_SQLID names, such as ORDER_AMOUNT_CHECK in
     * CustomerViewService.
     */
    public static final Map<String, String> SYSSQLS = new HashMap<>();

    static {
        // VerifyDataBySQL: first column 1 lets the row pass, otherwise the second column is the message;
        // named, as an unnamed expression's label holds the amount (a dot in it nests the row's map)
        SYSSQLS.put("ORDER_AMOUNT_CHECK", "select case when '@@AMOUNT@@' + 0 > 0 then 1 else 0 end PASSED, '订单金额必须大于0' MSG");
    }
}
