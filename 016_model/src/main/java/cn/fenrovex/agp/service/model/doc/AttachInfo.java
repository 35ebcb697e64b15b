/*
 * Describes one attachment document through thirteen plain fields, with accessors and no logic.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Date;

public class AttachInfo {
	private String docName;
	private String docId;
	private String extName;
	/**
	 * An int, so an unset size reads as 0, and sizes above Integer.MAX_VALUE (about 2 GiB) cannot
	 * be held.
	 */
	private int docSize;
	private String catlog;
	/**
	 * Thumbnail bytes are stored and returned by reference, without copying.
	 */
	private byte[] thumbnail;
	private String docType;
	/**
	 * java.util.Date is mutable and kept by reference, so changing the returned Date changes this
	 * object's value.
	 */
	private Date recDate;
	private String recuserid;
	private String appId;
	/**
	 * Spelled phyAddress here, while AttachAddArgument uses phyadoress; the two are separate
	 * names, with no mapping in this class.
	 */
	private String phyAddress;
	private String fullPath;
	/**
	 * An int defaulting to 0 when unset; no set of allowed values is defined here.
	 */
	private int fileStatus;

	public String getDocName() {
		return docName;
	}

	public String getDocId() {
		return docId;
	}

	public String getExtName() {
		return extName;
	}

	public int getDocSize() {
		return docSize;
	}

	public String getCatlog() {
		return catlog;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public String getDocType() {
		return docType;
	}

	public Date getRecDate() {
		return recDate;
	}

	public String getRecuserid() {
		return recuserid;
	}

	public String getAppId() {
		return appId;
	}

	public String getPhyAddress() {
		return phyAddress;
	}

	public String getFullPath() {
		return fullPath;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public void setDocSize(int docSize) {
		this.docSize = docSize;
	}

	public void setCatlog(String catlog) {
		this.catlog = catlog;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setRecDate(Date recDate) {
		this.recDate = recDate;
	}

	public void setRecuserid(String recuserid) {
		this.recuserid = recuserid;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPhyAddress(String phyAddress) {
		this.phyAddress = phyAddress;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}
}
