/*
 * Describes who a message goes to: a receiver type plus arrays of receiver ids and app ids. The
 * fields are public and also have accessors. Arrays are stored and returned as the same
 * references, so a caller's later changes show through.
 */
package cn.fenrovex.agp.service.model.mq;

public class MessageEntryReceiver {

    /**
     * 接收类型
     */
    public MessageReceiverType receiverType;

    /**
     * 接收者id
     */
    public String[] ids;

    /**
     * 应用id
     */
    public String[] appIds;

    // Getter
    public MessageReceiverType getReceiverType() {
        return receiverType;
    }

    public String[] getIds() {
        return ids;
    }

    public String[] getAppIds() {
        return appIds;
    }

    // Setter
    public void setReceiverType(MessageReceiverType receiverType) {
        this.receiverType = receiverType;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }

}
