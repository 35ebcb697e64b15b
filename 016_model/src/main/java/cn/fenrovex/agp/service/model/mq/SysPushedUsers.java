/*
 * One receiver row of a push event: push id, owning event id, receiver type code, receiver id,
 * delivery flag, entry date, owning app and remark. It also holds a direct reference to the owning
 * SysPushEvent.
 */
package cn.fenrovex.agp.service.model.mq;

import java.util.Date;

public class SysPushedUsers {

    /**
     * 推送ID
     */
    private String pushedid;

    /**
     * 所属消息ID
     */
    private String srveventid;

    /**
     * 推送类型 0 角色 1 用户 2 终端设备
     */
    private Integer pushedtype ;
    /**
     * 接收方ID
     */
    private String receiverid;
    /**
     * 是否投递
     */
    private Integer hassent;

    /**
     * 入库日期
     */
    private Date markday;

    /**
     * 所属应用
     */
    private String appid;

    /**
     * 备注
     */
    private String remark;

    // 所属事件
    private SysPushEvent ownerEvent;

    // Getters
    public String getPushedid() {
        return pushedid;
    }

    public String getSrveventid() {
        return srveventid;
    }

    public Integer getPushedtype() {
        return pushedtype;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public Integer getHassent() {
        return hassent;
    }

    public Date getMarkday() {
        return markday;
    }

    public String getAppid() {
        return appid;
    }

    public String getRemark() {
        return remark;
    }

    public SysPushEvent getOwnerEvent() {
        return ownerEvent;
    }

    //setter

    public void setPushedid(String pushedid) {
        this.pushedid = pushedid;
    }

    /**
     * Set separately from ownerEvent, so this id and ownerEvent's srveventid can disagree.
     */
    public void setSrveventid(String srveventid) {
        this.srveventid = srveventid;
    }

    /**
     * Codes 0, 1 and 2 follow the order of PushedReceiverType's constants; for example, 1 matches
     * User by ordinal. The value is stored unchecked.
     */
    public void setPushedtype(Integer pushedtype) {
        this.pushedtype = pushedtype;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    /**
     * Stored as given; null or codes other than the expected flags are not rejected.
     */
    public void setHassent(Integer hassent) {
        this.hassent = hassent;
    }

    public void setMarkday(Date markday) {
        this.markday = markday;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Only the reference is stored; the event's receivers list is not updated to include this row.
     */
    public void setOwnerEvent(SysPushEvent ownerEvent) {
        this.ownerEvent = ownerEvent;
    }
}
