/*
 * Holds one check item: a type, a unique id and six further id strings, all left null until their
 * setters run.
 */
package cn.fenrovex.agp.service.model.batchcreate;

public class BatchCreateCheckDataItem {
	/**
	 * These fields have no access modifier, so other classes in this package can read or write
	 * them directly without going through the setters.
	 */
	String type;
	String uniqueId;
	String resId;
	String insId;
	String stResId;
	String stId;
	String edResId;
	String edId;
	public String getType() {
		return type;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public String getResId() {
		return resId;
	}
	public String getInsId() {
		return insId;
	}
	public String getStResId() {
		return stResId;
	}
	public String getStId() {
		return stId;
	}
	public String getEdResId() {
		return edResId;
	}
	public String getEdId() {
		return edId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setInsId(String insId) {
		this.insId = insId;
	}
	public void setStResId(String stResId) {
		this.stResId = stResId;
	}
	public void setStId(String stId) {
		this.stId = stId;
	}
	public void setEdResId(String edResId) {
		this.edResId = edResId;
	}
	public void setEdId(String edId) {
		this.edId = edId;
	}
	
}
