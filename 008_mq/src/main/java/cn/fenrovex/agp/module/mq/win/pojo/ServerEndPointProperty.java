/*
 * Holds one name/value pair for the INameValueObject accessors. The value may be any object or
 * null, and nothing is checked or converted on get or set.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

import cn.fenrovex.agp.module.mq.handler.INameValueObject;

/**
 * One name/value setting of an endpoint or channel.
 */
public class ServerEndPointProperty implements INameValueObject {

	private String name;
	private Object value;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String value) {
		this.name = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}
}
