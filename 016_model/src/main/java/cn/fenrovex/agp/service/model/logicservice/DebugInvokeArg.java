/*
 * Mutable holder for one debug run of a logic service: context, act, service and start node ids,
 * plus the invocation argument. It has no constructor or checks, so every field stays null until
 * its setter is called.
 */
package cn.fenrovex.agp.service.model.logicservice;

import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;

public class DebugInvokeArg {
	
	private String contextId;
	private String actId;
	private String serviceId;
	private String startNodeId;
	/**
	 * Unlike the other fields this one has no access modifier, so code in the same package can
	 * also reach it directly.
	 */
	InvokeLogicArgument invokeArg;
	
	public String getContextId() {
		return contextId;
	}

	public String getActId() {
		return actId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getStartNodeId() {
		return startNodeId;
	}

	public InvokeLogicArgument getInvokeArg() {
		return invokeArg;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	public void setInvokeArg(InvokeLogicArgument invokeArg) {
		this.invokeArg = invokeArg;
	}
	
}
