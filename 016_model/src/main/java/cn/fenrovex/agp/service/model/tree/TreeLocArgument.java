/*
 * Carries the inputs for locating a node in a tree and resolves named parameters for queries.
 * resolveParamerValue looks in shareData first and then in inputData. passValues holds one map per
 * node code, and each map can store a key under "PAM_RESINSID".
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.CaseMap;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeLocArgument implements IParamerValueResolver {
	private String viewid;
	private String treeid;
	private String resid;
	private String insid;
	private MobileDictionary inputData;
	private MobileDictionary shareData;
	List<String> selectFields;
	Map<String, Map<String, Object>> passValues = new CaseMap();
	/**
	 * Returns a new builder of the select fields joined by commas when any are set; otherwise it
	 * returns the builder passed in, unchanged.
	 */
	public StringBuilder getFieldSql(StringBuilder fieldSql){
		if(this.selectFields != null && !this.selectFields.isEmpty())
			fieldSql = new StringBuilder(StringUtils.join(",", this.selectFields));		
		return fieldSql;		
	}
	
	@Override
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
		// A blank name, or any non-empty name range, is rejected; reassigning the local value
		// leaves the caller's RefObject as it was.
		if(StringUtils.isBlank(paramerName) || (paramerNameRange != null && paramerNameRange.length > 0 )){
			value = null;
			return false;
		}
		
		// shareData wins: when both maps hold the name, the shareData value is returned.
		if(this.shareData != null && this.shareData.containsKey(paramerName)){
			value.argValue = this.shareData.get(paramerName);
			return true;
		}	

		if(this.inputData != null && this.inputData.containsKey(paramerName)){
			value.argValue = this.inputData.get(paramerName);
			return true;
		}

		value = null;
		return false;
	}

	/**
	 * Returns null when the node code has no map or the map has no "PAM_RESINSID" entry.
	 */
	public String getPassKey(String nodeCode){
		if(passValues.containsKey(nodeCode) && passValues.get(nodeCode).containsKey("PAM_RESINSID"))
			return Convert.toString(passValues.get(nodeCode).get("PAM_RESINSID"));
		else
			return null;
	}
	
	/**
	 * Creates and stores an empty map on first access, so the caller always gets a live map it can
	 * add to.
	 */
	public Map<String, Object> getPassValues(String nodeCode){
		if(!passValues.containsKey(nodeCode))
			passValues.put(nodeCode, new HashMap<String,Object>());
		return passValues.get(nodeCode);
	}
	
	public void setPassValue(String nodeCode, Object val, String field){
		if(!passValues.containsKey(nodeCode))
			passValues.put(nodeCode, new HashMap<String,Object>());
		passValues.get(nodeCode).put(field, val);
	}
	/**
	 * A null val is stored as an empty string, so an empty key set this way differs from a missing
	 * key, which reads back as null.
	 */
	public void setPassKey(String nodeCode, Object val){
		val = val == null? "" : val;
		setPassValue(nodeCode, val, "PAM_RESINSID");
	}

	//GET SET





	public String getViewid() {
		return viewid;
	}

	public String getTreeid() {
		return treeid;
	}

	public String getResid() {
		return resid;
	}

	public String getInsid() {
		return insid;
	}

	public MobileDictionary getInputData() {
		return inputData;
	}

	public MobileDictionary getShareData() {
		return shareData;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public Map<String, Map<String, Object>> getPassValues() {
		return passValues;
	}

	public void setViewid(String viewid) {
		this.viewid = viewid;
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public void setInsid(String insid) {
		this.insid = insid;
	}

	public void setInputData(MobileDictionary inputData) {
		this.inputData = inputData;
	}

	public void setShareData(MobileDictionary shareData) {
		this.shareData = shareData;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public void setPassValues(Map<String, Map<String, Object>> passValues) {
		this.passValues = passValues;
	}
	
	
}
