/*
 * Holds string settings plus an extArg map, and acts as an IParamerValueResolver whose lookups
 * read only that map; the other fields pass through their accessors unchanged.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.Map;

public class AttachBuildFromDBArgument implements IParamerValueResolver {
	private String resId;
	private String docIds;
	private String fileNames;
	private String dstCatlog;
	private String fileType;
	private String keyField;
	private String nameField;
	private String appId;
	private String sqlId;

	/**
	 * The only source consulted by resolveParamerValue; while it is null, every lookup fails.
	 */
	private Map<String, Object> extArg;

	/**
	 * Sets value and returns true only when extArg is non-null and contains paramerName;
	 * paramerNameRange is ignored. A key present with a null value still counts: with extArg
	 * {x=null}, name x sets value to null and returns true, whereas name y returns false and
	 * leaves value untouched.
	 */
	@Override
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
		if (extArg != null && extArg.containsKey(paramerName)) {
			value.setArgValue(extArg.get(paramerName));
			return true;
		}
		return false;
	}

	public String getResId() {
		return resId;
	}

	public String getDocIds() {
		return docIds;
	}

	public String getFileNames() {
		return fileNames;
	}

	public String getDstCatlog() {
		return dstCatlog;
	}

	public String getFileType() {
		return fileType;
	}

	public String getKeyField() {
		return keyField;
	}

	public String getNameField() {
		return nameField;
	}

	public String getAppId() {
		return appId;
	}

	public String getSqlId() {
		return sqlId;
	}

	public Map<String, Object> getExtArg() {
		return extArg;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setDocIds(String docIds) {
		this.docIds = docIds;
	}

	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}

	public void setDstCatlog(String dstCatlog) {
		this.dstCatlog = dstCatlog;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public void setExtArg(Map<String, Object> extArg) {
		this.extArg = extArg;
	}

}
