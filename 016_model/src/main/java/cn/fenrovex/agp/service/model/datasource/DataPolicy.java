/*
 * Describes one policy as plain data exposed through IPolicy. It holds ids for the policy and
 * resource, an action, an event name, an ifExpress string, a continue-if-failed flag and a list of
 * DataPolicyPara arguments.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IPolicy;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DataPolicy implements IPolicy {

    private String policyId;
    private String resId;
    private String policyAction;
    private String eventName;
    private String ifExpress;
    /**
     * A primitive, so it is false unless set.
     */
    private boolean continueIfFailed;

    /**
     * The field and the getter both carry the fastjson name "argument", which pins the JSON key
     * whichever of them fastjson uses; setArgument needs no annotation because its name already
     * maps to that key.
     */
    @JSONField(name = "argument")
    private List<DataPolicyPara> argument;

    @JSONField(name = "argument")
    public List<DataPolicyPara> getArgument() {
        return this.argument;
    }

    /**
     * Stores the given list itself, not a copy, so later edits to that list show through
     * getArgument.
     */
    public void setArgument(List<DataPolicyPara> paraList) {
        this.argument = paraList;
    }

    /**
     * Returns null for every column; neither the column nor the argument list is consulted.
     */
    public Object getArgumentValue(IColumnInfo column) {
        return null;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getResId() {
        return resId;
    }

    public String getPolicyAction() {
        return policyAction;
    }

    public String getEventName() {
        return eventName;
    }

    public String getIfExpress() {
        return ifExpress;
    }

    public boolean isContinueIfFailed() {
        return continueIfFailed;
    }

    /**
     * @param policyId the policyId to set
     */
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    /**
     * @param resId the resId to set
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @param policyAction the policyAction to set
     */
    public void setPolicyAction(String policyAction) {
        this.policyAction = policyAction;
    }

    /**
     * @param eventName the eventName to set
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * @param ifExpress the ifExpress to set
     */
    public void setIfExpress(String ifExpress) {
        this.ifExpress = ifExpress;
    }

    /**
     * @param continueIfFailed the continueIfFailed to set
     */
    public void setContinueIfFailed(boolean continueIfFailed) {
        this.continueIfFailed = continueIfFailed;
    }
}
