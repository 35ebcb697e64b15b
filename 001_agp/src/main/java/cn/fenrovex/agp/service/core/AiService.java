/*
 * Declares recognition services for business cards, bank cards and ID cards, each taking its own
 * parameter type and returning an untyped result.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.ai.BankCardParameter;
import cn.fenrovex.agp.service.model.ai.BusinessParameter;
import cn.fenrovex.agp.service.model.ai.IdCardParameter;

/**
 *   企业作为前端调用对象
 *
 */
public interface AiService {
    /**
     * Resolves the implementation through ContextManager by type.
     */
    public static AiService instance(){
        return ContextManager.find(AiService.class);
    }

    /**
     * 名片识别服务
     * */
    public Object discernBusiCard(BusinessParameter parameter);

    /**
     * 银行卡识别服务
     * */
    public Object discernBankCard(BankCardParameter parameter);

    /**
     * 身份证识别服务
     * */
    public Object discernIdCard(IdCardParameter parameter);

}
