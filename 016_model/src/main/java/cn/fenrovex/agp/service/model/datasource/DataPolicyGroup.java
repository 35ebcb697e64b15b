/*
 * Pairs a group id with a list of policies, presenting them through IPolicyGroup.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.IPolicyGroup;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DataPolicyGroup implements IPolicyGroup {

    public String getGroupId() {
        return groupId;
    }

    public List<IPolicy> getPolicies() {
        return policies;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @param policies the policies to set
     */
    public void setPolicies(List<IPolicy> policies) {
        this.policies = policies;
    }

    private String groupId;

    /**
     * Typed by the IPolicy interface, so the list can hold DataPolicy or any other IPolicy;
     * fastjson uses the key "policies", and getPolicies returns the live list.
     */
    @JSONField(name = "policies")
    private List<IPolicy> policies;
}
