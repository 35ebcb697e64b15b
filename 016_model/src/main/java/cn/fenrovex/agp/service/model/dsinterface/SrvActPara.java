/*
 * Models one parameter of a service activity: name, label, type, order, value type as text,
 * length, required and dimension flags as Integers, a default value and a bound resource id. Its
 * fields are described by a transient list of SrvActParaField, which Java serialization drops, so
 * it reads back null. Every member is a plain getter or setter with no checks.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;
import java.util.List;

/**
 * 功能：服务活动参数管理。
 */

public class SrvActPara extends StructalEntity {

	/**
	 * Kept at 1, so the serialization id does not change when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 标志主键 ：参数id；
	 */
	private String paraId;
	/**
	 * 参数名
	 */
	private String paraName;
	/**
	 * 参数显示名称
	 */
	private String paraLabel;
	/**
	 * 参数类型
	 */
	private Integer paraType;
	/**
	 * 参数顺序
	 */
	private Integer paraOrder;
	/**
	 * 数据类型
	 */
	private String valueType;
	/**
	 * 值长度
	 */
	private Integer valueLen;
	/**
	 * 是否不能为空
	 */
	private Integer notNull;
	/**
	 * 是否参数数据
	 */
	private Integer isDim;
	/**
	 * 默认值
	 */
	private String dvalue;
	/**
	 * 绑定的资源Id
	 */
	private String bindresid;
	/**
	 * 服务活动ID
	 */
	private String actId;
	/**
	 * 应用ID
	 */
	private String appId;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 标志日期
	 */
	private Date markday;
	/**
	 * 参数字段集合
	 */
	private transient List<SrvActParaField> paraFields;

	/**
	 * 获取参数id
	 *
	 */
	public String getParaId() {
		return this.paraId;
	}

	/**
	 * 获取参数名
	 *
	 */
	public String getParaName() {
		return this.paraName;
	}

	/**
	 * 获取参数显示名称
	 *
	 */
	public String getParaLabel() {
		return this.paraLabel;
	}

	/**
	 * 获取参数类型
	 *
	 */
	public Integer getParaType() {
		// paraType is a boxed Integer; it is null until set, and this class gives its values no
		// meaning.
		return this.paraType;
	}

	/**
	 * 获取参数顺序
	 *
	 */
	public Integer getParaOrder() {
		// paraOrder can be null, so any sort by it must place unset parameters explicitly.
		return this.paraOrder;
	}

	/**
	 * 获取数据类型
	 *
	 */
	public String getValueType() {
		// Unlike paraType, the value type is held as a String; no conversion or range check is
		// done here.
		return this.valueType;
	}

	/**
	 * 获取值长度
	 *
	 */
	public Integer getValueLen() {
		return this.valueLen;
	}

	/**
	 * 获取是否不能为空
	 *
	 */
	public Integer getNotNull() {
		// notNull is stored as an Integer flag and not enforced by this class; setDvalue accepts
		// null or empty text regardless.
		return this.notNull;
	}

	/**
	 * 获取是否参数数据
	 *
	 */
	public Integer getIsDim() {
		return this.isDim;
	}

	/**
	 * 获取默认值
	 *
	 */
	public String getDvalue() {
		// The default value is kept as raw text with no conversion to the value type.
		return this.dvalue;
	}

	/**
	 * 获取绑定的资源Id
	 *
	 */
	public String getBindresid() {
		return this.bindresid;
	}

	/**
	 * 获取服务活动ID
	 *
	 */
	public String getActId() {
		return this.actId;
	}

	/**
	 * 获取应用ID
	 *
	 */
	public String getAppId() {
		return this.appId;
	}

	/**
	 * 获取备注
	 *
	 */
	public String getRemark() {
		return this.remark;
	}

	/**
	 * 获取标志日期
	 *
	 */
	public Date getMarkday() {
		return this.markday;
	}

	/**
	 * 获取参数字段集合
	 *
	 */
	public List<SrvActParaField> getParaFields() {
		// Returns the held list, not a copy, so changes through it alter this parameter.
		return this.paraFields;
	}

	/**
	 * 设置参数id
	 *
	 */
	public void setParaId(String paraId) {
		this.paraId = paraId;
	}

	/**
	 * 设置参数名
	 *
	 */
	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	/**
	 * 设置参数显示名称
	 *
	 */
	public void setParaLabel(String paraLabel) {
		this.paraLabel = paraLabel;
	}

	/**
	 * 设置参数类型
	 *
	 */
	public void setParaType(Integer paraType) {
		this.paraType = paraType;
	}

	/**
	 * 设置参数顺序
	 *
	 */
	public void setParaOrder(Integer paraOrder) {
		this.paraOrder = paraOrder;
	}

	/**
	 * 设置数据类型
	 *
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	/**
	 * 设置值长度
	 *
	 */
	public void setValueLen(Integer valueLen) {
		this.valueLen = valueLen;
	}

	/**
	 * 设置是否不能为空
	 *
	 */
	public void setNotNull(Integer notNull) {
		this.notNull = notNull;
	}

	/**
	 * 设置是否参数数据
	 *
	 */
	public void setIsDim(Integer isDim) {
		this.isDim = isDim;
	}

	/**
	 * 设置默认值
	 *
	 */
	public void setDvalue(String dvalue) {
		this.dvalue = dvalue;
	}

	/**
	 * 设置绑定的资源Id
	 *
	 */
	public void setBindresid(String bindresid) {
		this.bindresid = bindresid;
	}

	/**
	 * 设置服务活动ID
	 *
	 */
	public void setActId(String actId) {
		this.actId = actId;
	}

	/**
	 * 设置应用ID
	 *
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 设置备注
	 *
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 设置标志日期
	 *
	 */
	public void setMarkday(Date markday) {
		this.markday = markday;
	}

	/**
	 * 设置参数字段集合
	 *
	 */
	public void setParaFields(List<SrvActParaField> paraFields) {
		// Replacing the list neither copies it nor sets paraid on its fields; the caller keeps the
		// two consistent.
		this.paraFields = paraFields;
	}
}
