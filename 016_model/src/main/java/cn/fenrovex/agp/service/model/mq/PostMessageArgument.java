/*
 * Carries the parameters for posting one message: app, message type, queue, topic, priority,
 * receiver type, receiver ids and payload. As an IParamerValueResolver, the same object answers
 * named-parameter lookups from two dictionaries, searching the shared one first and the input one
 * second. Setters only store values and nothing is validated, so priority and receiver type stay
 * null until set.
 */
package cn.fenrovex.agp.service.model.mq;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class PostMessageArgument implements IParamerValueResolver {

    private String appId;

    /**
     * 消息类别
     */
    private String msgType;

    /**
     * 消息队列名称
     */
    private String queueName;

    /**
     * 消息主题
     */
    private String topic;

    /**
     * 消息优先级
     */
    private MessagePriority priority;

    /**
     * 接收类型
     */
    private MessageReceiverType recieverType;

    /**
     * 接收者id
     */
    private String recieverIds;

    /**
     * 发送的数据
     */
    private String data;
    
    /**
     * 数据从外部传入
     */
    private MobileDictionary inputArgument;
    
    /**
     * Searched before inputArgument in resolveParamerValue, so its entries override input entries
     * of the same name.
     */
    private MobileDictionary sharedArgument;
    
    /**
     * Fills value and returns true only when a non-null entry is found. For example, if shared
     * holds x=1 and input holds x=2, looking up x yields 1. If shared maps x to null, the input
     * value 2 is used.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value){
        // Blank names and any non-empty range array are rejected up front. A null or zero-length
        // range is accepted.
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

        // Clearing value on a miss stops a result left in a reused RefObject from being read as
        // this lookup's.
        value.setArgValue(null);
        return false;
    }

    // Setters
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPriority(MessagePriority priority) {
        this.priority = priority;
    }

    public void setRecieverType(MessageReceiverType recieverType) {
        this.recieverType = recieverType;
    }

    /**
     * Stored as one string, unlike the id arrays in MessageEntryReceiver; nothing here splits it.
     */
    public void setRecieverIds(String recieverIds) {
        this.recieverIds = recieverIds;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }
    
    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }


    // Getters
    public String getAppId() {
        return appId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getTopic() {
        return topic;
    }

    public MessagePriority getPriority() {
        return priority;
    }

    public MessageReceiverType getRecieverType() {
        return recieverType;
    }

    public String getRecieverIds() {
        return recieverIds;
    }

    public String getData() {
        return data;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }
    
    public MobileDictionary getSharedArgument(){
        return sharedArgument;
    }

}
