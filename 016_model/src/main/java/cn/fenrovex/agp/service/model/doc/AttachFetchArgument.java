/*
 * Carries the inputs of an attachment fetch request as a mutable bean with plain accessors and no
 * logic.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Map;

public class AttachFetchArgument {
	private String pointId;
	private String pappid;
	/**
	 * Plain int defaulting to 0 when unset; no range is checked here.
	 */
	private int packageNumber;
	/**
	 * fetchAll and onlyInfo are booleans defaulting to false, and nothing here stops both from
	 * being true at once.
	 */
	private boolean fetchAll;
	/**
	 * refId and refAId are distinct fields with no link enforced between them.
	 */
	private String refId;
	private String refAId;
	private boolean onlyInfo;
	private String attachType;
	/**
	 * Kept by reference and may be null when never set.
	 */
	private Map<String, String> properties;
	private String filePath;
	/**
	 * downloadName and filePath are independent fields; this class derives neither from the other
	 * nor from pointId.
	 */
	private String downloadName;
	public String getPointId() {
		return pointId;
	}
	public String getPappid() {
		return pappid;
	}
	public int getPackageNumber() {
		return packageNumber;
	}
	public boolean isFetchAll() {
		return fetchAll;
	}
	public String getRefId() {
		return refId;
	}
	public String getRefAId() {
		return refAId;
	}
	public boolean isOnlyInfo() {
		return onlyInfo;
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
	public String getDownloadName() {
		return downloadName;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public void setPappid(String pappid) {
		this.pappid = pappid;
	}
	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}
	public void setFetchAll(boolean fetchAll) {
		this.fetchAll = fetchAll;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public void setRefAId(String refAId) {
		this.refAId = refAId;
	}
	public void setOnlyInfo(boolean onlyInfo) {
		this.onlyInfo = onlyInfo;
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
	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}
}
