/*
 * Carries the arguments of one API call: a URI parameter string, a free-form input object and a
 * raw header Map. Neither constructor sets header, so it stays null until setHeader is called.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import java.util.Map;

public class ApiArg {

	public ApiArg() {

	}

	/**
	 * Sets only the URI parameter and the input.
	 */
	public ApiArg(String uriParam, Object input) {
		this.uriParam = uriParam;
		this.input = input;
	}

	/**
	 * API调用的URI参数值,例：[{trainId}].Add -> {trainId}表示URI上参数
	 */
	private String uriParam;
	/**
	 * 输入自由结构
	 */
	private Object input;
	/**
	 * 调用头部
	 */
	private Map header;

	public String getUriParam() {
		return this.uriParam;
	}

	public Object getInput() {
		return this.input;
	}

	public Map getHeader() {
		return header;
	}

	public void setUriParam(String uriParam) {
		this.uriParam = uriParam;
	}

	public void setInput(Object input) {
		this.input = input;
	}

	public void setHeader(Map header) {
		this.header = header;
	}
}
