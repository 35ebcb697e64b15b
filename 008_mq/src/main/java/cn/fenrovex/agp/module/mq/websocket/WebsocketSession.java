/*
 * Mutable holder that pairs a javax.websocket Session with the connection id, client IP and token
 * recorded for it. It has only plain getters and setters with no validation, so every field stays
 * null until it is set.
 */
package cn.fenrovex.agp.module.mq.websocket;

import javax.websocket.Session;

public class WebsocketSession {
    private String realIp;
    private String connectId;
    private Session session;
    private String token;

    public WebsocketSession() {
    }

    public String getRealIp() {
        return this.realIp;
    }

    public String getConnectId() {
        return this.connectId;
    }

    public Session getSession() {
        return this.session;
    }

    public String getToken() {
        return this.token;
    }

    public void setRealIp(String realIp) {
        this.realIp = realIp;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
