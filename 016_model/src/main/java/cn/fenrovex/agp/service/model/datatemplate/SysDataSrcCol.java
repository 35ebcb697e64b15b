/*
 * Holds one source-column row of a data template: its id, template and data-source links, display
 * order and name, and sheet location. Next to the mapped columns it keeps dataFrom, the resolved
 * SysDataFrom object for datafromid. Nothing in this class derives that object from the id.
 * SysDataTmpl.ensureDataFrom fills it for columns whose dataFrom is still null.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;

/**
 *  <entity class="SysDataSrcCol" table="SYSDATASRCCOL"/>
 */
public class SysDataSrcCol extends StructalEntity {

	private static final long serialVersionUID = 1L;
	
	public static final String _OwnerStorageView = "SYSDATASRCCOL";

    /**
     * srccolid字段
     */
    public static final String _SRCCOLID = "srccolid";
    /**
     * datatmplid字段
     */
    public static final String _DATATMPLID = "datatmplid";
    /**
     * datafromid字段
     */
    public static final String _DATAFROMID = "datafromid";
    /**
     * colorder字段
     */
    public static final String _COLORDER = "colorder";
    /**
     * dispname字段
     */
    public static final String _DISPNAME = "dispname";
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
     * 信息来源字段编号
     */
    private String srccolid;
    /**
     * 数据模板编号
     */
    private String datatmplid;
    /**
     * 信息来源编号
     */
    private String datafromid;
    /**
     * 显示顺序
     */
    private Integer colorder;
    /**
     * 字段显示名
     */
    private String dispname;
    /**
     * 字段定位
     */
    private String colloc;
    /**
     * sheet名称(excel)
     */
    private String sheetname;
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

    /**
     * Resolved source object, not a mapped column. It stays null until setDataFrom or
     * SysDataTmpl.ensureDataFrom fills it, and once it is set ensureDataFrom no longer touches it.
     */
    private SysDataFrom dataFrom;
    
    
	public String getSrccolid() {
		return srccolid;
	}
	public String getDatatmplid() {
		return datatmplid;
	}
	/**
	 * ensureDataFrom passes this value to equals on each source id to find the matching
	 * SysDataFrom. A null here never equals any source id.
	 */
	public String getDatafromid() {
		return datafromid;
	}
	public Integer getColorder() {
		return colorder;
	}
	public String getDispname() {
		return dispname;
	}
	/**
	 * Raw location text, returned as stored.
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
	public SysDataFrom getDataFrom() {
		return dataFrom;
	}
	
	
	public void setSrccolid(String srccolid) {
		this.srccolid = srccolid;
	}
	public void setDatatmplid(String datatmplid) {
		this.datatmplid = datatmplid;
	}
	/**
	 * Does not clear or update dataFrom. After the id changes, an existing dataFrom may still
	 * point at the old source, and ensureDataFrom skips columns that are already linked.
	 */
	public void setDatafromid(String datafromid) {
		this.datafromid = datafromid;
	}
	public void setColorder(Integer colorder) {
		this.colorder = colorder;
	}
	public void setDispname(String dispname) {
		this.dispname = dispname;
	}
	public void setColloc(String colloc) {
		this.colloc = colloc;
	}
	public void setSheetname(String sheetname) {
		this.sheetname = sheetname;
	}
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
	 * No check is made that the given object's datafromid equals this column's datafromid.
	 */
	public void setDataFrom(SysDataFrom dataFrom) {
		this.dataFrom = dataFrom;
	}
    
    

    
}
