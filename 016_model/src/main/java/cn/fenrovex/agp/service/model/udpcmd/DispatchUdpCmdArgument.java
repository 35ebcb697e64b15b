/*
 * Carries a command to dispatch: the command, a child command, a client id, an input and a sync
 * flag. It implements Serializable, so Java serialization of it succeeds only when every Object
 * field holds a serializable value.
 */
package cn.fenrovex.agp.service.model.udpcmd;

import java.io.Serializable;

public class DispatchUdpCmdArgument implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A public field, so callers can bypass isSync() and setSync() and write it directly.
	 */
	public boolean isSync;
	private Object cmd;
	private Object childCmd;
	private Object clientId;
	private Object input;
	
	
	
	//GET SET
	public boolean isSync() {
		return isSync;
	}
	public Object getCmd() {
		return cmd;
	}
	public Object getChildCmd() {
		return childCmd;
	}
	public Object getClientId() {
		return clientId;
	}
	public Object getInput() {
		return input;
	}
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}
	public void setCmd(Object cmd) {
		this.cmd = cmd;
	}
	public void setChildCmd(Object childCmd) {
		this.childCmd = childCmd;
	}
	public void setClientId(Object clientId) {
		this.clientId = clientId;
	}
	public void setInput(Object input) {
		this.input = input;
	}
	
	
	
}
