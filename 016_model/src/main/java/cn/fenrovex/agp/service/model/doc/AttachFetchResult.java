/*
 * Holds the result of an attachment fetch: file identity, size, data bytes and package position,
 * filled by setters and read back unchanged.
 */
package cn.fenrovex.agp.service.model.doc;

public class AttachFetchResult {
	private String pointId;
	private String fileName;
	private String exttype;
	/**
	 * Boxed Integer, unlike the int fields on the argument classes, so fileSize, packageCount and
	 * packageNumber can be null; unboxing one into an int while it is null throws
	 * NullPointerException.
	 */
	private Integer fileSize;
	/**
	 * Array stored and returned by reference, never copied, so edits made through getData show up
	 * here.
	 */
	private byte[] data;
	private Integer packageCount;
	private Integer packageNumber;
	private String fullPath;

	public String getPointId() {
		return pointId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getExttype() {
		return exttype;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public byte[] getData() {
		return data;
	}

	public Integer getPackageCount() {
		return packageCount;
	}

	public Integer getPackageNumber() {
		return packageNumber;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setExttype(String exttype) {
		this.exttype = exttype;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setPackageCount(Integer packageCount) {
		this.packageCount = packageCount;
	}

	public void setPackageNumber(Integer packageNumber) {
		this.packageNumber = packageNumber;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
}
