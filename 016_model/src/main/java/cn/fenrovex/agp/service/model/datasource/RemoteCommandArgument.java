/*
 * Holds the inputs for a remote command (a SQL id, a database name, a flag for returning all
 * results and two argument dictionaries) and resolves named parameters against those dictionaries.
 * resolveParamerValue checks the input dictionary before the shared one, so an input entry hides a
 * shared entry that has the same key.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class RemoteCommandArgument implements IParamerValueResolver {
	private MobileDictionary inputArgument;
	private MobileDictionary sharedArgument;
	private String sqlId;
	private String dbName;
	private boolean isAllResult;

	public RemoteCommandArgument() {
	}

	@Override
	public boolean resolveParamerValue(String paramerSource, String[] keyChain, RefObject<Object> value) {
		// An empty source name skips both lookups; either dictionary may be null, and a null
		// dictionary is simply passed over.
		if (!StringUtils.isEmpty(paramerSource)){
			if (this.getInputArgument() != null && this.getInputArgument().containsKey(paramerSource)){
				value.argValue = this.getInputArgument().get(paramerSource);
				return true;
			}
			if (this.getSharedArgument() != null && this.getSharedArgument().containsKey(paramerSource)){
				value.argValue = this.getSharedArgument().get(paramerSource);
				return true;
			}
		}
		// Reached on an empty name or a name found in neither dictionary; clearing the out value
		// stops a value left over from an earlier call from reaching the caller.
		value.argValue = null;
		return false;
	}

	public MobileDictionary getInputArgument(){
		return inputArgument;
	}
	public MobileDictionary getSharedArgument(){
		return sharedArgument;
	}
	public String getSqlId(){
		return sqlId;
	}
	public String getDbName(){
		return dbName;
	}
	public boolean isAllResult(){
		return isAllResult;
	}
	public void setInputArgument(MobileDictionary value){
		this.inputArgument=value;
	}
	public void setSharedArgument(MobileDictionary value){
		this.sharedArgument=value;
	}
	public void setSqlId(String value){
		this.sqlId=value;
	}
	public void setDbName(String value){
		this.dbName=value;
	}
	public void setAllResult(boolean value){
		this.isAllResult=value;
	}
}
