/*
 * Holds the description of one dynamic field: its name, display name, type code, reference target,
 * length, nullability flag, default value, layout ratios, selection flags and allowed status
 * values. Every member is a plain accessor pair with no validation, so whatever a caller sets is
 * returned unchanged. The wrapper-typed fields (Integer, Float) stay null until set, while
 * refStatus starts as false. The last four fields are public, so they can also be read or written
 * directly, without the accessors.
 */
package cn.fenrovex.agp.service.model.dynamicfield;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.datasource.StatusItem;

import java.util.List;

public class DynamicField extends StructalEntity {
	private String fieldname;// 字段名

	private String dispname;// 显示名称

	private Integer datatype;// 字段类型

	private String refid;// 引用Id

	private Integer refType;// 引用类型

	private String refaid;// 引用应用Id

	private Integer fieldlen;// 字段长度

	/**
	 * Kept as an Integer flag rather than a boolean, so "not set" (null) stays distinct from an
	 * explicit value; no range is checked.
	 */
	private Integer notnull;// 是否不可空

	private String defvalue;// 预设值

	/**
	 * Both span values are nullable Floats, and no relation between this one and tipspan is
	 * enforced here.
	 */
	private Float colspan;// 键列占比

	private Float tipspan;// 值列占比

	private Integer checked;// 表单、列表页字段选择

	/**
	 * Primitive boolean, so it reads false until setRefStatus is called.
	 */
	private boolean refStatus;// 是否是状态值
	/**
	 * setStatusOptions stores the caller's list reference itself, so later changes to that list
	 * show through this field and getStatusOptions.
	 */
	public List<StatusItem> statusOptions;// 可选的状态值
	public String objRefIcon;// 对象图标
	/**
	 * Public like the two fields above, so direct assignment skips the setter, which has no extra
	 * logic in any case.
	 */
	public Integer checkOrder;// 静态字段选择，用于排序；非静态字段将提示相同字段

	public String getFieldname() {
		return fieldname;
	}

	public String getDispname() {
		return dispname;
	}

	public Integer getDatatype() {
		return datatype;
	}

	public String getRefid() {
		return refid;
	}

	public Integer getRefType() {
		return refType;
	}

	public String getRefaid() {
		return refaid;
	}

	public Integer getFieldlen() {
		return fieldlen;
	}

	public Integer getNotnull() {
		return notnull;
	}

	public String getDefvalue() {
		return defvalue;
	}

	public Float getColspan() {
		return colspan;
	}

	public Float getTipspan() {
		return tipspan;
	}

	public Integer getChecked() {
		return checked;
	}

	public boolean isRefStatus() {
		return refStatus;
	}

	public List<StatusItem> getStatusOptions() {
		return statusOptions;
	}

	public String getObjRefIcon() {
		return objRefIcon;
	}

	public Integer getCheckOrder() {
		return checkOrder;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public void setDispname(String dispname) {
		this.dispname = dispname;
	}

	public void setDatatype(Integer datatype) {
		this.datatype = datatype;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public void setRefType(Integer refType) {
		this.refType = refType;
	}

	public void setRefaid(String refaid) {
		this.refaid = refaid;
	}

	public void setFieldlen(Integer fieldlen) {
		this.fieldlen = fieldlen;
	}

	public void setNotnull(Integer notnull) {
		this.notnull = notnull;
	}

	public void setDefvalue(String defvalue) {
		this.defvalue = defvalue;
	}

	public void setColspan(Float colspan) {
		this.colspan = colspan;
	}

	public void setTipspan(Float tipspan) {
		this.tipspan = tipspan;
	}

	public void setChecked(Integer checked) {
		this.checked = checked;
	}

	public void setRefStatus(boolean refStatus) {
		this.refStatus = refStatus;
	}

	public void setStatusOptions(List<StatusItem> statusOptions) {
		this.statusOptions = statusOptions;
	}

	public void setObjRefIcon(String objRefIcon) {
		this.objRefIcon = objRefIcon;
	}

	public void setCheckOrder(Integer checkOrder) {
		this.checkOrder = checkOrder;
	}

}
