/*
 * Pairs one data-source load argument with how its result is placed into a template: a file key, a
 * single-record flag, a directory-name flag, a type map per data source and loaded data per
 * result. Both maps start empty, so callers can fill them through the getters without first
 * calling a setter.
 */
package cn.fenrovex.agp.service.model.file;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;

import java.util.HashMap;
import java.util.Map;

public class TemplateFileRenderDSArg {
	DataSourceLoadArg dsarg;
	String fileKey;
	/**
	 * The setter for this field is named setSingle, and the getter isSingle.
	 */
	boolean isSingle;
	boolean needDirName;
	/**
	 * The getters return these live maps, so entries added through them land here. A setter call
	 * replaces the map and accepts null.
	 */
	private Map<String, Integer> dataSourceDsType = new HashMap<>();
	/**
	 * HashMap lookups by SelectListResult key depend on that class's equals and hashCode.
	 */
	private Map<SelectListResult, MobileDictionary> data = new HashMap<SelectListResult, MobileDictionary>();

	public DataSourceLoadArg getDsarg() {
		return dsarg;
	}

	public String getFileKey() {
		return fileKey;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public boolean isNeedDirName() {
		return needDirName;
	}

	public Map<String, Integer> getDataSourceDsType() {
		return dataSourceDsType;
	}

	public Map<SelectListResult, MobileDictionary> getData() {
		return data;
	}

	public void setDsarg(DataSourceLoadArg dsarg) {
		this.dsarg = dsarg;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void setNeedDirName(boolean needDirName) {
		this.needDirName = needDirName;
	}

	public void setDataSourceDsType(Map<String, Integer> dataSourceDsType) {
		this.dataSourceDsType = dataSourceDsType;
	}

	public void setData(Map<SelectListResult, MobileDictionary> data) {
		this.data = data;
	}

	

}
