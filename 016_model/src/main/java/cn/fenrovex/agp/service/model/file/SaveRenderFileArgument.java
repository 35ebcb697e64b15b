/*
 * Carries a rendered file to be saved: the application id, file type, guid, name, point id and raw
 * bytes, through plain accessors.
 */
package cn.fenrovex.agp.service.model.file;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class SaveRenderFileArgument extends PropertyEntity  {
	private static final long serialVersionUID = 1L;
	private String appId;
	private String fileType;
	private String fileGuid;
	private String fileName;
	private String pointId;
	/**
	 * The array is stored and returned by reference, with no copy in either direction.
	 */
	private byte[] data;

	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setFileGuid(String fileGuid) {
		this.fileGuid = fileGuid;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getAppId() {
		return appId;
	}
	public String getFileType() {
		return fileType;
	}
	public String getFileGuid() {
		return fileGuid;
	}
	public String getFileName() {
		return fileName;
	}
	public String getPointId() {
		return pointId;
	}
	public byte[] getData() {
		return data;
	}
	

}
