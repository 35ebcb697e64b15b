/*
 * Carries the inputs of an attachment update request as a mutable bean; the setters come before
 * the getters, but each pair still reads and writes one field.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Map;

public class AttachUpdateArgument {
	private String appId;
	private String pointId;
	private String fileName;
	/**
	 * An int defaulting to 0; nothing compares it with data.length.
	 */
	private int fileSize;
	/**
	 * Stored and returned by reference, never copied.
	 */
	private byte[] data;
	private String pappid;
	/**
	 * attachType is a plain String, so values outside the AttachType enum are not rejected.
	 */
	private String attachType;
	private Map<String, String> properties;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setPappid(String pappid) {
		this.pappid = pappid;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public String getAppId() {
		return appId;
	}

	public String getPointId() {
		return pointId;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public byte[] getData() {
		return data;
	}

	public String getPappid() {
		return pappid;
	}

	public String getAttachType() {
		return attachType;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
