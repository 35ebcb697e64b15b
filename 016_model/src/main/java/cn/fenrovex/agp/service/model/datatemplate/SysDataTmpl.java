/*
 * Represents a whole data template: the header row plus lists of destination resources,
 * destination fields, source columns, aliases and data sources, all filled from outside through
 * setters. ensureDataFrom links each source column to its SysDataFrom by matching datafromid. It
 * therefore does its work only once both of those lists are set and before code reads a column's
 * getDataFrom. The static getSysDataTmpl loads a template by id through a service call and turns
 * any failure into null.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.service.model.AgpCons;

import java.util.Date;
import java.util.List;

/**
 *  <entity class="SysDataTmpl" table="SYSDATATMPL"/>
 */
public class SysDataTmpl extends StructalEntity {

	private static final long serialVersionUID = 1L;
	
	public static final String _OwnerStorageView = "SYSDATATMPL";

    /**
     * datatmplid字段
     */
    public static final String _DATATMPLID = "datatmplid";
    /**
     * tmplname字段
     */
    public static final String _TMPLNAME = "tmplname";
    /**
     * tmpltype字段
     */
    public static final String _TMPLTYPE = "tmpltype";
    /**
     * srcdatatype字段
     */
    public static final String _SRCDATATYPE = "srcdatatype";
    /**
     * separator字段
     */
    public static final String _SEPARATOR = "separator";
    /**
     * delsrcflag字段
     */
    public static final String _DELSRCFLAG = "delsrcflag";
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
     * 数据模板编号
     */
    private String datatmplid;
    /**
     * 数据模板名称
     */
    private String tmplname;
    /**
     * 模板类型 , 所有合并-合并到一起,否则按照实体合并
     */
    private String tmpltype;
    /**
     * 原始数据类型,0-无来源;1-手动录入;2-Excel录入;3-数据库;4-远端接口
     */
    private Integer srcdatatype;
    /**
     * 数据分隔符,默认为"," 用于生成相关表达式
     */
    private String separator;
    /**
     * 是否删除源信息, 0-不删除,1-删除
     */
    private Integer delsrcflag;
    /**
     * 入库时间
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
     * Child lists; each stays null until its setter is called, and no method here fills or sorts
     * them.
     */
    private List<SysDataDstRes> dataDstResList;

    private List<SysDataDstField> dataDstFields;

    private List<SysDataSrcCol> dataSrcCols;

    private List<SysDataAlias> dataAliasList;

    /**
     * Data sources that ensureDataFrom searches when linking source columns.
     */
    private List<SysDataFrom> dataFromList;
    
    
    /**
     * Links source columns to data sources in place. It returns at once if either list is null and
     * does nothing if either list is empty. Columns whose dataFrom is already set are skipped, so
     * repeated calls are harmless. Example: a column with datafromid "F1" and a list holding
     * sources "F0" and "F1" gets the "F1" object.
     */
    public void ensureDataFrom(){
    	List<SysDataSrcCol> cols = this.getDataSrcCols();
    	List<SysDataFrom> from = this.getDataFromList();
    	if(cols == null || from == null) return ; 
    	
    	if(cols.size()>0 && from.size()>0){
    		
    		for(SysDataSrcCol srcCol : cols) {
    			if(srcCol.getDataFrom() != null) continue;
    			// Calls equals on each source's id, so a source with a null datafromid raises
    			// NullPointerException here.
    			SysDataFrom dataFrom = CollectionUtil.findFirst(from, data->data.getDatafromid().equals(srcCol.getDatafromid()));
    			srcCol.setDataFrom(dataFrom);
    		}
    	}
    	
    }
    
    
    
    /**
     * Calls the operation "fetchSysDataTmpl" through ServiceInvoke on the service named by
     * AgpCons.getAgpModelServiceName(), passing the id and the cache flag, and casts the result to
     * SysDataTmpl.
     */
    public static SysDataTmpl  getSysDataTmpl(String tmplId,boolean cache){
    	try {
    		
			return (SysDataTmpl)ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchSysDataTmpl", new Object[]{tmplId,cache});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
    
    public String getDatatmplid() {
		return datatmplid;
	}
	public String getTmplname() {
		return tmplname;
	}
	public String getTmpltype() {
		return tmpltype;
	}
	public Integer getSrcdatatype() {
		return srcdatatype;
	}
	public String getSeparator() {
		return separator;
	}
	public Integer getDelsrcflag() {
		return delsrcflag;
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
	public List<SysDataDstRes> getDataDstResList() {
		return dataDstResList;
	}
	public List<SysDataDstField> getDataDstFields() {
		return dataDstFields;
	}
	/**
	 * Returns the live list; ensureDataFrom updates its elements in place.
	 */
	public List<SysDataSrcCol> getDataSrcCols() {
		return dataSrcCols;
	}
	public List<SysDataAlias> getDataAliasList() {
		return dataAliasList;
	}
	
	public List<SysDataFrom> getDataFromList() {
		return dataFromList;
	}
	

	public void setDatatmplid(String datatmplid) {
		this.datatmplid = datatmplid;
	}
	public void setTmplname(String tmplname) {
		this.tmplname = tmplname;
	}
	public void setTmpltype(String tmpltype) {
		this.tmpltype = tmpltype;
	}
	public void setSrcdatatype(Integer srcdatatype) {
		this.srcdatatype = srcdatatype;
	}
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	public void setDelsrcflag(Integer delsrcflag) {
		this.delsrcflag = delsrcflag;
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
	public void setDataDstResList(List<SysDataDstRes> dataDstResList) {
		this.dataDstResList = dataDstResList;
	}
	public void setDataDstFields(List<SysDataDstField> dataDstFields) {
		this.dataDstFields = dataDstFields;
	}
	public void setDataSrcCols(List<SysDataSrcCol> dataSrcCols) {
		this.dataSrcCols = dataSrcCols;
	}
	public void setDataAliasList(List<SysDataAlias> dataAliasList) {
		this.dataAliasList = dataAliasList;
	}

	/**
	 * Does not relink source columns. Calling ensureDataFrom afterwards lets unlinked columns pick
	 * up entries from the new list, while already linked columns keep their old objects.
	 */
	public void setDataFromList(List<SysDataFrom> dataFromList) {
		this.dataFromList = dataFromList;
	}
	
	
    
}
