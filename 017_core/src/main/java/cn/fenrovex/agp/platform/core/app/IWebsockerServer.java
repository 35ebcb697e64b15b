package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.Collection;

/**
 * Pushes text to websocket clients.
 */
public interface IWebsockerServer {

    void sendText(String userId, String msg);

    void sendText(Collection<String> userIds, String msg);

    void sendTextByRole(Collection<String> roleIds, String msg);

    void sendTextByGroup(String groupId, String msg);

    /**
     * Addresses the client by token rather than by user id.
     */
    void sendTextByToken(String token, String msg);

    /**
     * The websocket server bean; null when none is configured.
     */
    static IWebsockerServer instance() {
        // Looked up on each call, not cached, so it follows whatever bean the context holds now.
        return ContextManager.findOne(IWebsockerServer.class);
    }
}
