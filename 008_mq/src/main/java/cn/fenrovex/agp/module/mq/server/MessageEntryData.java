/*
 * Carries one message queue entry: routing fields such as queue, topic, priority, receivers and a
 * broadcast flag, sender details taken from the current AppContext, and the payload as a byte
 * array. The From factories turn a payload into bytes with Java object serialization.
 * GetMessageData reads the payload back through a class filter. The whole entry travels either as
 * JSON, through ToJson and DeSerialize(String), or as bytes through SerializeFactory and
 * DeSerialize(byte[]).
 */
package cn.fenrovex.agp.module.mq.server;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.mq.MessageEntryReceiver;
import cn.fenrovex.agp.service.model.mq.MessagePriority;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Implements mq message payload.
 *
 */
public final class MessageEntryData {

	private MessagePriority priority;
	private String queueName;
	private String topic;
	private String appId;
	private String identify;
	private String senderId;
	private Date sendTime;
	private byte[] data;
	private MessageEntryReceiver[] reciever;
	/**
	 * Defaults to true, so each new entry is marked broadcast until setBroadcast(false) is called.
	 */
	private boolean isBroadcast=true;
	private int handleTimes;
	private String SOCKETTYPE;

	/**
	 * Stamps the send time and fills senderId and appId from AppContext, so the context must be
	 * set up before a message is built. An unauthenticated or missing user, or a blank app id,
	 * leaves that field null.
	 */
	public MessageEntryData() {
		sendTime = new Date();
		IUser u = AppContext.Current().User;
		if (u != null && u.isAuthenticated()) {
			this.senderId = u.getId();
		}
		//设置appid
		if (StringUtils.isNotBlank(AppContext.getCurrentAppId())) {
			this.appId = AppContext.getCurrentAppId();
		}
	}

	public static final String CacheDataChanged = "APGMSG_SYSTEM_CACHECHANGED";

	public void Makehandled() {
	}

	/**
	 * Rebuilds a whole entry with all its fields, whereas GetMessageData decodes only the payload.
	 */
	public static MessageEntryData DeSerialize(byte[] data) throws IOException {
		return SerializeFactory.byteToObject(data, MessageEntryData.class);
	}

	/**
	 * Returns null when no payload was set. Otherwise it returns ByteToObject's result, which is
	 * also null when reading fails or the filter rejects a class.
	 */
	public Object GetMessageData() throws IOException {
		if (data == null) {
			return null;
		}
		return ByteToObject(data);
	}

	public static Object ByteToObject(byte[] data) {
		Object obj = null;
		try {
			// bytearray to object
			ByteArrayInputStream bi = new ByteArrayInputStream(data);
			ObjectInputStream oi = new ObjectInputStream(bi);
			// the data may come from another producer over a broker: only the JDK's plain values and
			// collections and the classes of the platform and of its app are read
			oi.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.**;java.math.*;java.sql.*;java.time.*;"
					+ "com.alibaba.fastjson.*;cn.fenrovex.agp.**;" + ConfigManager.getPropertyValue("pkName", "cn.app") + ".**;!*"));

			// The filter ends with !*, so any class not matched by an earlier pattern makes
			// readObject throw, and the catch turns that into a null result. Patterns ending in .*
			// cover one package; those ending in .** also cover subpackages. Setting pkName to
			// org.demo would allow org.demo and everything below it; the default is cn.app.
			obj = oi.readObject();

			bi.close();
			oi.close();
		}
		catch (Exception e) {
			System.out.println("translation" + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * obj and everything it references must be Serializable; otherwise the exception is printed
	 * and null is returned.
	 */
	public static byte[] ObjectToByte(Object obj) {
		byte[] bytes = null;
		try {
			// object to bytearray
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);

			bytes = bo.toByteArray();

			bo.close();
			oo.close();
		}
		catch (Exception e) {
			System.out.println("translation" + e.getMessage());
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Uses fastjson through the getters, so routing fields, sender details and the payload bytes
	 * all go into the text.
	 */
	public String ToJson() {
		return JSON.toJSONString(this);
	}

	public static MessageEntryData DeSerialize(String str) throws IOException {
		return JSON.parseObject(str,MessageEntryData.class);
	}

	/**
	 * A String payload is returned as is. Any other payload is converted to JSON by
	 * SerializeFactory and then upper-cased as a whole.
	 */
	public String ToSimpleJson() throws ClassNotFoundException, IOException {
		Object data = GetMessageData();
		if (data == null)
			return null;
		if (data instanceof String)
			return (String)data;
		else
			return SerializeFactory.toJson(data).toUpperCase();
	}

	public static MessageEntryData From(Object data) {
		MessageEntryData msg = new MessageEntryData();
		msg.setData(ObjectToByte(data));
		return msg;
	}

	/**
	 * The string is Java-serialized rather than stored as its characters, so GetMessageData gives
	 * it back as a String and ToSimpleJson passes it through.
	 */
	public static MessageEntryData From(String data) {
		MessageEntryData msg = new MessageEntryData();
		msg.setData(ObjectToByte(data));
		return msg;
	}

	/**
	 * Bytes are kept as given. GetMessageData yields an object only if they already hold a Java
	 * serialization stream.
	 */
	public static MessageEntryData From(byte[] data) {
		MessageEntryData msg = new MessageEntryData();
		msg.setData(data);
		return msg;
	}

	/**
	 * Unlike ObjectToByte, this delegates to SerializeFactory and accepts only Serializable
	 * values.
	 */
	public static byte[] ToBytes(Serializable data) {
		return SerializeFactory.objectToByte(data);
	}

	public MessagePriority getPriority() {
		return priority;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getTopic() {
		return topic;
	}

	public String getAppId() {
		return appId;
	}

	public String getIdentify() {
		return identify;
	}

	public String getSenderId() {
		return senderId;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public byte[] getData() {
		return data;
	}

	public MessageEntryReceiver[] getReciever() {
		return reciever;
	}

	public boolean isBroadcast() {
		return isBroadcast;
	}

	public int getHandleTimes() {
		return handleTimes;
	}

	public String getSOCKETTYPE() {
		return SOCKETTYPE;
	}

	public void setPriority(MessagePriority priority) {
		this.priority = priority;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setReciever(MessageEntryReceiver[] reciever) {
		this.reciever = reciever;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public void setHandleTimes(int handleTimes) {
		this.handleTimes = handleTimes;
	}

	public void setSOCKETTYPE(String SOCKETTYPE) {
		this.SOCKETTYPE = SOCKETTYPE;
	}

}
