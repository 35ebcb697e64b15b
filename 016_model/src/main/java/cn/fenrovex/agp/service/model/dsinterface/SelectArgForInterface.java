/*
 * Extends AgpRequest with three plain string fields, a table id, a query statement and an address,
 * none checked.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.service.model.AgpRequest;

/**
 * 转换查询逻辑，调用交换时的参数封装
 */
public class SelectArgForInterface extends AgpRequest {

	/**
	 * Fixed at 1, so Java serialization does not derive the id from the class shape and adding
	 * fields does not by itself change it.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 交换库表ID
	 */
	private String uniqueId;
	
	/**
	 * 查询语句
	 */
	private String request;

	/**
	 * 交换地址
	 */
	private String url;

	public String getUniqueId() {
		return this.uniqueId;
	}

	public String getRequest() {
		return this.request;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
