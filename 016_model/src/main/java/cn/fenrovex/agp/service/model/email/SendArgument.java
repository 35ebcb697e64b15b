/*
 * Groups the parameters of one send request: a type code, a receiver string, a message and a
 * key/value parameter map.
 */
package cn.fenrovex.agp.service.model.email;

import java.util.Map;

public class SendArgument {
	/**
	 * Starts at 0 unless setSendType is called.
	 */
	int sendType = 0;
	String recivers;
	String msg;
	/**
	 * The map reference is stored as given, not copied.
	 */
	Map<String, String> params;
	public int getSendType() {
		return sendType;
	}
	public String getRecivers() {
		return recivers;
	}
	public String getMsg() {
		return msg;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	public void setRecivers(String recivers) {
		this.recivers = recivers;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	

}
