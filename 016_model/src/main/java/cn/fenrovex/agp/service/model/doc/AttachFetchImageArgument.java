/*
 * Carries the inputs of an attachment image fetch request as a mutable bean with plain accessors
 * and no logic.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Map;

public class AttachFetchImageArgument {
	private String pointId;
	/**
	 * Spelled appid here, while other argument classes in this package use appId or pappid; the
	 * accessors follow this spelling as getAppid and setAppid.
	 */
	private String appid;
	private String refId;
	private String attachType;
	/**
	 * Kept by reference and may be null when never set.
	 */
	private Map<String, String> properties;
	private String refAId;
	/**
	 * Defaults to false when setCompress is never called.
	 */
	private boolean compress;
	private String filePath;
	public String getPointId() {
		return pointId;
	}
	public String getAppid() {
		return appid;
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
	public String getRefAId() {
		return refAId;
	}
	public boolean isCompress() {
		return compress;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public void setAppid(String appid) {
		this.appid = appid;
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
	public void setRefAId(String refAId) {
		this.refAId = refAId;
	}
	public void setCompress(boolean compress) {
		this.compress = compress;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
