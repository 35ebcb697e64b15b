/*
 * Holds one destination-resource row of a data template: its template link, input order and type,
 * duplicate-key fields, data-source ids and link condition. Besides these mapped columns it
 * carries two members that are not columns. dstFields is filled only by the caller, and the
 * resource dictionary is loaded lazily from resid by getResDict and then cached.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import java.beans.Transient;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 *  <entity class="SysDataDstRes" table="SYSDATADSTRES"/>
 */
public class SysDataDstRes extends StructalEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Storage view name, the same as the table in the class Javadoc.
	 */
	public static final String _OwnerStorageView = "SYSDATADSTRES";

    /**
     * dstresid字段
     */
    public static final String _DSTRESID = "dstresid";
    /**
     * datatmplid字段
     */
    public static final String _DATATMPLID = "datatmplid";
    /**
     * inputorder字段
     */
    public static final String _INPUTORDER = "inputorder";
    /**
     * resid字段
     */
    public static final String _RESID = "resid";
    /**
     * inputtype字段
     */
    public static final String _INPUTTYPE = "inputtype";
    /**
     * repeatfields字段
     */
    public static final String _REPEATFIELDS = "repeatfields";
    /**
     * datafromids字段
     */
    public static final String _DATAFROMIDS = "datafromids";
    /**
     * linkcondition字段
     */
    public static final String _LINKCONDITION = "linkcondition";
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
     * 明细资源编号
     */
    private String dstresid;
    /**
     * 数据模板编号
     */
    private String datatmplid;
    /**
     * 输入顺序
     */
    private Integer inputorder;
    /**
     * 明细资源编号
     */
    private String resid;
    /**
     * 输入类型,如模板输入、公式取值输入等
     */
    private Integer inputtype;
    /**
     * 不对齐明细记录值重复字段,如AA.BB,使用其名值对的形式用于唯一确定一条记录
     */
    private String repeatfields;
    /**
     * 信息来源编号串,JSON数组结构，此项有助于用户合并、融合数据
     */
    private String datafromids;
    /**
     * inputtype 对于关联输入时必填 语法{resid}.{filedname}{连接符，=和like}{dstresid}.{fieldname},{交集或并集 and , or}
     */
    private String linkcondition;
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
     * Child destination fields; this has no column-key constant and stays null until setDstFields
     * is called.
     */
    private List<SysDataDstField> dstFields;

    /**
     * Cache for getResDict. The transient modifier keeps it out of Java serialization, so a
     * deserialized instance starts with null and loads the dictionary again on first access.
     */
    transient IResDataDict resDict ;
    
    /**
     * java.beans.Transient and XmlTransient keep this derived property out of bean encoding and
     * JAXB output, so the dictionary is not written out with the row.
     */
    @Transient
	@XmlTransient
	public IResDataDict getResDict() {
		// Loads only when nothing is cached, using the current resid and true. A null result is
		// not stored, so the next call tries the load again.
		if (resDict == null) resDict = ResDataDict.getResDataDict(resid, true);
		return resDict;
	}
    
	public String getDstresid() {
		return dstresid;
	}
	public String getDatatmplid() {
		return datatmplid;
	}
	public Integer getInputorder() {
		return inputorder;
	}
	public String getResid() {
		return resid;
	}
	public Integer getInputtype() {
		return inputtype;
	}
	public String getRepeatfields() {
		return repeatfields;
	}
	public String getDatafromids() {
		return datafromids;
	}
	public String getLinkcondition() {
		return linkcondition;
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
	 * Returns the stored list itself, so changes the caller makes to it show up in this entity.
	 */
	public List<SysDataDstField> getDstFields() {
		return dstFields;
	}
	
	public void setDstresid(String dstresid) {
		this.dstresid = dstresid;
	}
	public void setDatatmplid(String datatmplid) {
		this.datatmplid = datatmplid;
	}
	public void setInputorder(Integer inputorder) {
		this.inputorder = inputorder;
	}
	/**
	 * Does not reset resDict; a dictionary already loaded for the old id stays in place until
	 * setResDict replaces it.
	 */
	public void setResid(String resid) {
		this.resid = resid;
	}
	public void setInputtype(Integer inputtype) {
		this.inputtype = inputtype;
	}
	public void setRepeatfields(String repeatfields) {
		this.repeatfields = repeatfields;
	}
	public void setDatafromids(String datafromids) {
		this.datafromids = datafromids;
	}
	/**
	 * Stored as raw text; the syntax in the field comment is neither parsed nor checked here.
	 */
	public void setLinkcondition(String linkcondition) {
		this.linkcondition = linkcondition;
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
	public void setDstFields(List<SysDataDstField> dstFields) {
		this.dstFields = dstFields;
	}
	/**
	 * Replaces the cached dictionary directly. Passing null makes the next getResDict call load it
	 * again from resid.
	 */
	public void setResDict(IResDataDict resDict) {
		this.resDict = resDict;
	}
    
	
	
    
    
}
