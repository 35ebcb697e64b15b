/*
 * Keeps a SignalR hub client that tracks which users are behind which connection ids and which
 * groups each id belongs to. The constructor wires message, close and state handlers, then starts
 * the connection. Once the start completes, it records itself in the session map under its
 * connection id. Each incoming message is split into method, argument and group fields. Only an
 * UpdateUseHeart call is acted on: it registers the sender as a user the first time and refreshes
 * its heartbeat after that. Closing drops the session and strips its connection id from every
 * group list.
 */
package cn.fenrovex.agp.module.mq.signalr;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.MessageReceivedHandler;
import com.github.signalr4j.client.StateChangedCallback;
import com.github.signalr4j.client.hubs.HubConnection;

public class SignalrHubConnection extends HubConnection{
	/**
	 * Maps connection id to hub connection; entries are added only by the start callback and
	 * removed by remove.
	 */
	private Map<String,HubConnection> sessions=new ConcurrentHashMap<>();
	/**
	 * Maps connection id to the user resolved from its first heartbeat; an id appears here only
	 * after the token lookup returned a user.
	 */
	private Map<String,InnerUser> users=new ConcurrentHashMap<>();
	/**
	 * Maps a group key to connection ids; a key is a group name, an app id, or the app id and
	 * group joined by a slash, as built by InnerUser.AddToGroup.
	 */
	private Map<String,List<String>> groupKeys = new ConcurrentHashMap<>();
	/**
	 * Does nothing when the id has no session, for example before start has completed.
	 */
	public void sendMessage(String sessionId,String message) {
       if(getSessions().containsKey(sessionId)){
    	   getSessions().get(sessionId).send(message);
       }
	}

	private void remove(String connectionId) {
		if(StringUtils.isNotBlank(connectionId) && getSessions().containsKey(connectionId)){
			getSessions().remove(connectionId);
			// A null group key makes removekeys scan every group list, so the id leaves all groups
			// at once.
			removekeys(this.getGroupKeys(),null,connectionId);
		}
	}
	
	public SignalrHubConnection(String url) {
		super(url);
		received(new MessageReceivedHandler() {
			@Override
			public void onMessageReceived(JsonElement json) {
	            System.out.println("RAW received message");
				// Reads the method, argument and group members of the raw message; any of them is
				// null when absent.
				String method = getStringArg(json,"M");
				String arg = getStringArg(json,"A");
				String groupName = getStringArg(json,"G");
				// A message without a group is filed under "web", so a heartbeat with no G member
				// ends up in the web group.
				if(StringUtils.isEmpty(groupName)) groupName = "web";
				callback(method, arg,getConnectionId(),groupName);
			}
		});
		closed(new Runnable() {
			@Override
			public void run() {
				 remove(getConnectionId());
			}
		});
		stateChanged(new StateChangedCallback() {
			@Override
			public void stateChanged(ConnectionState oldState, ConnectionState newState) {
			}
		});
		// The handlers are attached before start is called, and the session entry is added only
		// after the start promise completes, so sendMessage cannot reach this connection earlier.
		start().done(new Action<Void>() {
			@Override
			public void run(Void obj) throws Exception {
				getSessions().put(getConnectionId(),SignalrHubConnection.this);
				System.out.println("Connected");
			}
		});
	}
	

	Map<String,HubConnection> getSessions(){
		return sessions;
	}
	
	/**
	 * Returns null for a null element or a missing key. Throws if the element is not a JSON
	 * object. A primitive member is read as its plain value; any other member comes from toString.
	 */
	protected String getStringArg(JsonElement arg,String key) {
		if(arg==null) return null;
		JsonObject job =  arg.getAsJsonObject();
		if(!job.has(key)) return null;
		JsonElement tk = job.get(key);
		return tk==null?null:(tk.isJsonPrimitive()?tk.getAsString():tk.toString());
	}
	private void callback(String method,String arg,String conid,String groupName) {
		// Method names match case-insensitively, and any other method is ignored; the argument is
		// parsed as a JSON array only for this one.
		if(StringUtils.equalsIgnoreCase(method, "UpdateUseHeart")) {
			 UpdateUseHeart(JSON.parseArray(arg),conid,groupName);
		}
	}
	protected void UpdateUseHeart(JSONArray arg,String connId,Object type) {
		// The argument must be a two-element array of app id then auth tokens, e.g. ["a1","tok"];
		// any other size, or empty tokens, is ignored.
		if(arg==null || arg.size()!=2) return;
		String appId = StringUtils.toString(arg.get(0));
		String authTokens = StringUtils.toString(arg.get(1));
		if(StringUtils.isEmpty(authTokens))	return;
		InnerUser user =  users.get(connId);
		// Only an unseen connection id goes through the token lookup; a known one skips straight
		// to the heartbeat refresh below.
		if(!users.containsKey(connId)){
			user =new InnerUser();
			user.ConnId = connId;
			user.AppId = appId;
			try {
				user.User = (IUser)ServiceInvoke.invoke("Platform_Services_CommonService", "getCurrentUserByAuthTokens", new Object[]{appId,authTokens});
			} catch (Exception e) {
 				e.printStackTrace();
 				// On a lookup failure or a null user nothing is stored, so the next heartbeat from
 				// that connection retries the lookup.
 				return;
			}
			if(user.User == null) return;
			user.LastHeart = GeneralUtil.Now();
			user.GroupName = StringUtils.toString(type);
			// With app id a1 and the default group, this adds the id under "web", "a1" and
			// "a1/web".
			user.AddToGroup(this);
			users.put(connId, user);
		}
		user.LastHeart = GeneralUtil.Now();
	}
	
	public Map<String,InnerUser> getUsers(){
		return this.users;
	}
	
	public Map<String, List<String>> getGroupKeys(){
		return this.groupKeys;
	}
	protected void putAppidKeys(String connectionId){
		putkeys(this.groupKeys,AppContext.getCurrentAppId(),connectionId);
	}
	
	/**
	 * Creates the list on first use and ignores a connection id already present, so repeated
	 * heartbeats never duplicate an entry; a blank key is skipped.
	 */
	protected static void putkeys(Map<String, List<String>> map,String groupkey,String conId){
		if(StringUtils.isNotBlank(groupkey)){
			List<String> list = map.get(groupkey);
			if(list == null){
				list = new ArrayList<>();
				map.put(groupkey, list);
			}
			if(!list.contains(conId)){
				list.add(conId);
			}
		}
	}
	
	/**
	 * A null connection id is a no-op; with a blank group key the id is removed from every list,
	 * otherwise only from that group's list.
	 */
	protected static void removekeys(Map<String, List<String>> map,String groupkey,String conId){
		if(conId==null) return;
		if(StringUtils.isNotBlank(groupkey)){
			List<String> list = map.get(groupkey);
			if(list != null && conId != null){
				list.remove(conId);
			}
		}else{
			for(Map.Entry<String, List<String>> en : map.entrySet()){
				if(en.getValue() != null){
					en.getValue().remove(conId);
				}
			}
		}
	}
	
	public static class InnerUser{
		public String ConnId;
		public IUser User;
		public String AppId;
		public Date LastHeart;
		public String GroupName;
		public void AddToGroup(SignalrHubConnection server) {
			if(StringUtils.isEmpty(this.GroupName)) return;
			SignalrHubConnection.putkeys(server.getGroupKeys(), GroupName, ConnId);
			if(StringUtils.isEmpty(AppId)) return;
			SignalrHubConnection.putkeys(server.getGroupKeys(), AppId, ConnId);
			SignalrHubConnection.putkeys(server.getGroupKeys(), AppId+"/"+GroupName, ConnId);
		}
		/**
		 * Mirrors AddToGroup: it removes from the same three keys and stops at the same empty-name
		 * and empty-app-id checks.
		 */
		public void RemoveGroup(SignalrHubConnection server) {
			if(StringUtils.isEmpty(this.GroupName)) return;
			SignalrHubConnection.removekeys(server.getGroupKeys(), GroupName, ConnId);
			if(StringUtils.isEmpty(AppId)) return;
			SignalrHubConnection.removekeys(server.getGroupKeys(), AppId, ConnId);
			SignalrHubConnection.removekeys(server.getGroupKeys(), AppId+"/"+GroupName, ConnId);
		}
	}
	
}
