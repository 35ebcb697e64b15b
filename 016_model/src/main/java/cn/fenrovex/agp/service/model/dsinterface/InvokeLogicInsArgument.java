/*
 * Pairs a logic instance id with a map of parameter values keyed by name, both strings; params
 * stays null until setParams is called.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import java.util.Map;

public class InvokeLogicInsArgument {
	/**
	 * 业务逻辑实例ID
	 */
	private String logicInsId;

	/**
	 * 参数取定值
	 */
	private Map<String, String> params;

	public String getLogicInsId() {
		return this.logicInsId;
	}

	public Map<String, String> getParams() {
		return this.params;
	}

	public void setLogicInsId(String logicInsId) {
		this.logicInsId = logicInsId;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
