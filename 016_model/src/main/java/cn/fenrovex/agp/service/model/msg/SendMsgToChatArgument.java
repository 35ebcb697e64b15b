/*
 * Holds the arguments for sending one message: the JSON payload, a message type, the target name,
 * whether that target is a queue or a service, and the content. It is a plain bean with no checks,
 * and every value is a String.
 */
package cn.fenrovex.agp.service.model.msg;

public class SendMsgToChatArgument {
    // 发送消息的数据，满足JSON格式
    private String sendSql;
    private String msgType;
    // 发送消息的目标ID <队列名><服务名>
    private String target;
    // 发送队列类型 1:发送到队列 2：发送到服务
    private String targetType;
    // 消息内容
    private String content;

    public String getSendSql() {
        return sendSql;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getContent() {
        return content;
    }

    public void setSendSql(String sendSql) {
        this.sendSql = sendSql;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
