/*
 * Describes the outcome of one render or fetch: error code and text, file identity and location,
 * size and packet counters, the raw bytes and the extension. Aside from the filePath fallback, the
 * members are plain accessors.
 */
package cn.fenrovex.agp.service.model.file;

import cn.fenrovex.agp.platform.utils.StringUtils;

public class FetchRenderFileResult {

	private int errorCode;
	private String errorString;
	private String fileGuid;
	private String fileName;
	private String filePath;
	/**
	 * Sizes and counts are longs, while packetNumber is an int.
	 */
	private long totalSize;
	private int packetNumber;
	private long totalCount;
	/**
	 * setData and getData pass the same array reference, so a caller that changes the returned
	 * bytes changes this result.
	 */
	private byte[] data;
	private String extName;

	/**
	 * Whenever StringUtils.isBlank(filePath) is true, the file name is returned instead. A result
	 * that only had its name set, as addTempFile does, therefore still reports a path.
	 */
	public String getFilePath() {
		if (StringUtils.isBlank(filePath))
			return fileName;
		return filePath;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public String getFileGuid() {
		return fileGuid;
	}

	public String getFileName() {
		return fileName;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getPacketNumber() {
		return packetNumber;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public byte[] getData() {
		return data;
	}

	public String getExtName() {
		return extName;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public void setFileGuid(String fileGuid) {
		this.fileGuid = fileGuid;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setPacketNumber(int packetNumber) {
		this.packetNumber = packetNumber;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}
	

}
