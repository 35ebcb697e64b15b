/*
 * Holds the bookkeeping shared by websocket servers: sessions by key, users by connection id, and
 * group keys mapped to connection ids. All three maps are static, so every subclass instance sees
 * the same state. Delivery methods either write straight to a session's basic remote, or select
 * connections by user id, role or group and hand each one to onSendMessage, which subclasses
 * implement. Group membership is kept through InnerUser.AddToGroup and RemoveGroup, which call
 * putkeys and removekeys. Client addresses are read by walking private fields of the async remote
 * with reflection.
 */
package cn.fenrovex.agp.module.mq.websocket;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.IWebsockerServer;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

/**
 * Websocket服务管理器
 */
public abstract class BaseWebsocketServer implements IWebsockerServer {
	protected static Logger log = LoggerFactory.getLogger(BaseWebsocketServer.class);
	private static Map<String, WebsocketSession> sessions = new ConcurrentHashMap<>();
	private static Map<String, InnerUser> users = new ConcurrentHashMap<>();
	private static Map<String, List<String>> groupKeys = new ConcurrentHashMap<>();

	public Map<String, WebsocketSession> getSessions() {
		return sessions;
	}

	public Map<String, InnerUser> getUsers() {
		return users;
	}

	public Map<String, List<String>> getGroupKeys() {
		return groupKeys;
	}

    /**
     * Looks up the session under the given key and reads the host string of its remote address; it
     * logs and returns null when the stored entry has no session.
     */
    public String getClientIp(String key) {
        Session session = getSessions().get(key).getSession();
        if(session == null){
            log.info("websocket获取客户端ip: " + "未找到对应seesion " + key);
            return null;
        }
        String sessionIP = getRemoteAddress(session).getHostString();
        log.info("websocket获取客户端ip:" + sessionIP);
        return sessionIP;
    }

	public boolean hasUser(String userId) {
		return sessions.get(userId) != null;
	}

	protected void putAppidKeys(String connectionId) {
		putkeys(groupKeys, AppContext.getCurrentAppId(), connectionId);
	}

	protected static void putkeys(Map<String, List<String>> map, String groupkey, String conId) {
		if (StringUtils.isNotBlank(groupkey)) {
			// computeIfAbsent creates each group list atomically, and the lock on the list makes
			// the contains check and the add one step, so concurrent joins cannot add the same id
			// twice.
			List<String> list = map.computeIfAbsent(groupkey, k -> new CopyOnWriteArrayList<>());
			synchronized (list) {
				if (!list.contains(conId)) {
					list.add(conId);
				}
			}
		}
	}

	/**
	 * A null connection id is a no-op; a blank group key removes the id from every group list
	 * instead of just one.
	 */
	protected static void removekeys(Map<String, List<String>> map, String groupkey, String conId) {
		if (conId == null)
			return;
		if (StringUtils.isNotBlank(groupkey)) {
			List<String> list = map.get(groupkey);
			if (list != null && conId != null) {
				list.remove(conId);
			}
		} else {
			for (Map.Entry<String, List<String>> en : map.entrySet()) {
				if (en.getValue() != null) {
					en.getValue().remove(conId);
				}
			}
		}
	}

	public static class InnerUser {
		public String ConnId;
		public IUser User;
		public String AppId;
		public Date LastHeart;
		public String GroupName;

		/**
		 * Registers the id under the group name, then under the app id and the app id/group pair;
		 * e.g. AppId a1 and GroupName web give keys web, a1 and a1/web. Without a group nothing is
		 * added, and without an app id only the group key is added.
		 */
		public void AddToGroup(BaseWebsocketServer server) {
			if (StringUtils.isEmpty(this.GroupName))
				return;
			BaseWebsocketServer.putkeys(server.getGroupKeys(), GroupName, ConnId);
			if (StringUtils.isEmpty(AppId))
				return;
			BaseWebsocketServer.putkeys(server.getGroupKeys(), AppId, ConnId);
			BaseWebsocketServer.putkeys(server.getGroupKeys(), AppId + "/" + GroupName, ConnId);
		}

		public void RemoveGroup(BaseWebsocketServer server) {
			if (StringUtils.isEmpty(this.GroupName))
				return;
			BaseWebsocketServer.removekeys(server.getGroupKeys(), GroupName, ConnId);
			if (StringUtils.isEmpty(AppId))
				return;
			BaseWebsocketServer.removekeys(server.getGroupKeys(), AppId, ConnId);
			BaseWebsocketServer.removekeys(server.getGroupKeys(), AppId + "/" + GroupName, ConnId);
		}
	}

	public void sendText(String userId,String msg) {
		WebsocketSession websocketSession = getSessions().get(userId);
		if (websocketSession != null) {
			Session session = websocketSession.getSession();
			if (session != null) {
				try {
					// Locking on the session keeps two threads from writing to its basic remote at
					// the same time; messages longer than SizeLimit characters are dropped without
					// notice.
					synchronized (session) {
						if(msg.length() <= SizeLimit){
							session.getBasicRemote().sendText(msg);
						}
					}
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}

	@Override
	public void sendText(Collection<String> userIds,String msg) {
		// Matches on the user's id, not the connection key, so a user with several connections
		// gets the message on each of them.
		for(InnerUser im : getUsers().values()){
			if (im.User != null && userIds.contains(im.User.getId())){
				onSendMessage(im.ConnId, msg);
			}
		}
	}
	
	public void sendTextByToken(String token,String msg) {
		for(WebsocketSession session : getSessions().values()) {
	 		// Only the first session whose token matches is written to; the loop stops after it
	 		// even when the send fails.
	 		if(!token.equals(session.getToken())) {
	 			continue;
	 		}
	 		try {
				session.getSession().getBasicRemote().sendText(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
	 		break;
	 	}
	}
	
	/**
	 *  按角色发送消息
	 */
	public void sendTextByRole(String roleId , String msg) {
		for(InnerUser im : getUsers().values()){
			if (im.User != null && im.User.hasRole(roleId)){
				onSendMessage(im.ConnId, msg);
			}
		}
	}
	
	@Override
	public void sendTextByRole(Collection<String> roleIds ,String msg) {
		// A user holding several of the listed roles is sent the message once per matching role.
		for(InnerUser im : getUsers().values()){
			for(String roleId:roleIds){
				if (im.User != null && im.User.hasRole(roleId)){
					onSendMessage(im.ConnId, msg);
				}
			}
		}
	}
	
	@Override
	public void sendTextByGroup(String groupId,String msg){
		List<String> list = getGroupKeys().get(groupId);
		if(list == null){
			return;
		}
		for(String sessId : list){
			// Ids are checked against the sessions of WebsocketServer.instance(), so an id still
			// in the group list but without a session there is skipped.
			if(!WebsocketServer.instance().getSessions().containsKey(sessId)){
				continue;
			}
			onSendMessage(sessId,msg);
		}
		
	}
	
	protected abstract void onSendMessage(String connId,String msg);

	/**
	 * 10 * 1024 * 1024 = 10,485,760, compared against the string length in characters.
	 */
	private static final int SizeLimit = 10 * 1024 * 1024;
	/**
	 * Cuts the message to its first 100 characters plus "...", so a 150-character message becomes
	 * 103 characters; shorter ones pass through unchanged.
	 */
	protected static String toSortMsg(String msg){
		return msg.length()>100 ?(msg.substring(0,100) + "..."):msg;
	}

	public void sendTextByIp(List<String> ipList, String msg) {
		for(String ip : ipList){
			for (WebsocketSession session : getSessions().values()) {
				String sessionIP = session.getRealIp();
				// Sessions without a recorded real IP are skipped; the log line names the IP being
				// searched for, not the session's.
				if(StringUtils.isBlank(sessionIP)){
					log.info("未接收到真实IP：" + ip);
					continue;
				}
				try {
					if(ip.equals(sessionIP)){
						log.info("来电弹屏 sessionIP : " + sessionIP );
						session.getSession().getBasicRemote().sendText(msg);
						// Stops at the first session with that IP, so each address gets at most
						// one send; a failed send is logged and the search goes on.
						break;
					}
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}
	
	
	public static InetSocketAddress getRemoteAddress(Session session) {
        if (session == null) {
        	return  null;
        }
        RemoteEndpoint.Async async = session.getAsyncRemote();
        // Follows the chain of private fields named by the path, starting at the async remote; the
        // result is null if any link is missing.
        return (InetSocketAddress) getFieldInstance(async, "base#socketWrapper#socket#sc#remoteAddress");
    }
	
	private static Object getFieldInstance(Object obj, String fieldPath) {
        String fields[] = fieldPath.split("#");
        for (String field : fields) {
            // Each step looks up the next field on the runtime class of the value reached so far.
            obj = getField(obj, obj.getClass(), field);
            if (obj == null) {
                return null;
            }
        }

        return obj;
    }
	
	private static Object getField(Object obj, Class<?> clazz, String fieldName) {
        // Searches the class and then each superclass up to Object for a declared field of that
        // name; any failure, including a missing field, moves on to the superclass, and null means
        // no class had it.
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Field field;
                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (Exception e) {
            }
        }

        return null;
    }

}
