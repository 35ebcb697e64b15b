/*
 * Holds one event-handling rule as a plain bean: which event source, sub-source and event it
 * reacts to, a condition string that gates execution, an ordering value and a map of further
 * entries. It extends StructalEntity but, unlike SrvEventVar, declares no persistence annotations,
 * so how it is stored is up to the code that reads it. All fields are private and pass only
 * through the accessors below, which add no validation or defaults.
 */
package cn.fenrovex.agp.service.model.mqdealer;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;
import java.util.Map;

public class SrvEventDealer extends StructalEntity {

    /**
     * Kept fixed so serialized forms stay readable after field changes that Java serialization
     * tolerates.
     */
    private static final long serialVersionUID = 1L;
    // 处理ID
    private String dealerId;
    // 事件源ID
    private String eventSrcId;
    // 事件源子ID
    private String eventSrcSubId;
    // 事件ID
    private String eventId;
    private String exeActinsID;
    /**
     * 执行判断类别，如果是JS例返回true 则执行　否则不执行
     */
    private String exec_if;
    // 事件源类别 1==java 2==脚本引擎
    private String eventSrcType;
    private String appId;
    private Date markDay;
    private String reMark;
    /**
     * Boxed, so it can be null; code that sorts dealers by this value must handle a missing order.
     */
    private Integer dealOrder;
    private String dstExecId;
    private String brhNo;

    /**
     * Keys are typed as Object, so any key type is accepted and lookups depend on the keys' own
     * equals and hashCode.
     */
    private Map<Object, String> actinsMap;

    public String getDealerId() {
        return this.dealerId;
    }

    public String getEventSrcId() {
        return this.eventSrcId;
    }

    public String getEventSrcSubId() {
        return this.eventSrcSubId;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getExeActinsID() {
        return this.exeActinsID;
    }

    public String getExec_if() {
        return this.exec_if;
    }

    public String getEventSrcType() {
        return this.eventSrcType;
    }

    public String getAppId() {
        return this.appId;
    }

    public Date getMarkDay() {
        return this.markDay;
    }

    public String getReMark() {
        return this.reMark;
    }

    public Integer getDealOrder() {
        return this.dealOrder;
    }

    public String getDstExecId() {
        return this.dstExecId;
    }

    public String getBrhNo() {
        return this.brhNo;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through the result are seen by
     * this dealer.
     */
    public Map<Object, String> getActinsMap() {
        return this.actinsMap;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setEventSrcId(String eventSrcId) {
        this.eventSrcId = eventSrcId;
    }

    public void setEventSrcSubId(String eventSrcSubId) {
        this.eventSrcSubId = eventSrcSubId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExeActinsID(String exeActinsID) {
        this.exeActinsID = exeActinsID;
    }

    public void setExec_if(String exec_if) {
        this.exec_if = exec_if;
    }

    public void setEventSrcType(String eventSrcType) {
        this.eventSrcType = eventSrcType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMarkDay(Date markDay) {
        this.markDay = markDay;
    }

    public void setReMark(String reMark) {
        this.reMark = reMark;
    }

    public void setDealOrder(Integer dealOrder) {
        this.dealOrder = dealOrder;
    }

    public void setDstExecId(String dstExecId) {
        this.dstExecId = dstExecId;
    }

    public void setBrhNo(String brhNo) {
        this.brhNo = brhNo;
    }

    /**
     * Keeps the caller's map reference as given, so later changes by the caller show through; null
     * is accepted.
     */
    public void setActinsMap(Map<Object, String> actinsMap) {
        this.actinsMap = actinsMap;
    }
}
