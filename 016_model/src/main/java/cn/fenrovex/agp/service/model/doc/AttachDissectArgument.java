/*
 * Carries arguments for an attachment dissect request: a list of point ids and a list of
 * AttachDissectRules, each pairing a text with its rule strings, alongside plain string settings.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class AttachDissectArgument {
	/**
	 * Kept by reference and may be null; an empty list passes, since nothing here checks it.
	 */
	private List<String> pointIds;
	private String appId;
	private String afterAct;
	private String resId;
	private String keyField;
	private String nameField;
	/**
	 * Each element is an AttachDissectRules; the list is stored unchanged, so its order is the
	 * caller's.
	 */
	private List<AttachDissectRules> rules;
	
	public List<String> getPointIds() {
		return pointIds;
	}
	public String getAppId() {
		return appId;
	}
	public String getAfterAct() {
		return afterAct;
	}
	public String getResId() {
		return resId;
	}
	public String getKeyField() {
		return keyField;
	}
	public String getNameField() {
		return nameField;
	}
	public List<AttachDissectRules> getRules() {
		return rules;
	}
	public void setPointIds(List<String> pointIds) {
		this.pointIds = pointIds;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAfterAct(String afterAct) {
		this.afterAct = afterAct;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	public void setNameField(String nameField) {
		this.nameField = nameField;
	}
	public void setRules(List<AttachDissectRules> rules) {
		this.rules = rules;
	}
}
