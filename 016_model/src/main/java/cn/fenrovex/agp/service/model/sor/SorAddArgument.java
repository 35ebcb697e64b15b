/*
 * Upload request for one SOR file or file piece. It identifies the app, activity, mission and
 * segment, carries the bytes or a temp path, and says how to link the stored file to a document
 * unit. It implements FileResolveArgument, so it can be passed wherever that interface is
 * expected.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.file.FileResolveArgument;

import java.util.Map;

public class SorAddArgument extends StructalEntity implements FileResolveArgument {
    private static final long serialVersionUID = 1L;
	private String appId; // App Id
 private String id; // 业务活动ID
 private String missionId; // 业务任务Id
 private String segmentId; // 任务分割标志ID
 private String fileName;
 private String parentFileName;
 private int fileSize;
 /**
  * setData stores the caller's array and getData returns that same array, so later changes to it
  * by either side are visible here.
  */
 private byte[] data;
 private String tempFilePath;
 /**
  * packageCount and packageNumber are two independent ints; nothing here checks that packageNumber
  * stays below packageCount or that either is positive.
  */
 private int packageCount;
 private int packageNumber;
 private String source;// 数据来源

 private String refId;//关联文档id
 private String refAId;//关联文档单元id  refId+refAid 可以唯一指定一个 docunit
 private Map<String,String> extArgument;//扩展参数
 /**
  * Primitive boolean, so a request that never calls setInsertDoc leaves it false.
  */
 private boolean insertDoc;//是否在docunit对应的doc表中插入一条记录

 @Override
	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setParentFileName(String parentFileName) {
		this.parentFileName = parentFileName;
	}

	@Override
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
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

	@Override
	public void setInsertDoc(boolean insertDoc) {
		this.insertDoc = insertDoc;
	}

	/**
	 * phyadoress is declared at the bottom of the class; its setter and getter follow the same
	 * spelling.
	 */
	public void setPhyadoress(String phyadoress) {
		this.phyadoress = phyadoress;
	}

	public String getAppId() {
		return appId;
	}

	public String getId() {
		return id;
	}

	public String getMissionId() {
		return missionId;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getParentFileName() {
		return parentFileName;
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

	private String phyadoress;

}
