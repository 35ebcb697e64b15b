/*
 * Carries the parameters of a push request: event id, a data SQL, excluded app ids, a raw
 * receiver-type code, a receiver-id SQL or a send-to value, the field names for message text and
 * user id, and custom data. Like PostMessageArgument, it resolves named parameters from the shared
 * dictionary first and the input dictionary second. The comments pair recSqlId and sendTo as
 * alternatives, but the class does not check that only one is set.
 */
package cn.fenrovex.agp.service.model.mq;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class PushMessageArgument implements IParamerValueResolver {
    
    private MobileDictionary inputArgument;
    
    private MobileDictionary sharedArgument;

    private String eventId;

    /**
     * Kept as text only; it is neither run nor checked here.
     */
    private String dataSql;

    /**
     * 排除应用
     */
    private String disAppids;

    /**
     * 接收方类型
     */
    private Integer recType;

    /**
     * 接收方Id SQL  与 发送到冲突只能选择一个
     */
    private String recSqlId;

    /**
     * 发送到
     */
    private String sendTo;

    /**
     * 消息字段名称
     */
    private String msgFieldName = "msg";

    /**
     * 用户Id字段名称
     */
    private String userIdFieldName = "userId";

    /**
     * 用户自定义数据
     */
    private String data;

    /**
     * Same rules as PostMessageArgument: blank names or a non-empty range give false. A non-null
     * shared value wins over the input value, and a miss sets value to null and returns false.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value){
        if (StringUtils.isBlank(paramerName) || (paramerNameRange!=null && paramerNameRange.length!=0)){
            value.setArgValue(null);
            return false;
        }

        // 共享参数优先于输入参数
        if (sharedArgument!=null && sharedArgument.get(paramerName) != null){
            value.setArgValue(sharedArgument.get(paramerName));
            return true;
        }

        if (inputArgument!=null && inputArgument.get(paramerName) != null){
            value.setArgValue(inputArgument.get(paramerName));
            return true;
        }

        value.setArgValue(null);
        return false;
    }

    // Setters
    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDataSql(String dataSql) {
        this.dataSql = dataSql;
    }

    public void setDisAppids(String disAppids) {
        this.disAppids = disAppids;
    }

    /**
     * Kept as a nullable Integer; nothing here converts it to MessageReceiverType or checks its
     * range.
     */
    public void setRecType(Integer recType) {
        this.recType = recType;
    }

    public void setRecSqlId(String recSqlId) {
        this.recSqlId = recSqlId;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    /**
     * Replaces the default "msg"; passing null leaves the field null, not "msg".
     */
    public void setMsgFieldName(String msgFieldName) {
        this.msgFieldName = msgFieldName;
    }

    /**
     * Replaces the default "userId"; passing null leaves the field null.
     */
    public void setUserIdFieldName(String userIdFieldName) {
        this.userIdFieldName = userIdFieldName;
    }

    public void setData(String data) {
        this.data = data;
    }


    // Getters

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDataSql() {
        return dataSql;
    }

    public String getDisAppids() {
        return disAppids;
    }

    public Integer getRecType() {
        return recType;
    }

    public String getRecSqlId() {
        return recSqlId;
    }

    public String getSendTo() {
        return sendTo;
    }

    public String getMsgFieldName() {
        return msgFieldName;
    }

    public String getUserIdFieldName() {
        return userIdFieldName;
    }

    public String getData() {
        return data;
    }

}
