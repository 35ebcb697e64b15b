/*
 * Holds one system push event record: id, name, generator, type, trigger condition, payload,
 * validity flag, target apps, entry date, owning app, remark, key and its receivers.
 * getSysPushEvent fetches an event by topic through the model service named by AgpCons, calling
 * fetchSysPushEvent with the topic and the cache flag. Any exception from that call is printed and
 * turned into null, so a null result may mean the call failed.
 */
package cn.fenrovex.agp.service.model.mq;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.service.model.AgpCons;

import java.util.Date;
import java.util.List;

/**
 * 系统消息推送事件表
 */
public class SysPushEvent {

    /**
     * 事件ID
     */
    private String srveventid;

    /**
     * 事件名称
     */
    private String srveventname;

    /**
     * 事件生成
     */
    private String generator ;

    /**
     * 事件类型
     */
    private Integer srveventtype;

    /**
     * 触发条件
     */
    private String executeIf;

    /**
     * 推送数据
     */
    private String pushdata;

    /**
     * 是否有效
     */
    private Integer isvalid;
    /**
     * 目标应用
     */
    private String dstappids;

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

    /**
     * 主键
     */
    private String id;

    /**
     * Receivers of this event. Each SysPushedUsers can point back through ownerEvent, but the two
     * sides are set independently and are not kept in sync here.
     */
    private List<SysPushedUsers> receivers;

    /**
     * 通过模型服务获取推送事件,失败时返回null
     */
    public static SysPushEvent getSysPushEvent(String topic, boolean cache){
        try {
            // The cast throws ClassCastException if the service returns another type; that is
            // caught below and also becomes null.
            return (SysPushEvent)ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(),"fetchSysPushEvent",new Object[]{topic,cache});
        }catch (Exception e){
            // The printed stack trace is the only record of the failure; the caller sees just
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public String getSrveventid() {
        return srveventid;
    }

    public String getSrveventname() {
        return srveventname;
    }

    public String getGenerator() {
        return generator;
    }

    public Integer getSrveventtype() {
        return srveventtype;
    }

    public String getExecuteIf() {
        return executeIf;
    }

    public String getPushdata() {
        return pushdata;
    }

    public Integer getIsvalid() {
        return isvalid;
    }

    public String getDstappids() {
        return dstappids;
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

    public String getId() {
        return id;
    }

    public List<SysPushedUsers> getReceivers() {
        return receivers;
    }

    // setter
    public void setSrveventid(String srveventid) {
        this.srveventid = srveventid;
    }

    public void setSrveventname(String srveventname) {
        this.srveventname = srveventname;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public void setSrveventtype(Integer srveventtype) {
        this.srveventtype = srveventtype;
    }

    public void setExecuteIf(String executeIf) {
        this.executeIf = executeIf;
    }

    public void setPushdata(String pushdata) {
        this.pushdata = pushdata;
    }

    /**
     * Any Integer, including null, is accepted; no validity codes are enforced.
     */
    public void setIsvalid(Integer isvalid) {
        this.isvalid = isvalid;
    }

    public void setDstappids(String dstappids) {
        this.dstappids = dstappids;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setReceivers(List<SysPushedUsers> receivers) {
        this.receivers = receivers;
    }

}
