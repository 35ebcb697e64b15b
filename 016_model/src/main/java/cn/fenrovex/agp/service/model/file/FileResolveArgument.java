/*
 * Lists setters only, so an implementer receives the file's ids, name, size, bytes, insert flag
 * and temp path, and decides how to expose them.
 */
package cn.fenrovex.agp.service.model.file;

public interface FileResolveArgument {

	public void setAppId(String appId);

	public void setId(String id);

	public void setMissionId(String missionId);

	public void setFileName(String fileName);

	/**
	 * The size is an int here.
	 */
	public void setFileSize(int fileSize);

	public void setData(byte[] data);

	public void setInsertDoc(boolean insertDoc);

	public void setTempFilePath(String tempFilePath);
}
