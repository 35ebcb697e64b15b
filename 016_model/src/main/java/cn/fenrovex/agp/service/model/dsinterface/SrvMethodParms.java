/*
 * Holds one row of the SRV_METHODPARMS table, which is a parameter of a service method, and builds
 * in-memory lookup structures over that parameter's SrvParmFields for tree building and business
 * data conversion. The column values are plain getters and setters. The transient part is filled
 * by calls to addChild, addRootResField, reAddRootResField and addChildResField. addRootResField
 * writes three structures at once: mapResRootFields (parent key, then resource id, then field
 * list), mapResAndFields (resource id to the same list objects) and pkFields (resource id to key
 * fields). isResRootField, isResNode and getKeyFields only read those maps, and they answer false
 * or null until something has been added.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * 表SRV_METHODPARMS，服务方法接口参数信息表实体对象
 */
public class SrvMethodParms extends StructalEntity  {
	private static final long serialVersionUID = 1L;
	//所属存储视图，包括表SRV_METHODPARMS
	public static final String _OwnerStorageView = "SRV_METHODPARMS";
	public static final String _METHODID  = "METHODID";
	public static final String _PARMORDER  = "PARMORDER";
	private String parmId; // 主键
	private String methodId; // 主键
	private String serviceId; // 主键
	private String parmName; // 主键
	private String parmInfo;
	private Integer parmType; // 输入/输出参数标志
 	private String parmValue; // 默认值
 	private Integer parmOrder;
	private Integer isHead;
	private Integer parmValueType; // 参数类型
  	private Integer notNull;
  	private Integer dimType;
  	private Integer maxLen; // 最大赋值长度
  	private String appId;
  	private Date markDay;
  	private String reMark;
 	private Integer encryptType; // 加密类型
 	private String encode; // 加密文件路径
 	private String decode; // 解密文件路径  
	/**
	 * Persistent list of this parameter's fields. getSrvParmFields creates it on first use, so it
	 * can stay null until that getter runs.
	 */
	private List<SrvParmFields> srvParmFields;
 
	/////////////////////////以下为转换树结构或业务数据所需字段 ,这些字段是非持久字段////////////////////////////// 
	private transient  List<SrvParmFields> childs;//转换树结构时，所需的子
 
	/**
	 * The outer key is the SrvParmFields passed as parent to addRootResField, or this object when
	 * no parent was passed. The inner key is the resource id. addRootResField stores a null id as
	 * "", but reAddRootResField does not.
	 */
	private transient  HashMap<Object,HashMap<String,List<SrvParmFields>>> mapResRootFields; //方法字段中可能有资源，多个顶级资源及其字段放在这个map里 ,键名为资源ID，如果为null或""代表是主资源
	/**
	 * Only addRootResField fills this, and only for fields whose pkFlag is exactly 1. Each set
	 * keeps insertion order and ignores a field already present by equals, so the parts of a
	 * composite key keep the order they were added in.
	 */
	private transient HashMap<String, Set<SrvParmFields>> pkFields;//资源的主键字段,用于业务数据转换时的对比
	/**
	 * Shared index of the lists held in mapResRootFields. When a parent has no list yet for a
	 * resource id, addRootResField takes the list for that id from here, so every parent that adds
	 * under the same id appends to one list. Example: addRootResField(null, a, null) followed by
	 * addRootResField(p, b, "") leaves the single list [a, b] under both this and p.
	 */
	Map<String,List<SrvParmFields>> mapResAndFields=new CaseMap();//在SrvParmFields的getMapResRootFields的map中的值集合
	/**
	 * Maps a parent field to the fields added under it by addChildResField. Duplicates are kept
	 * because items are appended without a check.
	 */
	HashMap<SrvParmFields, List<SrvParmFields>> mapChildResFields;
 
	/**
	 * Never returns null. A null list, including one set through setSrvParmFields(null), is
	 * replaced by a new empty list, and that list is kept.
	 */
	public List<SrvParmFields> getSrvParmFields() {
		if(srvParmFields==null)
			srvParmFields=new ArrayList<SrvParmFields>();
		return srvParmFields;
	}/**
 	 * 添加子,会清空它本身的父字段
 	 * @param child
 	 */
 	public void addChild(SrvParmFields child){
 		// The childs list is created on first use. A child already in the list (by equals) makes
 		// the method return early, so that child's parent link is left as it was.
 		if(childs==null){
 			childs=new ArrayList<SrvParmFields>();
 		}
 		if(childs.indexOf(child)>=0){
 			return;
 		}
 		child.setParetField(null);
 		childs.add(child);
 	}
 	/**
 	 * @param field
 	 * @return
 	 * 是否是资源根字段
 	 */
 	public boolean isResRootField(SrvParmFields field){
 		// Returns false until addRootResField or reAddRootResField has created the map. The test
 		// is by key, so a field that was only ever passed as a child is not a root.
 		if(mapResRootFields==null)
 			return false;
 		return mapResRootFields.containsKey(field);
 	}
 	/**
 	 * Same key test as isResRootField for any object, with an explicit false for null. Passing
 	 * this returns true once a field has been added with a null parent.
 	 */
 	public boolean isResNode(Object node){
 		return node==null||mapResRootFields==null?false:mapResRootFields.containsKey(node);
 	}
 
 	/**
 	 * Returns null for a null id, even though addRootResField files key fields of a null id under
 	 * "", so those are found only by asking with "". Also returns null for an id that has no key
 	 * fields.
 	 */
 	public Set<SrvParmFields> getKeyFields(String resId){
 		//主键可能是多个，要考虑组合键情况
 		return resId==null||pkFields==null?null:pkFields.get(resId);
 	}
 	/**
 	 * 添加子资源绑定字段，在该字段下存在多个子资源
 	 * @param parent
 	 * @param child
 	 */
 	public void addChildResField(SrvParmFields parent,SrvParmFields child,String resId){
 		// Does nothing when parent is null. Otherwise the map and the parent's list are created on
 		// demand, and child is appended.
 		if(parent!=null){
 			if(mapChildResFields==null){
 				mapChildResFields=new HashMap<SrvParmFields, List<SrvParmFields>>();
 			}
 			List<SrvParmFields> items= mapChildResFields.get(parent);
 			if(items==null){
 				items=new ArrayList<SrvParmFields>();
 				mapChildResFields.put(parent, items);
 			}
 			items.add(child);
 	 	}
 	}
 	/**
 	 * @param parentField  父字段，作为资源根字段MAP的键
 	 * @param childs 子字段
 	 * @param resId 资源ID
 	 */
 	public void reAddRootResField(SrvParmFields parentField,List<SrvParmFields> childs,String resId){
 		// Unlike addRootResField, this stores the given list as it is, replacing any list already
 		// held for resId under parentField. It leaves mapResAndFields, pkFields and the parent's
 		// hasAddChild flag unchanged, and a null parentField becomes a null key rather than this.
 		if(mapResRootFields==null){
 			mapResRootFields=new HashMap<Object, HashMap<String,List<SrvParmFields>>>();
 		} 
 		HashMap<String,List<SrvParmFields>> resFields= mapResRootFields.get(parentField);
 		if(resFields==null){
 			resFields=new HashMap<String,List<SrvParmFields>>();
 			mapResRootFields.put(parentField, resFields);
 		}
 		resFields.put(resId, childs); 
 	}
 	/**
 	 * @param parentField  父字段，作为资源根字段MAP的键，如果parentField为空则以自身作为键
 	 * @param childField 子字段
 	 * @param resId 资源ID
 	 */
 	public void addRootResField(SrvParmFields parentField, SrvParmFields childField,String resId){
 		// A null parent files the child under this parameter object itself, which isResNode(this)
 		// then reports as a resource node.
 		Object parent=parentField==null?this:parentField;
 		if(parentField!=null)
 			parentField.setHasAddChild(true); 	
 		if(mapResRootFields==null){
 			mapResRootFields=new HashMap<Object, HashMap<String,List<SrvParmFields>>>();
 		}
 		
 		if(mapResRootFields==null){
 			mapResRootFields=new HashMap<Object, HashMap<String,List<SrvParmFields>>>();
 		}
 		HashMap<String,List<SrvParmFields>> resFields= mapResRootFields.get(parent);
 		if(resFields==null){
 			resFields=new HashMap<String,List<SrvParmFields>>();
 			mapResRootFields.put(parent, resFields);
 		}
 		// Turns a null id into "", so that null and "" share one list and one key-field set.
 		if(resId==null)
 			resId="";
 		List<SrvParmFields> items= resFields.get(resId);
 		if(items==null){
 			// When this parent has no list yet for the id, an existing list from mapResAndFields
 			// is reused and put into this parent's inner map too.
 			items= mapResAndFields.get(resId);
 			if(items==null){
	 			items=new ArrayList<SrvParmFields>();
	 			mapResAndFields.put(resId,items);
 			}
 			resFields.put(resId, items);
 		}
 		// The child is appended without a duplicate check, so adding the same field twice lists it
 		// twice.
 		items.add(childField);
 		// pkFlag is an Integer, so the null test comes first to avoid unboxing a null. Only the
 		// value 1 marks a key field.
 		if(childField.getPkFlag()!=null&&childField.getPkFlag()==1){
 			if(pkFields==null){
 				pkFields=new HashMap<String,Set<SrvParmFields>>();
 			}
 			Set<SrvParmFields> afds= pkFields.get(resId);
 			if(afds==null){
 				afds=new LinkedHashSet<SrvParmFields>();
 				pkFields.put(resId, afds);
 			}
 			afds.add(childField);
 		}
 	}
  
	/**
	 * 主键
	 */
	public String getParmId() {
		return this.parmId;
	}
	/**
	 * 主键
	 */
	public String getMethodId() {
		return this.methodId;
	}
	/**
	 * 主键
	 */
	public String getServiceId() {
		return this.serviceId;
	}
	/**
	 * 主键
	 */
	public String getParmName() {
		return this.parmName;
	}
	public String getParmInfo() {
		return this.parmInfo;
	}
	/**
	 * 输入/输出参数标志
	 */
	public Integer getParmType() {
		return this.parmType;
	}
	/**
	 * 默认值
	 */
	public String getParmValue() {
		return this.parmValue;
	}
	public Integer getParmOrder() {
		return this.parmOrder;
	}
	public Integer getIsHead() {
		return this.isHead;
	}
	/**
	 * 参数类型
	 */
	public Integer getParmValueType() {
		return this.parmValueType;
	}
	public Integer getNotNull() {
		return this.notNull;
	}
	public Integer getDimType() {
		return this.dimType;
	}
	/**
	 * 最大赋值长度
	 */
	public Integer getMaxLen() {
		return this.maxLen;
	}
	public String getAppId() {
		return this.appId;
	}
	public Date getMarkDay() {
		return this.markDay;
	}
	public String getReMark() {
		return this.reMark;
	}
	/**
	 * 加密类型
	 */
	public Integer getEncryptType() {
		return this.encryptType;
	}
	/**
	 * 加密文件路径
	 */
	public String getEncode() {
		return this.encode;
	}
	/**
	 * 解密文件路径
	 */
	public String getDecode() {
		return this.decode;
	}
 
 	/*
	 * 以下为set方法
 	 */
	/**
	 * 主键
	 */
	public void setParmId(String value) {
		this.parmId=value;
	}
	/**
	 * 主键
	 */
	public void setMethodId(String value) {
		this.methodId=value;
	}
	/**
	 * 主键
	 */
	public void setServiceId(String value) {
		this.serviceId=value;
	}
	/**
	 * 主键
	 */
	public void setParmName(String value) {
		this.parmName=value;
	}
	public void setParmInfo(String value) {
		this.parmInfo=value;
	}
	/**
	 * 输入/输出参数标志
	 */
	public void setParmType(Integer value) {
		this.parmType=value;
	}
	/**
	 * 默认值
	 */
	public void setParmValue(String value) {
		this.parmValue=value;
	}
	public void setParmOrder(Integer value) {
		this.parmOrder=value;
	}
	public void setIsHead(Integer value) {
		this.isHead=value;
	}
	/**
	 * 参数类型
	 */
	public void setParmValueType(Integer value) {
		this.parmValueType=value;
	}
	public void setNotNull(Integer value) {
		this.notNull=value;
	}
	public void setDimType(Integer value) {
		this.dimType=value;
	}
	/**
	 * 最大赋值长度
	 */
	public void setMaxLen(Integer value) {
		this.maxLen=value;
	}
	public void setAppId(String value) {
		this.appId=value;
	}
	public void setMarkDay(Date value) {
		this.markDay=value;
	}
	public void setReMark(String value) {
		this.reMark=value;
	}
	/**
	 * 加密类型
	 */
	public void setEncryptType(Integer value) {
		this.encryptType=value;
	}
	/**
	 * 加密文件路径
	 */
	public void setEncode(String value) {
		this.encode=value;
	}
	/**
	 * 解密文件路径
	 */
	public void setDecode(String value) {
		this.decode=value;
	} 
	public void setSrvParmFields(List<SrvParmFields> srvParmFields) {
		this.srvParmFields = srvParmFields;
	}

	/**
	 * Null until addChild or setChilds has run.
	 */
	public List<SrvParmFields> getChilds() {
		return childs;
	}

	public void setChilds(List<SrvParmFields> childs) {
		this.childs = childs;
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers show up in isResRootField and
	 * isResNode.
	 */
	public HashMap<Object, HashMap<String,List<SrvParmFields>>> getMapResRootFields() {
		return mapResRootFields;
	}

	public void setMapResRootFields(HashMap<Object, HashMap<String,List<SrvParmFields>>> mapResRootFields) {
		this.mapResRootFields = mapResRootFields;
	}

	public HashMap<String, Set<SrvParmFields>> getPkFields() {
		return pkFields;
	}

	public void setPkFields(HashMap<String, Set<SrvParmFields>> pkFields) {
		this.pkFields = pkFields;
	}

	public Map<String, List<SrvParmFields>> getMapResAndFields() {
		return mapResAndFields;
	}

	/**
	 * Replacing this map breaks the sharing that addRootResField relies on. Lists already in
	 * mapResRootFields keep their items, but later additions for an id start from whatever the new
	 * map holds.
	 */
	public void setMapResAndFields(Map<String, List<SrvParmFields>> mapResAndFields) {
		this.mapResAndFields = mapResAndFields;
	}

	public HashMap<SrvParmFields, List<SrvParmFields>> getMapChildResFields() {
		return mapChildResFields;
	}

	public void setMapChildResFields(HashMap<SrvParmFields, List<SrvParmFields>> mapChildResFields) {
		this.mapChildResFields = mapChildResFields;
	}
	
}
