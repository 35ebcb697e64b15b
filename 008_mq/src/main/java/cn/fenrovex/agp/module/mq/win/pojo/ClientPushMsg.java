/*
 * Holds a push notification's msg text and nid, and is bindable as a JAXB XML root element.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClientPushMsg {

	private String msg;
	private String nid;
	public MobileDictionary toDictionary(){
		MobileDictionary dict = new MobileDictionary();
		// Null fields are passed to the dictionary as they are, under the keys "msg" and "nid".
		dict.add("msg",msg);
		dict.add("nid",nid);
		return dict;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}


	public void setNid(String nid) {
		this.nid = nid;
	}


	public String getMsg() {
		return msg;
	}


	public String getNid() {
		return nid;
	}

}
