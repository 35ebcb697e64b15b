/*
 * Carries the inputs of one data operation: an operator id, a resource dictionary and its resource
 * id, the caller's argument, and a key with an entity or an entity list. It is also a HashMap, so
 * extra named values can travel with it. Parameter values are resolved by handing them to the
 * argument when that argument can resolve them. When the argument is a DataSourceSaveArg, the
 * verify and after call parameters are read from it.
 */
package cn.fenrovex.agp.repository.core;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperatorArg extends HashMap<String,Object> implements IParamerValueResolver
{
	/**
	 * Needed because HashMap is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	String operatorId;
	String resId;
	IResDataDict dict;
	Object keyId;
	Object entity;
	Object existEntity;
	List entities;
	Object argument;
    public OperatorArg(String operatorId,IResDataDict resDict,Object argument)
    {
        this.operatorId = operatorId;
        // The resource id is copied once from the dictionary, or null without one; a later setDict
        // call leaves it unchanged.
        this.resId=resDict==null?null:resDict.getResId();
        this.dict=resDict;
        this.argument = argument;
        // A DataSourceSaveArg with a non-blank policy group name overrides the given operator id,
        // so that name is what getOperatorId returns.
        if(argument!=null && argument instanceof DataSourceSaveArg && !StringUtils.isBlank(((DataSourceSaveArg)argument).getPolicyGroupName()))
        {
        	this.operatorId=((DataSourceSaveArg)argument).getPolicyGroupName();
        }
    }
    
    public OperatorArg(String operatorId,IResDataDict resDict, Object argument, List entities)
    {
        this.operatorId = operatorId;
        this.resId=resDict==null?null:resDict.getResId();
        this.dict=resDict;
        this.argument = argument;
        this.entities = entities;
        if(argument!=null && argument instanceof DataSourceSaveArg && !StringUtils.isBlank(((DataSourceSaveArg)argument).getPolicyGroupName()))
        {
        	this.operatorId=((DataSourceSaveArg)argument).getPolicyGroupName();
        }
    }

    /**
     * Same resource id and operator id rules as the other constructors, here for a single keyed
     * entity.
     */
    public OperatorArg(String operatorId,IResDataDict resDict, Object argument,Object keyId,Object entity)
    {
        this.operatorId = operatorId;
        this.resId=resDict==null?null:resDict.getResId();
        this.dict=resDict;
        this.keyId = keyId;
        this.entity = entity;
        this.argument=argument;
        if(argument!=null && argument instanceof DataSourceSaveArg && !StringUtils.isBlank(((DataSourceSaveArg)argument).getPolicyGroupName()))
        {
        	this.operatorId=((DataSourceSaveArg)argument).getPolicyGroupName();
        }
    }    
    
    
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
    	// Returns false, meaning not resolved, when the argument is null or cannot resolve
    	// parameters.
    	if(argument instanceof IParamerValueResolver)
    		return ((IParamerValueResolver)argument).resolveParamerValue(paramerName, paramerNameRange, value);
    	else
    		return false;
    }


    public Map getVerifyCallPara()
    {
    	// Null unless the argument is a DataSourceSaveArg; the same holds for getAfterCallPara.
    	if(argument instanceof DataSourceSaveArg)
    	{
    		return ((DataSourceSaveArg)argument).getVerifyCallArg();
    	}
    	else
    		return null;
    }

    public Map getAfterCallPara()
    {
    	if(argument instanceof DataSourceSaveArg)
    	{
    		return ((DataSourceSaveArg)argument).getAfterCallArg();
    	}
    	else
    		return null;
    }
    
    
	public String getOperatorId() {
		return operatorId;
	}

	public String getResId() {
		return resId;
	}

	public IResDataDict getDict() {
		return dict;
	}


	public Object getKeyId() {
		return keyId;
	}

	public Object getEntity() {
		return entity;
	}

	/**
	 * No constructor sets existEntity, so it stays null until setExistEntity is called.
	 */
	public Object getExistEntity() {
		return existEntity;
	}

	public List getEntities() {
		return entities;
	}

	public Object getArgument() {
		return argument;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setDict(IResDataDict dict) {
		this.dict = dict;
	}

	public void setKeyId(Object keyId) {
		this.keyId = keyId;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	public void setExistEntity(Object existEntity) {
		this.existEntity = existEntity;
	}

	public void setEntities(List entities) {
		this.entities = entities;
	}

	public void setArgument(Object argument) {
		this.argument = argument;
	}
}
