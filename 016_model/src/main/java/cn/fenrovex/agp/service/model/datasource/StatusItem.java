/*
 * Holds one status of a status group: its id, display name, stored value, image id, code, display
 * order and bookkeeping fields, plus a link to the owning group. Items built from an enum class by
 * StatusGroup fill only the name, value and code.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class StatusItem extends StructalEntity{

	private static final long serialVersionUID = 1L;

	private String	statusid	;
	private String	statusname	;
	private String	statusvalue	;
	private String	statusimageid	;
	private String	statuscode	;
	/**
	 * Integer rather than int, so an item whose order was never set reports null.
	 */
	private Integer disporder	;
	private Date	markday	;
	private String	appid	;
	private String	remark	;
	/**
	 * Back-reference to the owning group, left out of fastjson output so that serializing an item
	 * does not serialize its group along with it.
	 */
	@JSONField(serialize=false)
	private StatusGroup ownerGroup;
	public String getStatusid() {
		return statusid;
	}
	public String getStatusname() {
		return statusname;
	}
	public String getStatusvalue() {
		return statusvalue;
	}
	public String getStatusimageid() {
		return statusimageid;
	}
	public String getStatuscode() {
		return statuscode;
	}
	public Integer getDisporder() {
		return disporder;
	}
	public Date getMarkday() {
		return markday;
	}
	public String getAppid() {
		return appid;
	}
	public String getRemark() {
		return remark;
	}
	public StatusGroup getOwnerGroup() {
		return ownerGroup;
	}
	public void setStatusid(String statusid) {
		this.statusid = statusid;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public void setStatusvalue(String statusvalue) {
		this.statusvalue = statusvalue;
	}
	public void setStatusimageid(String statusimageid) {
		this.statusimageid = statusimageid;
	}
	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
	public void setDisporder(Integer  disporder) {
		this.disporder = disporder;
	}
	public void setMarkday(Date markday) {
		this.markday = markday;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setOwnerGroup(StatusGroup ownerGroup) {
		this.ownerGroup = ownerGroup;
	}
}
