/*
 * Reports an operation outcome as a status code and an optional error message, starting in the ok
 * state with status 1.
 */
package cn.fenrovex.agp.service.model.sys;

import com.alibaba.fastjson.JSON;

public class CommonOperationResult {
	private static final Integer Operation_Status_Ok=1;
	private static final Integer Operation_Status_Error=2;
	
	private int status=Operation_Status_Ok;
	private String errorMessage;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * Forces status to 2; the two-argument form takes any status, and setStatus alone leaves an
	 * earlier message in place.
	 */
	public void setError(String errorMessage) {
		this.status = Operation_Status_Error;
		this.errorMessage = errorMessage;
	}
	public void setError(int status,String errorMessage) {
		this.status = status;
		this.errorMessage = errorMessage;
	}
	public String Display() {
		return JSON.toJSONString(this);
	}

}
