/*
 * Holds one destination-field row of a data template as a mapped entity. The row has identity and
 * link columns (template, destination resource, order), a display name, alias ids, a verification
 * spec, and a value source whose meaning depends on valuetype. The underscore constants give the
 * storage view and the column keys, and the fields with their plain accessors carry the row
 * values. No method here checks or converts any value. Two fields, nulldealer and
 * tableDataToSingeRowValueExp, have no matching column-key constant in this class.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;

/**
 *  <entity class="SysDataDstField" table="SYSDATADSTFIELD"/>
 */

public class SysDataDstField extends StructalEntity {

	/**
	 * Fixed serial version, so Java serialization does not derive one from the class shape;
	 * changing it stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Storage view name, the same as the table named in the class Javadoc.
	 */
	public static final String _OwnerStorageView = "SYSDATADSTFIELD";

    /**
     * dstfieldid字段
     */
    public static final String _DSTFIELDID = "dstfieldid";
    /**
     * datatmplid字段
     */
    public static final String _DATATMPLID = "datatmplid";
    /**
     * dstresid字段
     */
    public static final String _DSTRESID = "dstresid";
    /**
     * fieldorder字段
     */
    public static final String _FIELDORDER = "fieldorder";
    /**
     * fieldname字段
     */
    public static final String _FIELDNAME = "fieldName";
    /**
     * dispname字段
     */
    public static final String _DISPNAME = "dispname";
    /**
     * refid字段
     */
    public static final String _REFID = "refid";
    /**
     * refaid字段
     */
    public static final String _REFAID = "refaid";
    /**
     * verifycase字段
     */
    public static final String _VERIFYCASE = "verifycase";
    /**
     * valuetype字段
     */
    public static final String _VALUETYPE = "valuetype";
    /**
     * valueexp字段
     */
    public static final String _VALUEEXP = "valueexp";
    /**
     * markday字段
     */
    public static final String _MARKDAY = "markday";
    /**
     * appid字段
     */
    public static final String _APPID = "appid";
    /**
     * remark字段
     */
    public static final String _REMARK = "remark";
    
    
    
    /**
     * null值处理方式-0不处理,此项必填(拼在表达式后),1为排除,2为入库前过滤
     */
    private Integer nulldealer;
    /**
     * "表数据转单行"表达式,不指定时以","分隔
     */
    private String tableDataToSingeRowValueExp;
    /**
     * 明细字段编号
     */
    private String dstfieldid;
    /**
     * 数据模板编号
     */
    private String datatmplid;
    /**
     * 明细资源编号
     */
    private String dstresid;
    /**
     * 顺序
     */
    private Integer fieldorder;
    /**
     * 明细资源字段名
     */
    private String fieldname;
    /**
     * 字段显示名
     */
    private String dispname;
    /**
     * 别名编号
     */
    private String refid;
    /**
     * 明细资源字段或表达式之别名
     */
    private String refaid;
    /**
     * 校验函数, 校验函数名或名称;也支持自定义校验,语法:校验名称|校验错误消息|函数名|校验函数,
     * 其中如果不指定函数名且不以"vfn"开头的话,则根据百度模板引擎进行渲染
     */
    private String verifycase;
    /**
     * 值类型：0明细资源字段,1表达式 注：若是明细资源字段,以 DSTRESID@FIELDNAME 的形式填写取值；否则请输入表达式
     */
    private Integer valuetype;
    /**
     * 表达式值,VALUETYPE=0时,当且仅当RESID@FIELDNAME,支持不指定资源-以-作为标识;VALUETYPE=1时就是表达式
     */
    private String valueexp;
    /**
     * 入表时间
     */
    private Date markday;
    /**
     * 应用编号
     */
    private String appid;
    /**
     * 备注
     */
    private String remark;
    
    
    public String getDstfieldid() {
		return dstfieldid;
	}
	public String getDatatmplid() {
		return datatmplid;
	}
	public String getDstresid() {
		return dstresid;
	}
	/**
	 * Boxed Integer, so an unset order is null rather than 0, and any sort on it has to handle
	 * null.
	 */
	public Integer getFieldorder() {
		return fieldorder;
	}
	public String getFieldname() {
		return fieldname;
	}
	public String getDispname() {
		return dispname;
	}
	public String getRefid() {
		return refid;
	}
	public String getRefaid() {
		return refaid;
	}
	public String getVerifycase() {
		return verifycase;
	}
	/**
	 * May be null, because no default is applied. Code that branches on 0 versus 1 must also
	 * handle an unset type.
	 */
	public Integer getValuetype() {
		return valuetype;
	}
	/**
	 * Returned as raw text with no parsing. Whether it is a resource@field reference or an
	 * expression is decided only by reading getValuetype alongside it.
	 */
	public String getValueexp() {
		return valueexp;
	}
	public Date getMarkday() {
		return markday;
	}
	public String getAppid() {
		return appid;
	}
	public String getRemark() {
		return remark;
	}
	/**
	 * Returns the raw code or null. The 0, 1 and 2 meanings in the field comment are not enforced
	 * or range-checked anywhere in this class.
	 */
	public Integer getNulldealer() {
		return nulldealer;
	}
	/**
	 * Returns null when unset; the comma fallback described on the field is not applied here and
	 * is left to the caller.
	 */
	public String getTableDataToSingeRowValueExp() {
		return tableDataToSingeRowValueExp;
	}
	
	public void setDstfieldid(String dstfieldid) {
		this.dstfieldid = dstfieldid;
	}
	public void setDatatmplid(String datatmplid) {
		this.datatmplid = datatmplid;
	}
	public void setDstresid(String dstresid) {
		this.dstresid = dstresid;
	}
	public void setFieldorder(Integer fieldorder) {
		this.fieldorder = fieldorder;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public void setDispname(String dispname) {
		this.dispname = dispname;
	}
	public void setRefid(String refid) {
		this.refid = refid;
	}
	public void setRefaid(String refaid) {
		this.refaid = refaid;
	}
	public void setVerifycase(String verifycase) {
		this.verifycase = verifycase;
	}
	/**
	 * Nothing ties this value to valueexp, so changing the type without also updating the
	 * expression leaves the pair out of step.
	 */
	public void setValuetype(Integer valuetype) {
		this.valuetype = valuetype;
	}
	public void setValueexp(String valueexp) {
		this.valueexp = valueexp;
	}
	/**
	 * Stores the caller's Date object itself, not a copy, so later changes to that Date also
	 * change this entity's value.
	 */
	public void setMarkday(Date markday) {
		this.markday = markday;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Accepts any Integer, including values outside 0 to 2 and null.
	 */
	public void setNulldealer(Integer nulldealer) {
		this.nulldealer = nulldealer;
	}
	public void setTableDataToSingeRowValueExp(String tableDataToSingeRowValueExp) {
		this.tableDataToSingeRowValueExp = tableDataToSingeRowValueExp;
	}
    
	
	
	
	
	
}
