/*
 * Holds one data-source row of a data template: its id, template link, description, display order,
 * and where the data sits in a sheet (sheet name and location) plus a valid-row value. It is a
 * plain mapped entity with accessors only. Source columns refer to it by datafromid, and
 * SysDataTmpl.ensureDataFrom uses that id to attach it to them. validstrow has no column-key
 * constant in this class.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;

/**
 *  <entity class="SysDataFrom" table="SYSDATAFROM"/>
 */

public class SysDataFrom extends StructalEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Storage view name, the same as the table in the class Javadoc.
	 */
	public static final String _OwnerStorageView = "SYSDATAFROM";

    /**
     * datafromid字段
     */
    public static final String _DATAFROMID = "datafromid";
    /**
     * datatmplid字段
     */
    public static final String _DATATMPLID = "datatmplid";
    /**
     * datafromname字段
     */
    public static final String _DATAFROMNAME = "datafromname";
    /**
     * disporder字段
     */
    public static final String _DISPORDER = "disporder";
    /**
     * colloc字段
     */
    public static final String _COLLOC = "colloc";
    /**
     * sheetname字段
     */
    public static final String _SHEETNAME = "sheetname";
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
     * 信息来源编号
     */
    private String datafromid;
    /**
     * 数据模板编号
     */
    private String datatmplid;
    /**
     * 信息来源内容描述
     */
    private String datafromname;
    /**
     * 显示顺序
     */
    private Integer disporder;
    /**
     * 定位（行列号）
     */
    private String colloc;
    /**
     * Sheet名称
     */
    private String sheetname;
    /**
     * 入表日期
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
    /**
     * 有效数据行
     */
    private Integer validstrow;
    
    
    
	/**
	 * SysDataTmpl.ensureDataFrom calls equals on this value for every source in a template's list.
	 * A source with a null id there raises NullPointerException once a column needs linking.
	 */
	public String getDatafromid() {
		return datafromid;
	}
	public String getDatatmplid() {
		return datatmplid;
	}
	public String getDatafromname() {
		return datafromname;
	}
	public Integer getDisporder() {
		return disporder;
	}
	/**
	 * Returned as the raw location text, with no row or column parsing here.
	 */
	public String getColloc() {
		return colloc;
	}
	public String getSheetname() {
		return sheetname;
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
	 * Boxed, so null means the value was never set.
	 */
	public Integer getValidstrow() {
		return validstrow;
	}
	
	public void setDatafromid(String datafromid) {
		this.datafromid = datafromid;
	}
	public void setDatatmplid(String datatmplid) {
		this.datatmplid = datatmplid;
	}
	public void setDatafromname(String datafromname) {
		this.datafromname = datafromname;
	}
	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}
	public void setColloc(String colloc) {
		this.colloc = colloc;
	}
	public void setSheetname(String sheetname) {
		this.sheetname = sheetname;
	}
	/**
	 * Stores the caller's Date object itself, not a copy.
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
	
	public void setValidstrow(Integer validstrow) {
		this.validstrow = validstrow;
	}
    
    
}
