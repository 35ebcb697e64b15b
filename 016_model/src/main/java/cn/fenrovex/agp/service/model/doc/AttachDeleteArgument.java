/*
 * Carries the inputs of an attachment delete request as a mutable bean of seven fields, with plain
 * accessors and no validation.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Map;

public class AttachDeleteArgument {
	private String pointid;
	/**
	 * delDoc and type are free-form Strings with no allowed values fixed here.
	 */
	private String delDoc;
	private String type;
    private String pappid;
	private String refId;
	/**
	 * attachType is a plain String rather than the AttachType enum, so nothing here rejects a name
	 * outside that enum.
	 */
	private String attachType;
	private Map<String, String> properties;
	public String getPointid() {
		return pointid;
	}
	public String getDelDoc() {
		return delDoc;
	}
	public String getType() {
		return type;
	}
	public String getPappid() {
		return pappid;
	}
	public String getRefId() {
		return refId;
	}
	public String getAttachType() {
		return attachType;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	public void setPointid(String pointid) {
		this.pointid = pointid;
	}
	public void setDelDoc(String delDoc) {
		this.delDoc = delDoc;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setPappid(String pappid) {
		this.pappid = pappid;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
