/*
 * Holds a stored SQL definition, with its id, name, type code, SQL text, source SQL and
 * bookkeeping fields, and fetches it by id from the model service.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.AgpCons;

import java.util.Date;

public class SysUISql extends StructalEntity{

	private static final long serialVersionUID = 1L;
	
	private String	sqlid	;
	private String	sqlname	;
	private Integer	sqltype	;
	private String	sqlstr	;
	private String	srcsql	;
	private Date	markday;
	private String	appid	;
	private String	remark	;
 
	/**
	 * Calls fetchSysUISql on the model service name from AgpCons with the id and the cache flag.
	 * Any exception is printed and turned into a null result, so a null return may also mean that
	 * the call failed.
	 */
	public static SysUISql getSysUISql(String sqlid, boolean cache){
		try {
			return (SysUISql) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchSysUISql", new Object[] {sqlid, cache});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getSqlid() {
		return sqlid;
	}
	public String getSqlname() {
		return sqlname;
	}
	public Integer getSqltype() {
		return sqltype;
	}
	public String getSqlstr() {
		return sqlstr;
	}
	public String getSrcsql() {
		return srcsql;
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
	public void setSqlid(String sqlid) {
		this.sqlid = sqlid;
	}
	public void setSqlname(String sqlname) {
		this.sqlname = sqlname;
	}
	public void setSqltype(Integer sqltype) {
		this.sqltype = sqltype;
	}
	public void setSqlstr(String sqlstr) {
		this.sqlstr = sqlstr;
	}
	public void setSrcsql(String srcsql) {
		this.srcsql = srcsql;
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
}
