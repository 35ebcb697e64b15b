/*
 * Models one field of a service activity parameter. It holds the field's name, order, value type,
 * length and default value, flags for ignoring null, table property, required, dimension and
 * primary key, and the bound data source field. Fields nest through pfieldid and through the
 * transient childFields list of the same type, which Java serialization drops. getValueTypeInteger
 * is the only member that computes anything; the rest are plain getters and setters.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.Convert;

import java.util.Date;
import java.util.List;

/**
 * 功能：服务活动参数字段管理。
 */

public class SrvActParaField extends StructalEntity {

	/**
	 * Fixed at 1, so Java serialization does not derive the id from the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Reads valueType through its getter and turns it into an Integer with Convert.toInteger, e.g.
	 * "12" gives 12. The result for null or non-numeric text is whatever Convert yields.
	 */
	public Integer getValueTypeInteger() {
		return Convert.toInteger(getValueType());
	}

	/**
	 * 标志主键 ：参数字段ID；
	 */
	private String fieldId;
	/**
	 * 所属参数姐ID
	 */
	private String paraid;
	/**
	 * 服务活动ID
	 */
	private String actid;
	/**
	 * 显示序号
	 */
	private Integer fieldOrder;
	/**
	 * 字段名称
	 */
	private String fieldName;
	/**
	 * 数据类型
	 */
	private String valueType;
	/**
	 * 值长度
	 */
	private Integer valueLen;
	/**
	 * 父字段ID
	 */
	private String pfieldid;
	/**
	 * 默认值
	 */
	private String dvalue;

	/**
	 * 是否删除空节点
	 */
	private Integer ignoreNull;
	/**
	 * 是否为数据表的属性
	 */
	private Integer isprop;
	/**
	 * 是否不能为空
	 */
	private Integer notNull;
	/**
	 * 是否维度数据
	 */
	private Integer isDim;
	/**
	 * 是否是主键
	 */
	private Integer pKey;
	/**
	 * 绑定的数据源字段名称
	 */
	private String bindfieldname;
	/**
	 * 绑定的数据源
	 */
	private String bindresid;

	/**
	 * 关联数据源
	 */
	private String viceresid;
	/**
	 * 应用ID
	 */
	private String appid;
	/**
	 * 标志日期
	 */
	private Date markDay;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 子字段
	 */
	private transient List<SrvActParaField> childFields;

	/**
	 * 获取参数字段ID
	 *
	 */
	public String getFieldId() {
		return this.fieldId;
	}

	/**
	 * 获取所属参数姐ID
	 *
	 */
	public String getParaid() {
		// paraid here and paraId on SrvActPara differ in case, so bean tools report them under
		// different property names.
		return this.paraid;
	}

	/**
	 * 获取服务活动ID
	 *
	 */
	public String getActid() {
		return this.actid;
	}

	/**
	 * 获取显示序号
	 *
	 */
	public Integer getFieldOrder() {
		return this.fieldOrder;
	}

	/**
	 * 获取字段名称
	 *
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * 获取数据类型
	 *
	 */
	public String getValueType() {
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
	 * 获取父字段ID
	 *
	 */
	public String getPfieldid() {
		// The parent link is only an id string; nothing here ties it to childFields, so the two
		// can disagree unless the caller keeps them in step.
		return this.pfieldid;
	}

	/**
	 * 获取默认值
	 *
	 */
	public String getDvalue() {
		return this.dvalue;
	}

	/**
	 * 获取是否删除空节点
	 *
	 */
	public Integer getIgnoreNull() {
		// ignoreNull, isprop, notNull, isDim and pKey are boxed Integer flags, each null until
		// set, and none is acted on in this class.
		return this.ignoreNull;
	}

	/**
	 * 获取是否为数据表的属性
	 *
	 */
	public Integer getIsprop() {
		return this.isprop;
	}

	/**
	 * 获取是否不能为空
	 *
	 */
	public Integer getNotNull() {
		return this.notNull;
	}

	/**
	 * 获取是否维度数据
	 *
	 */
	public Integer getIsDim() {
		return this.isDim;
	}

	/**
	 * 获取是否是主键
	 *
	 */
	public Integer getPKey() {
		// java.beans.Introspector derives the property name PKey from this getter, as the two
		// letters after get are upper case, so it differs from the field name pKey.
		return this.pKey;
	}

	/**
	 * 获取绑定的数据源字段名称
	 *
	 */
	public String getBindfieldname() {
		return this.bindfieldname;
	}

	/**
	 * 获取绑定的数据源
	 *
	 */
	public String getBindresid() {
		return this.bindresid;
	}

	/**
	 * 获取关联数据源
	 *
	 */
	public String getViceresid() {
		return this.viceresid;
	}

	/**
	 * 获取应用ID
	 *
	 */
	public String getAppid() {
		return this.appid;
	}

	/**
	 * 获取标志日期
	 *
	 */
	public Date getMarkDay() {
		// getMarkDay here, against getMarkday on SrvActPara, gives bean tools the property markDay
		// rather than markday.
		return this.markDay;
	}

	/**
	 * 获取备注
	 *
	 */
	public String getRemark() {
		return this.remark;
	}

	/**
	 * 获取子字段
	 *
	 */
	public List<SrvActParaField> getChildFields() {
		// Returns the held list, not a copy. It is null when never set or after Java
		// deserialization, since the field is transient.
		return this.childFields;
	}

	/**
	 * 设置参数字段ID
	 *
	 */
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * 设置所属参数姐ID
	 *
	 */
	public void setParaid(String paraid) {
		this.paraid = paraid;
	}

	/**
	 * 设置服务活动ID
	 *
	 */
	public void setActid(String actid) {
		this.actid = actid;
	}

	/**
	 * 设置显示序号
	 *
	 */
	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	/**
	 * 设置字段名称
	 *
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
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
	 * 设置父字段ID
	 *
	 */
	public void setPfieldid(String pfieldid) {
		this.pfieldid = pfieldid;
	}

	/**
	 * 设置默认值
	 *
	 */
	public void setDvalue(String dvalue) {
		this.dvalue = dvalue;
	}

	/**
	 * 设置是否删除空节点
	 *
	 */
	public void setIgnoreNull(Integer ignoreNull) {
		this.ignoreNull = ignoreNull;
	}

	/**
	 * 设置是否为数据表的属性
	 *
	 */
	public void setIsprop(Integer isprop) {
		this.isprop = isprop;
	}

	/**
	 * 设置是否不能为空
	 *
	 */
	public void setNotNull(Integer notNull) {
		this.notNull = notNull;
	}

	/**
	 * 设置是否维度数据
	 *
	 */
	public void setIsDim(Integer isDim) {
		this.isDim = isDim;
	}

	/**
	 * 设置是否是主键
	 *
	 */
	public void setPKey(Integer pKey) {
		this.pKey = pKey;
	}

	/**
	 * 设置绑定的数据源字段名称
	 *
	 */
	public void setBindfieldname(String bindfieldname) {
		this.bindfieldname = bindfieldname;
	}

	/**
	 * 设置绑定的数据源
	 *
	 */
	public void setBindresid(String bindresid) {
		this.bindresid = bindresid;
	}

	/**
	 * 设置关联数据源
	 *
	 */
	public void setViceresid(String viceresid) {
		this.viceresid = viceresid;
	}

	/**
	 * 设置应用ID
	 *
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * 设置标志日期
	 *
	 */
	public void setMarkDay(Date markDay) {
		this.markDay = markDay;
	}

	/**
	 * 设置备注
	 *
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 设置子字段
	 *
	 */
	public void setChildFields(List<SrvActParaField> childFields) {
		// Stores the list as given, without copying it and without checking that its entries name
		// this field in pfieldid.
		this.childFields = childFields;
	}

}
