/*
 * An entity that extends StructalEntity and ties an alias value to a standard value for one data
 * template and source column. It also stores the app id, a mark date and a remark. The static
 * constants give the storage view name "SYSDATAALIAS" and one column name for each field.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;

public class SysDataAlias extends StructalEntity {
    private static final long serialVersionUID = 1L;//序列化ID
    public static final String _OwnerStorageView = "SYSDATAALIAS";
    /**
     * Each column constant's value equals the name of its field; for example, _SRCCOLID is
     * "srccolid" for srccolid. Renaming a field without changing its constant breaks that match.
     */
    public static final String _ALIASID = "aliasid";
    public static final String _DATATMPLID = "datatmplid";
    public static final String _SRCCOLID = "srccolid";
    public static final String _STANDARDVALUE = "standardvalue";
    public static final String _ALIASVALUE = "aliasvalue";
    public static final String _APPID = "appid";
    public static final String _MARKDAY = "markday";
    public static final String _REMARK = "remark";//Remark
    private String aliasid;
    private String datatmplid;
    private String srccolid;
    private String standardvalue;
    /**
     * aliasvalue is the variant value; standardvalue is the value it is recorded against.
     */
    private String aliasvalue;

    ;

    public String getAliasid() {
        return aliasid;
    }

    public String getDatatmplid() {
        return datatmplid;
    }

    public String getSrccolid() {
        return srccolid;
    }

    public String getStandardvalue() {
        return standardvalue;
    }

    public String getAliasvalue() {
        return aliasvalue;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * Held as java.util.Date and returned directly, not copied.
     */
    public Date getMarkday() {
        return markday;
    }

    public String getRemark() {
        return remark;
    }

    public void setAliasid(String aliasid) {
        this.aliasid = aliasid;
    }

    public void setDatatmplid(String datatmplid) {
        this.datatmplid = datatmplid;
    }

    public void setSrccolid(String srccolid) {
        this.srccolid = srccolid;
    }

    public void setStandardvalue(String standardvalue) {
        this.standardvalue = standardvalue;
    }

    public void setAliasvalue(String aliasvalue) {
        this.aliasvalue = aliasvalue;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMarkday(Date markday) {
        this.markday = markday;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Declared after the accessors; this has no effect on how the fields behave.
     */
    private String appid;
    private Date markday;
    private String remark;


}
