/*
 * Carries attachment download arguments and, through toMap, flattens its two MobileDictionary
 * parameter sets into one plain map. The remaining fields pass through their accessors unchanged.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.HashMap;
import java.util.Map;

public class AttachDownloadArgument {
	private String sql;
	private String pointIds;
	private String fileName;
	private String rootpath;
	private MobileDictionary inputArgument;
	private MobileDictionary sharedArgument;
	private String attachType;
	private Map<String, String> properties;

	/**
	 * Builds a new HashMap: all inputArgument entries are copied first, then each sharedArgument
	 * key is added only if not already there, so input wins on clashes. Example: input {a=1} and
	 * shared {a=2, b=3} give {a=1, b=3}. Either dictionary may be null and is then skipped;
	 * HashMap.putIfAbsent also fills a key whose input value is null. The map is new, but its
	 * values are shared with the dictionaries.
	 */
	public Map toMap() {
		Map map = new HashMap();
		if (inputArgument != null) {
			map.putAll(inputArgument);
		}
		if (sharedArgument != null) {
			for (String key : sharedArgument.getKeySet()) {
				map.putIfAbsent(key, sharedArgument.get(key));
			}
		}
		return map;
	}

	public String getSql() {
		return sql;
	}

	public String getPointIds() {
		return pointIds;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRootpath() {
		return rootpath;
	}

	public MobileDictionary getInputArgument() {
		return inputArgument;
	}

	public MobileDictionary getSharedArgument() {
		return sharedArgument;
	}

	public String getAttachType() {
		return attachType;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setPointIds(String pointIds) {
		this.pointIds = pointIds;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRootpath(String rootpath) {
		this.rootpath = rootpath;
	}

	public void setInputArgument(MobileDictionary inputArgument) {
		this.inputArgument = inputArgument;
	}

	public void setSharedArgument(MobileDictionary sharedArgument) {
		this.sharedArgument = sharedArgument;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
