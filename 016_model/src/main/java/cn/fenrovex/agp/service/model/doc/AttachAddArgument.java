/*
 * Carries the inputs of an attachment add request as a mutable bean with no logic: every field
 * starts at its Java default and is read and written only through the plain getters and setters
 * below. It holds a byte array, a temp file path and a file path side by side, and checks none of
 * them against each other or against fileSize.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Map;

public class AttachAddArgument {
	private String appId;
	private String pointId;
	private String fileName;
	/**
	 * Plain int, so an unset size reads as 0 rather than null; no check ties it to data.length.
	 */
	private int fileSize;
	/**
	 * Stored and returned by reference: the array is neither copied nor cloned, so a caller that
	 * edits it after setData or getData changes what this object holds.
	 */
	private byte[] data;
	private String tempFilePath;
	/**
	 * packageCount and packageNumber are unchecked ints defaulting to 0; nothing here keeps
	 * packageNumber below packageCount.
	 */
	private int packageCount;
	private int packageNumber;
	private String source;
	private String refId;
	private String refAId;
	/**
	 * Both maps (this one and properties) are kept by reference and may be null when never set.
	 */
	private Map<String, String> extArgument;
	/**
	 * Defaults to false when setInsertDoc is never called.
	 */
	private boolean insertDoc;
	private String phyadoress;
	private String pappid;
	private String docOrder;
	private String attachType;
	private Map<String, String> properties;
	private String filePath;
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
	public String getTempFilePath() {
		return tempFilePath;
	}
	public int getPackageCount() {
		return packageCount;
	}
	public int getPackageNumber() {
		return packageNumber;
	}
	public String getSource() {
		return source;
	}
	public String getRefId() {
		return refId;
	}
	public String getRefAId() {
		return refAId;
	}
	public Map<String, String> getExtArgument() {
		return extArgument;
	}
	public boolean isInsertDoc() {
		return insertDoc;
	}
	public String getPhyadoress() {
		return phyadoress;
	}
	public String getPappid() {
		return pappid;
	}
	public String getDocOrder() {
		return docOrder;
	}
	public String getAttachType() {
		return attachType;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	public String getFilePath() {
		return filePath;
	}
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
	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}
	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public void setRefAId(String refAId) {
		this.refAId = refAId;
	}
	public void setExtArgument(Map<String, String> extArgument) {
		this.extArgument = extArgument;
	}
	public void setInsertDoc(boolean insertDoc) {
		this.insertDoc = insertDoc;
	}
	public void setPhyadoress(String phyadoress) {
		this.phyadoress = phyadoress;
	}
	public void setPappid(String pappid) {
		this.pappid = pappid;
	}
	public void setDocOrder(String docOrder) {
		this.docOrder = docOrder;
	}
	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
