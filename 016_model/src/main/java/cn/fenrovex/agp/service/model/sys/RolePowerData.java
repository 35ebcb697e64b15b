/*
 * Holds an app's roles, power tree and role limits as MobileLists, and offers static helpers that
 * request this whole bundle from a service by app id. The two-argument helper delegates with iscfg
 * false; the three-argument one builds a FetchEntityModeArgument, invokes the service that AgpCons
 * names for "securityService" and casts the reply.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.service.model.AgpCons;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;

import java.io.Serializable;

public class RolePowerData implements Serializable{
    private static final long serialVersionUID = 1L;
    private String               appId;
    private MobileList<SysRole>  sysRoles          = null;
    private MobileList<SysPowerTree>  sysPowerTrees    = null;
    private MobileList<SysRoleObjLimit> sysRoleObjLimits = null;
    private MobileList<SysRoleResLimit> sysRoleResLimits = null;
    /**
     * Sent as the method name in the invoke call, so changing this string changes which service
     * method is requested.
     */
    public final  static  String FetchMethodName       = "fetchRolePowerData";
    public static RolePowerData fetchRolePowerData(String appId,boolean cache){
        return  fetchRolePowerData( appId, cache,false);
    }
    public static RolePowerData fetchRolePowerData(String appId,boolean cache,boolean iscfg){
        try {
            FetchEntityModeArgument arg=new FetchEntityModeArgument();
            arg.setEnableCache(cache);
            arg.setKeyId(appId);
            arg.setExtPara1(iscfg);
            // A null reply casts to null without error; a reply of another type throws
            // ClassCastException, which the catch below absorbs.
            return (RolePowerData)   ServiceInvoke.invoke(AgpCons.getServiceName("securityService"),RolePowerData.FetchMethodName,
                    arg);
        }catch(Exception e){
            // Every failure, that cast included, is only printed, and the method then returns
            // null, so callers must check for null before use.
            e.printStackTrace();;
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public MobileList<SysRole> getSysRoles() {
        return sysRoles;
    }

    public MobileList<SysPowerTree> getSysPowerTrees() {
        return sysPowerTrees;
    }

    public MobileList<SysRoleObjLimit> getSysRoleObjLimits() {
        return sysRoleObjLimits;
    }

    public MobileList<SysRoleResLimit> getSysRoleResLimits() {
        return sysRoleResLimits;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSysRoles(MobileList<SysRole> sysRoles) {
        this.sysRoles = sysRoles;
    }

    public void setSysPowerTrees(MobileList<SysPowerTree> sysPowerTrees) {
        this.sysPowerTrees = sysPowerTrees;
    }

    public void setSysRoleObjLimits(MobileList<SysRoleObjLimit> sysRoleObjLimits) {
        this.sysRoleObjLimits = sysRoleObjLimits;
    }

    public void setSysRoleResLimits(MobileList<SysRoleResLimit> sysRoleResLimits) {
        this.sysRoleResLimits = sysRoleResLimits;
    }
}
