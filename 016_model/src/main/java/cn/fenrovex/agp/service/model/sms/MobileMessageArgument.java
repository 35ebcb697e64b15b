package cn.fenrovex.agp.service.model.sms;

/**
 * A short message to a phone; smsType is the kind of message (the login code sender uses 0).
 */
public class MobileMessageArgument {
    private String phone;
    private String content;
    /**
     * Primitive int, so an unset type reads as 0, the same value the login code sender uses.
     */
    private int smsType;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }

    public int getSmsType() {
        return smsType;
    }
}
