/*
 * Keeps one registered WebSocket per path name at /ws/{userName} and lets the rest of the program
 * push text to it. Opening a socket reads app id and ip from its query string and replaces any
 * earlier socket under that name. Inbound JSON messages are dispatched by their M field, and only
 * the heartbeat call signs in a user and joins it to a group. The sessions and users maps, both
 * keyed by the path name, are shared by all handlers; error and close drop an entry only when it
 * still belongs to the socket that ends.
 */
package cn.fenrovex.agp.module.mq.websocket;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.SecurityService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.springframework.stereotype.Component;

@ServerEndpoint(value = "/ws/{userName}")
@Component
public class WebsocketServer extends BaseWebsocketServer {
    protected static Logger log = LoggerFactory.getLogger(WebsocketServer.class);

    public WebsocketServer() {
    }

    @OnOpen
    public void onOpen(Session session, @PathParam("userName") String userName) {
        // A blank name registers nothing and leaves every map untouched.
        if (StringUtils.isNotBlank(userName)) {
            WebsocketSession bean = new WebsocketSession();
            bean.setConnectId(userName);
            bean.setSession(session);
            String queryString = session.getQueryString();
            if (queryString != null) {
                Map<String, String> mapParam = this.transParams(queryString);
                if (mapParam != null) {
                    // Sets the current app id and brhno before putAppidKeys runs below; a query
                    // that failed to parse leaves them and the real ip unset.
                    AppContext.setCurrentAppId(mapParam.get("appid"), mapParam.get("brhno"));
                    bean.setRealIp(mapParam.get("ip"));
                }
            }

            // a socket opened under a name in use replaces that connection: the user it signed in and
            // its groups are dropped, until this socket sends its own heart with its own token
            this.remove(userName);
            this.getSessions().put(userName, bean);
            this.putAppidKeys(userName);
        }

    }

    private Map<String, String> transParams(String queryString) {
        Map<String, String> mapParam;
        try {
            String[] shortParams = queryString.split("&");
            mapParam = new HashMap<>();

            for (int x = 0; x < shortParams.length; ++x) {
                // Only the text between the first and second "=" is kept, so "t=a=b" yields t
                // mapped to a.
                mapParam.put(shortParams[x].split("=")[0], shortParams[x].split("=")[1]);
            }

            return mapParam;
        } catch (Exception e) {
            log.error("websocket解释参数错误:" + queryString, e);
            mapParam = null;
            return mapParam;
        }
    }

    @OnMessage
    public void onMessage(String message, Session sessionWS, @PathParam("userName") String userName) {
        // a socket replaced by another one under its name is heard no more
        if (!this.isCurrentSession(sessionWS, userName)) {
            return;
        }
        JSONObject jobj = JSON.parseObject(message);
        String realIp = jobj.getString("ip");
        if (StringUtils.isNotBlank(realIp)) {
            // The ip field of any message overrides the ip taken from the query string at open.
            this.getSessions().get(userName).setRealIp(realIp);
        }

        // M picks the call and A carries its arguments as a JSON array string; G names the group
        // and becomes "web" when absent or empty.
        String method = this.getStringArg(jobj, "M");
        String arg = this.getStringArg(jobj, "A");
        String groupName = this.getStringArg(jobj, "G");
        if (StringUtils.isEmpty(groupName)) {
            groupName = "web";
        }

        this.callback(method, arg, userName, groupName);
    }

    private String getStringArg(JSONObject arg, String key) {
        if (arg == null) {
            return null;
        } else if (!arg.containsKey(key)) {
            return null;
        } else {
            Object tk = arg.get(key);
            return tk == null ? null : tk.toString();
        }
    }

    private void callback(String method, String arg, String userName, String module) {
        // Only UpdateUseHeart, matched ignoring case, is handled; any other method is dropped
        // without a reply.
        if (StringUtils.equalsIgnoreCase(method, "UpdateUseHeart")) {
            this.updateUseHeart(JSON.parseArray(arg), userName, module);
        }

    }

    /**
     * Needs at least three elements but reads only the first two: app id at index 0 and auth token
     * at index 1. The token is stored on the session at every heart. The user is resolved through
     * SecurityService and added to the group named by type only on the first heart for this name.
     * Later hearts just refresh LastHeart, so a changed app id or group is ignored until the name
     * is removed.
     */
    protected void updateUseHeart(JSONArray arg, String connId, Object type) {
        if (arg != null && arg.size() > 2) {
            String appId = StringUtils.toString(arg.get(0));
            String authTokens = StringUtils.toString(arg.get(1));
            if (StringUtils.isEmpty(authTokens)) {
                return;
            }

            this.getSessions().get(connId).setToken(authTokens);
            InnerUser user = this.getUsers().get(connId);
            if (!this.getUsers().containsKey(connId)) {
                user = new InnerUser();
                user.ConnId = connId;
                user.AppId = appId;
                AppContext.setCurrentAppId(appId, null);
                user.User = SecurityService.instance().refreshAuthorizeUser(authTokens, appId);
                user.LastHeart = GeneralUtil.Now();
                user.GroupName = StringUtils.toString(type);
                user.AddToGroup(this);
                this.getUsers().put(connId, user);
            }

            user.LastHeart = GeneralUtil.Now();
        }
    }

    @OnError
    public void onError(Session sessionWS, Throwable error, @PathParam("userName") String userName) {
        if (this.isCurrentSession(sessionWS, userName)) {
            this.remove(userName);
        }
    }

    @OnClose
    public void onClose(Session sessionWS, @PathParam("userName") String userName) {
        if (this.isCurrentSession(sessionWS, userName)) {
            this.remove(userName);
        }
    }

    /**
     * Compares Session objects by identity. With no entry under the name it answers true, and the
     * remove that follows does nothing.
     */
    private boolean isCurrentSession(Session sessionWS, String userName) {
        WebsocketSession bean = this.getSessions().get(userName);
        return bean == null || bean.getSession() == sessionWS;
    }

    /**
     * Drops the session, the signed-in user and the name's group keys together; a blank or unknown
     * name is ignored.
     */
    private void remove(String userName) {
        if (StringUtils.isNotBlank(userName) && this.getSessions().containsKey(userName)) {
            this.getSessions().remove(userName);
            this.getUsers().remove(userName);
            this.removekeys(this.getGroupKeys(), null, userName);
        }

    }

    public static WebsocketServer instance() {
        return ContextManager.find(WebsocketServer.class);
    }

    public static void sendMessage(String userName, String message) {
        instance().onSendMessage(userName, message);
    }

    /**
     * An unknown name is ignored, and an IOException is logged rather than thrown.
     */
    @Override
    protected void onSendMessage(String userName, String message) {
        if (this.getSessions().containsKey(userName)) {
            try {
                Session session = this.getSessions().get(userName).getSession();
                // Locks the Session so two threads never write through its basic remote at once;
                // the static sendMessage locks the same object.
                synchronized(session) {
                    session.getBasicRemote().sendText(message);
                }
            } catch (IOException e) {
                log.error(e);
            }
        }

    }

    public static void sendMessage(Session session, String message) {
        try {
            synchronized(session) {
                session.getBasicRemote().sendText(message);
            }
        } catch (IOException e) {
            log.error(e);
        }

    }

    public static void sendMessageToAll(String message) {
        // Each send catches its own IOException, so one failing socket is logged and does not stop
        // the rest.
        instance().getSessions().forEach((key, value) -> {
            sendMessage(value.getSession(), message);
        });
    }

}
