/*
 * Holds one row of the SRV_PARMFIELDS table, which is a field inside a method parameter, plus
 * transient links used when the fields are arranged as a tree or matched against resource data.
 * The column values are plain getters and setters. addChild links two fields in both directions:
 * it sets the child's paretField and adds the child to this field's childs list.
 * SrvMethodParms.addChild adds a field to a parameter and clears that same paretField. The
 * transient flags and links such as isResField, realResId, ownerParms and relatedDictField are
 * only stored and returned here; callers set them through their setters.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.datasource.ResDictField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 表SRV_PARMFIELDS，方法参数字段实体对象
 */
public class SrvParmFields extends StructalEntity  {
	private static final long serialVersionUID = 1L;
	//所属存储视图，包括表SRV_PARMFIELDS
	public static final String _OwnerStorageView = "SRV_PARMFIELDS";
	public static final String _PARMID  = "PARMID";
	public static final String _FIELDORDER  = "FIELDORDER";
	private String paraFieldId; // 主键
	private String parmId;
	private String methodId;
	private String serviceId;
	private String resColId;
	private Integer fieldOrder;
	private String fieldName;
	private String dispName;
	private Integer fieldValueType;
	private String pparaFieldId;
	private Integer isProp;
	private Integer funMode;
	private Integer isNullNotSend;
	private Integer isLoop;
	private Integer notNull;
	private String appId;
	private Date markDay;
	private String reMark;
	private String defaultValue; //默认值
	private String bindResId;
	private String bindSubResId;
	/**
	 * SrvMethodParms.addRootResField reads this and files the field in pkFields only when the
	 * value equals 1. Null or any other value counts as not a key.
	 */
	private Integer pkFlag;
  
	///////////////////////////以下为转换树结构或业务数据所需字段 ,这些字段是非持久字段////////////////////////////// 
	private  transient SrvParmFields paretField;//转换树结构时，所需的父
	/**
	 * Null until the first addChild or setChilds call.
	 */
	private  transient  List<SrvParmFields> childs;//转换树结构时，所需的子
	private  transient boolean isResField;//是否资源字段
	private  transient boolean isChildResField;//是否资源子字段,存在多个子的可能性
	private  transient boolean isDynamicChildRes;//是否是有动态子资源字段
	/**
	 * SrvMethodParms.addRootResField sets this to true whenever this field is passed as the
	 * parent. Nothing in these two classes sets it back to false.
	 */
	private transient  boolean hasAddChild;
	private transient String realResId;//如过是根字段，则是自己关联的资源，如果不是则是父字段关联的资源，如果无依赖或无父字段则为null或*
	/**
	 * Only a stored reference. Nothing here fills it from SrvMethodParms, so it stays null unless
	 * a caller uses setOwnerParms.
	 */
	private transient SrvMethodParms ownerParms;
	private transient ResDictField relatedDictField;
	/**
	 * 添加子,并设置子的父。可能会覆盖子的父
	 * @param child
	 */
	public void addChild(SrvParmFields child){
		// The list is created on first use. A child already present by equals makes the method
		// return before its parent is touched, so re-adding a child never changes its paretField.
		if(childs==null){
			childs=new ArrayList<SrvParmFields>();
		}
		if(childs.indexOf(child)>=0){
			return;
		}
		// This writes the child's field directly rather than through setParetField. A child moved
		// here from another parent still sits in that parent's list.
		child.paretField=this;
 		childs.add(child);
	} 
	public String getParaFieldId() {
		return this.paraFieldId;
	}
	public String getParmId() {
		return this.parmId;
	}
	public String getMethodId() {
		return this.methodId;
	}
	public String getServiceId() {
		return this.serviceId;
	}
	public String getResColId() {
		return this.resColId;
	}
	public Integer getFieldOrder() {
		return this.fieldOrder;
	}
	/**
	 * 属性名为资源字段名
	 */
	public String getFieldName() {
		return this.fieldName;
	}
	/**
	 * 属性为资源显示名称
	 */
	public String getDispName() {
		return this.dispName;
	}
	/**
	 * 0：非资源字段，1：基础资源字段，2：子资源字段，3：动态子资源字段，4：简单数据类型，5：复杂数据类型，6：数组，7：树
	 */
	public Integer getFieldValueType() {
		return this.fieldValueType;
	}
	public String getPparaFieldId() {
		return this.pparaFieldId;
	}
	/**
	 * 是否为共享属性
	 */
	public Integer getIsProp() {
		return this.isProp;
	}
	/**
	 * 如果是字符串类型，则会有解密处理方式，包括加密、解密、默认
	 */
	public Integer getFunMode() {
		return this.funMode;
	}
	/**
	 * 0：不传（默认），1：传
	 */
	public Integer getIsNullNotSend() {
		return this.isNullNotSend;
	}
	/**
	 * 0：不为多个，1：多个，适用于数组
	 */
	public Integer getIsLoop() {
		return this.isLoop;
	}
	public Integer getNotNull() {
		return this.notNull;
	}
	/**
	 * 应用ID
	 */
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
	 * 默认值
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}
	/**
	 * 绑定资源ID
	 */
	public String getBindResId() {
		return this.bindResId;
	}
	/**
	 * 如果存在多个子资源时的子资源名称
	 */
	public String getBindSubResId() {
		return this.bindSubResId;
	}
	/**
	 * 是否为主键字段
	 */
	public Integer getPkFlag() {
		return this.pkFlag;
	}
	
	public SrvParmFields getParetField() {
		return paretField;
	}
 	public List<SrvParmFields> getChilds() {
		return childs;
	}
	public boolean isResField() {
		return isResField;
	}
	public boolean isChildResField() {
		return isChildResField;
	}

	public boolean isHasAddChild() {
		return hasAddChild;
	}
	public boolean isDynamicChildRes() {
		return isDynamicChildRes;
	}
	public String getRealResId() {
		return realResId;
	}
	public SrvMethodParms getOwnerParms() {
		return ownerParms;
	}
	public ResDictField getRelatedDictField() {
		return relatedDictField;
	}
 
	/*
	 * 以下为set方法
 	 */
	public void setParaFieldId(String value) {
		this.paraFieldId=value;
	}
	public void setParmId(String value) {
		this.parmId=value;
	}
	public void setMethodId(String value) {
		this.methodId=value;
	}
	public void setServiceId(String value) {
		this.serviceId=value;
	}
	public void setResColId(String value) {
		this.resColId=value;
	}
	public void setFieldOrder(Integer value) {
		this.fieldOrder=value;
	}
	/**
	 * 属性名为资源字段名
	 */
	public void setFieldName(String value) {
		this.fieldName=value;
	}
	/**
	 * 属性为资源显示名称
	 */
	public void setDispName(String value) {
		this.dispName=value;
	}
	/**
	 * 0：非资源字段，1：基础资源字段，2：子资源字段，3：动态子资源字段，4：简单数据类型，5：复杂数据类型，6：数组，7：树
	 */
	public void setFieldValueType(Integer value) {
		this.fieldValueType=value;
	}
	public void setPparaFieldId(String value) {
		this.pparaFieldId=value;
	}
	/**
	 * 是否为共享属性
	 */
	public void setIsProp(Integer value) {
		this.isProp=value;
	}
	/**
	 * 如果是字符串类型，则会有解密处理方式，包括加密、解密、默认
	 */
	public void setFunMode(Integer value) {
		this.funMode=value;
	}
	/**
	 * 0：不传（默认），1：传
	 */
	public void setIsNullNotSend(Integer value) {
		this.isNullNotSend=value;
	}
	/**
	 * 0：不为多个，1：多个，适用于数组
	 */
	public void setIsLoop(Integer value) {
		this.isLoop=value;
	}
	public void setNotNull(Integer value) {
		this.notNull=value;
	}
	/**
	 * 应用ID
	 */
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
	 * 默认值
	 */
	public void setDefaultValue(String value) {
		this.defaultValue=value;
	}
	/**
	 * 绑定资源ID
	 */
	public void setBindResId(String value) {
		this.bindResId=value;
	}
	/**
	 * 如果存在多个子资源时的子资源名称
	 */
	public void setBindSubResId(String value) {
		this.bindSubResId=value;
	}
	/**
	 * 是否为主键字段
	 */
	public void setPkFlag(Integer value) {
		this.pkFlag=value;
	}
	
	/**
	 * Changes only this link; neither the old nor the new parent's childs list is updated. Use
	 * addChild to keep both sides in step.
	 */
	public void setParetField(SrvParmFields paretField) {
		this.paretField = paretField;
	}
 	/**
 	 * Replaces the list as given and does not set paretField on its items, unlike addChild.
 	 */
 	public void setChilds(List<SrvParmFields> childs) {
		this.childs = childs;
	}
	public void setResField(boolean isResField) {
		this.isResField = isResField;
	}

	public void setChildResField(boolean isChildResField) {
		this.isChildResField = isChildResField;
	}

	public void setDynamicChildRes(boolean isDynamicChildRes) {
		this.isDynamicChildRes = isDynamicChildRes;
	}

	public void setHasAddChild(boolean hasAddChild) {
		this.hasAddChild = hasAddChild;
	}
	public void setRealResId(String realResId) {
		this.realResId = realResId;
	}
	public void setOwnerParms(SrvMethodParms ownerParms) {
		this.ownerParms = ownerParms;
	}
	public void setRelatedDictField(ResDictField relatedDictField) {
		this.relatedDictField = relatedDictField;
	} 
}
