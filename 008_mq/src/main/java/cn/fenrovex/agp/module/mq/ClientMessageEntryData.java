/*
 * Payload sent to clients, built from a MessageEntryData plus an app id and socket type. It copies
 * the message's topic and identifier and stores the message's simple JSON form as its data;
 * toSimpleJson serialises the whole entity through SerializeFactory.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 客户端消息推送信息
 *
 */
public class ClientMessageEntryData extends StructalEntity {
    private static final long serialVersionUID = 1L;
	// 应用则为应用唯一ID、通知则为标题名称
	private String topic;
	// 应用ID
	private String appId;
	// 消息的唯一标识符
	private String identify;
	// 用户的数据Json序列化到此字段内
	private Object data;
	/**
	 * With fastjson this field is read and written under the key SOCKETTYPE, not sockettype.
	 */
	@JSONField(name="SOCKETTYPE")
	private String sockettype;
	public ClientMessageEntryData() {
		
	}
	public ClientMessageEntryData(MessageEntryData message,String appId,String sockettype) {
		this.topic = message.getTopic();
		this.appId = appId;
		this.identify = message.getIdentify();
		try {
			// If the message's JSON conversion throws, data stays null, the stack trace is printed
			// and construction still completes.
			this.data = message.ToSimpleJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sockettype = sockettype;
	}
	
	
	public String toSimpleJson() {
		try {
			return SerializeFactory.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
			// A serialisation failure returns null instead of throwing, so callers must check for
			// null.
			return null;
		}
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
	public Object getData() {
		return data;
	}
	public String getSockettype() {
		return sockettype;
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
	public void setData(Object data) {
		this.data = data;
	}
    
	public void setSockettype(String sockettype) {
		this.sockettype = sockettype;
	}
}
