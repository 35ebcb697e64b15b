/*
 * Carries the inputs of a function load as seven nullable strings, with no checks or defaults.
 * BatchCreateSaveOptRouterInfo extends it and adds fields of its own.
 */
package cn.fenrovex.agp.service.model.batchcreate;

public class BatchCreateFunLoadArg {
	private String actInsId;
	private String funType;
	private String resId;
	private String insId;
	private String supTypeField;
	private String supIdField;
	/**
	 * BatchCreateSaveOptRouterInfo overrides getMapId and setMapId to use its own field. On
	 * instances of that subclass this field is never set through those accessors and stays null.
	 */
	private String mapId;
	public String getActInsId() {
		return actInsId;
	}
	public String getFunType() {
		return funType;
	}
	public String getResId() {
		return resId;
	}
	public String getInsId() {
		return insId;
	}
	public String getSupTypeField() {
		return supTypeField;
	}
	public String getSupIdField() {
		return supIdField;
	}
	public String getMapId() {
		return mapId;
	}
	public void setActInsId(String actInsId) {
		this.actInsId = actInsId;
	}
	public void setFunType(String funType) {
		this.funType = funType;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setInsId(String insId) {
		this.insId = insId;
	}
	public void setSupTypeField(String supTypeField) {
		this.supTypeField = supTypeField;
	}
	public void setSupIdField(String supIdField) {
		this.supIdField = supIdField;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	
	
}
