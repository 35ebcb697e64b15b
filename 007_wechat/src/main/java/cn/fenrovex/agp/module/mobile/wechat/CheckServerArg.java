/*
 * Carries the parameters of a server-validity check, bound from JSON whose keys are capitalised
 * (AppId, Token, EncodingAESKey, TimeStamp, Nonce, EchoStr, Signature) onto plain string fields
 * and read back through getters.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器合法性验证参数
 *
 */
public class CheckServerArg {

    public String getAppid() {
        return appid;
    }

    public String getToken() {
        return token;
    }

    public String getEncodeingAESKey() {
        return encodeingAESKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getEchostr() {
        return echostr;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Each JSON key is declared twice, on its setter and on its field, with the same name, so
     * renaming a key means changing both annotations to keep them in step.
     */
    @JsonProperty("AppId")
    public void setAppid(String appid) {
        this.appid = appid;
    }

    @JsonProperty("Token")
    public void setToken(String token) {
        this.token = token;
    }

    @JsonProperty("EncodingAESKey")
    public void setEncodeingAESKey(String encodeingAESKey) {
        this.encodeingAESKey = encodeingAESKey;
    }

    @JsonProperty("TimeStamp")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("Nonce")
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @JsonProperty("EchoStr")
    public void setEchostr(String echostr) {
        this.echostr = echostr;
    }

    @JsonProperty("Signature")
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Values are stored exactly as received and nothing here checks them; a key absent from the
     * JSON leaves its field null.
     */
    @JsonProperty("AppId")
    private String appid;

    @JsonProperty("Token")
    private String token;

    @JsonProperty("EncodingAESKey")
    private String encodeingAESKey;


    @JsonProperty("TimeStamp")
    private String timestamp;

    @JsonProperty("Nonce")
    private String nonce;

    @JsonProperty("EchoStr")
    private String echostr;

    @JsonProperty("Signature")
    private String signature;
}
