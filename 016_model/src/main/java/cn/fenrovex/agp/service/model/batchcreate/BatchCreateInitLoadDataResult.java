/*
 * Carries the outcome of an initial data load: success, message, two string-keyed work-data maps
 * and a list of field maps.
 */
package cn.fenrovex.agp.service.model.batchcreate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchCreateInitLoadDataResult {
	private boolean succeed;
	private String message;
	private Map<String, Object> supportWorkData;
	private Map<String, Object> deviceWorkData;
	private List<Map<String, Object>> preFields;
	/**
	 * Only preFields is initialised, to an empty ArrayList, so getPreFields returns a non-null
	 * list unless setPreFields(null) is called. The two work-data maps stay null until set.
	 */
	public BatchCreateInitLoadDataResult() {
		preFields = new ArrayList<>();
	}
	public boolean isSucceed() {
		return succeed;
	}
	public String getMessage() {
		return message;
	}
	public Map<String, Object> getSupportWorkData() {
		return supportWorkData;
	}
	public Map<String, Object> getDeviceWorkData() {
		return deviceWorkData;
	}
	public List<Map<String, Object>> getPreFields() {
		return preFields;
	}
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setSupportWorkData(Map<String, Object> supportWorkData) {
		this.supportWorkData = supportWorkData;
	}
	public void setDeviceWorkData(Map<String, Object> deviceWorkData) {
		this.deviceWorkData = deviceWorkData;
	}
	/**
	 * Replaces the stored list. A list obtained earlier from getPreFields is then no longer the
	 * one this object holds.
	 */
	public void setPreFields(List<Map<String, Object>> preFields) {
		this.preFields = preFields;
	}
}
