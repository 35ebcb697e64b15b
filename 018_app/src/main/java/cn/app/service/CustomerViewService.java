package cn.app.service;

import cn.app.repository.CustomerViewRepository;
import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.IPolicyGroup;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.service.core.BaseViewService;
import cn.fenrovex.agp.service.model.datasource.DataPolicy;
import cn.fenrovex.agp.service.model.datasource.DataPolicyGroup;
import cn.fenrovex.agp.service.model.datasource.DataPolicyPara;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The page service of the customer page. Its policies on orders: before an insert the amount is
 * checked (VerifyDataBySQL), after it the order code is made from the code template (CreateCode) and
 * the customer becomes Vip once the orders reach 1000 (ExecuteSQLcmd).
 */
@Service
public class CustomerViewService extends BaseViewService {
    @Autowired
    CustomerViewRepository repository;

    @Override
    public BaseViewReposiotry getViewReposiotry() {
        return repository;
    }

    @Override
    public IPolicyGroup getPolicys(String policyGroupName) {
        List<IPolicy> policies = new ArrayList<>();
        // Runs ORDER_AMOUNT_CHECK from BussCons before an order is inserted. A first column other
        // than 1 stops the insert with the second column's message.
        policies.add(policy("checkAmount", "BeforeInsert", "VerifyDataBySQL", "PAM_SQLID", "ORDER_AMOUNT_CHECK"));
        policies.add(policy("orderCode", "AfterInsert", "CreateCode"));
        // UPGRADE's SQL travels as a parameter named UPGRADE. Orders of 600 and 500 sum to 1100,
        // so the customer becomes Vip (1). The statement only raises the grade.
        policies.add(policy("upgradeCustomer", "AfterInsert", "ExecuteSQLcmd", "PAM_SQLID", "UPGRADE",
            "UPGRADE", "update customer set GRADE = 1 where ID = '@@CUSTID@@'"
                + " and (select sum(AMOUNT) from custorder where CUSTID = '@@CUSTID@@') >= 1000"));
        DataPolicyGroup group = new DataPolicyGroup();
        group.setGroupId("customerPage");
        group.setPolicies(policies);
        return group;
    }

    /**
     * args are name and value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
     * last name.
     */
    private static DataPolicy policy(String id, String eventName, String action, String... args) {
        DataPolicy policy = new DataPolicy();
        policy.setPolicyId(id);
        // Every policy here applies to custorder rows.
        policy.setResId("custorder");
        policy.setEventName(eventName);
        policy.setPolicyAction(action);
        List<DataPolicyPara> paras = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            DataPolicyPara para = new DataPolicyPara();
            para.setParaName(args[i]);
            para.setParaValue(args[i + 1]);
            paras.add(para);
        }
        policy.setArgument(paras);
        return policy;
    }
}
