/*
 * Works out the current user's permission range (a SysUserRange) for one resource and data object.
 * If the application's PAM_NEWOPCTRL parameter is 2, a range granting only add is returned.
 * Otherwise admins get a full-power range. Other users get a range assembled from the app's role
 * power data: resource limits, then data-object limits, combined per role and then merged across
 * roles by SysUserRangeDataHelper. A separate private routine reads the range from the
 * SYS_USERRANGE SQL table function.
 */
package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeDataHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeUtils;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;
import cn.fenrovex.agp.service.model.sys.RolePowerData;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.sys.SysRoleObjLimit;
import cn.fenrovex.agp.service.model.sys.SysRoleResLimit;
import cn.fenrovex.agp.service.model.sys.SysUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class SysUserRangeRepositoryImpl implements SysUserRangeRepository {
    Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public SysUserRange getUserRange(GetUserRangeArgument arg) {

        // Fills in the current app id when the caller gave none. This changes the caller's
        // argument object.
        String appId = AppContext.getCurrentAppId();
        if (arg.getAppId() == null) {
            arg.setAppId(appId);
        }
        SysAppCfg appCfg = SysAppCfg.getSysAppCfg(arg.getAppId(), true);
        java.lang.Integer opCtrlType = getOpCtrlType(appCfg);
        // Only the value 2 takes this path, and it gives a range that sets nothing but add
        // permission. A null value (no config, missing or non-numeric parameter) falls through to
        // the role-based path.
        if (opCtrlType != null && opCtrlType.equals(2)) {
            SysUserRange userRange = new SysUserRange();
            userRange.setPermitAdd("1");
            return userRange;
        } else {

            return getUserRangeByRole(arg);
        }
    }

    private SysUserRange getUserRangeByRole(GetUserRangeArgument arg) {
        SysUser user = (SysUser) AppContext.getCurrentUser();
        // A null user is not treated as admin and goes on to the role-based limits.
        if (user != null && user.isAdmin()) {
            return SysUserRange.createAllResPowerRange();
        } else {
            return getUserLimit(arg);
        }
    }

    private SysUserRange getUserLimit(GetUserRangeArgument arg) {
        SysUser user = (SysUser) AppContext.getCurrentUser();
        RolePowerData powerData = null;
        // A failure to fetch is printed and treated like missing data, so the method returns null.
        // The data query then adds no range filter.
        try {
            powerData = RolePowerData.fetchRolePowerData(arg.getAppId(), true);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (powerData == null) return null;

        // 按角色收集资源与数据对象的权限范围
        java.util.Map<String, SysUserRange> roleIdWidthResRange = new java.util.HashMap<String, SysUserRange>();
        if (powerData.getSysRoleResLimits() != null && powerData.getSysRoleResLimits().size() > 0) {
            for (SysRoleResLimit ds : powerData.getSysRoleResLimits()) {
                // Only limits for the requested resource id count.
                if (StringUtils.equals(ds.getResId(), arg.getResId())) {
                    SysUserRange range = new SysUserRange();
                    roleIdWidthResRange.put(ds.getRoleId(), range);
                    // Roles the user does not hold still get an entry, marked as having no power,
                    // so they take part in the later merge.
                    if (user != null && user.hasRole(ds.getRoleId())) {
                        // Empty values and the literal text "null" are ignored, leaving that
                        // permission unset.
                        if (StringUtils.isNotEmpty(ds.getPermitLook()) && !"null".equalsIgnoreCase(ds.getPermitLook())) {
                            range.setPermitLook(ds.getPermitLook());
                        }
                        if (StringUtils.isNotEmpty(ds.getPermitAdd()) && !"null".equalsIgnoreCase(ds.getPermitAdd())) {
                            range.setPermitAdd(ds.getPermitAdd());
                        }
                        if (StringUtils.isNotEmpty(ds.getPermitUpd()) && !"null".equalsIgnoreCase(ds.getPermitUpd())) {
                            range.setPermitUpd(ds.getPermitUpd());
                        }
                        if (StringUtils.isNotEmpty(ds.getPermitDel()) && !"null".equalsIgnoreCase(ds.getPermitDel())) {
                            range.setPermitDelete(ds.getPermitDel());
                        }
                        //设置数据源的权限范围，不能超过到这个设置的范围
                        if (StringUtils.isNotEmpty(ds.getLookRange()) && !"null".equalsIgnoreCase(ds.getLookRange())) {
                            range.setLimitLookRange(ds.getLookRange());
                        }
                        if (StringUtils.isNotEmpty(ds.getUpdRange()) && !"null".equalsIgnoreCase(ds.getUpdRange())) {
                            range.setLimitUpdRange(ds.getUpdRange());
                        }
                        // Update and delete ranges are ANDed onto whatever the range already
                        // holds. Unlike the fields above, the text "null" is not filtered out
                        // here.
                        if (StringUtils.isNotEmpty(ds.getUpdateRange())) {
                            range.setUpdatePowerRange(SysUserRangeUtils.andRange(range.getUpdatePowerRange(), ds.getUpdateRange()));
                        }
                        if (StringUtils.isNotEmpty(ds.getDeleteRange())) {
                            range.setDeletePowerRange(SysUserRangeUtils.andRange(range.getDeletePowerRange(), ds.getDeleteRange()));
                        }
                        // Must run after all limit ranges are set, because it derives the power
                        // ranges from them.
                        SysUserRangeDataHelper.buildPowerRangeByLimitRange(range);
                    } else {
                        range.SetAsNotPowerRange();
                    }

                }
            }
        }
        if (powerData.getSysRoleObjLimits() != null && powerData.getSysRoleObjLimits().size() > 0) {
            for (SysRoleObjLimit objS : powerData.getSysRoleObjLimits()) {
                // Only object limits for the requested data source id count.
                if (StringUtils.equals(objS.getCtrlObjId(), arg.getDataSrcId())) {
                    SysUserRange range = new SysUserRange();
                    if (user != null && user.hasRole(objS.getRoleId())) {
                        if (StringUtils.isNotEmpty(objS.getCtrlFilter()) && !"null".equalsIgnoreCase(objS.getCtrlFilter())) {
                            range.setLimitLookRange(objS.getCtrlFilter());
                        }
                        String permitop = objS.getPermitopstr();
                        if (StringUtils.isNotEmpty(permitop)) {
                            // Permissions come as comma-separated codes: 0 look, 1 update, 2 add,
                            // 3 delete. Example: "0,2" grants look and add. Tokens must match
                            // exactly, so " 2" with a space grants nothing.
                            String[] args = permitop.split(",");
                            List<String> argsList = new ArrayList<>(Arrays.asList(args));
                            if (argsList.contains("0")) {
                                range.setPermitLook("1");
                            }
                            if (argsList.contains("1")) {
                                range.setPermitUpd("1");
                            }
                            if (argsList.contains("2")) {
                                range.setPermitAdd("1");
                            }
                            if (argsList.contains("3")) {
                                range.setPermitDelete("1");
                            }
                        }
                        SysUserRangeDataHelper.buildPowerRangeByLimitRange(range);
                    } else {
                        range.SetAsNotPowerRange();
                    }
                    // A role with both a resource limit and an object limit ends up with the
                    // merged range. A role with only one keeps that one unchanged.
                    SysUserRange resRange = roleIdWidthResRange.get(objS.getRoleId());
                    if (resRange == null) {
                        roleIdWidthResRange.put(objS.getRoleId(), range);
                    } else {
                        SysUserRange newRange = SysUserRangeDataHelper.mergeResAndObjRange(resRange, range);
                        roleIdWidthResRange.put(objS.getRoleId(), newRange);
                    }
                }
            }
        }
        List<SysUserRange> datas = new ArrayList<>();
        for (java.util.Map.Entry<String, SysUserRange> item : roleIdWidthResRange.entrySet()) {
            if (item.getValue() != null)
                datas.add(item.getValue());
        }
        // Merges the per-role ranges into the user's final range. The list is empty when no limit
        // matched the resource or data source.
        return SysUserRangeDataHelper.mergeResList(datas);
    }

    /**
     * Reads PAM_NEWOPCTRL from the app config as an integer. Missing config, a missing parameter
     * or a non-integer value all give null.
     */
    private static java.lang.Integer getOpCtrlType(SysAppCfg appCfg) {
        if (appCfg != null) {
            StringBuilder sb = new StringBuilder();
            if (appCfg.tryGetParamer("PAM_NEWOPCTRL", sb)) {
                try {
                    return Integer.parseInt(sb.toString());
                }
                catch (Exception ex){
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Queries the SYS_USERRANGE table function with user, resource and data source ids as bound
     * parameters. It returns the first row, or null when the SysUserRange check on the database
     * fails, no row comes back or any exception is logged.
     */
    private SysUserRange getUserRangeOld(GetUserRangeArgument arg) {

        String db = arg.getDb();
        String userId = arg.getUserId();
        String resId = arg.getResId();
        String dataSrcId = arg.getDataSrcId();

        DBService dbServcie = DbHelper.getDBService();
        // Placeholders come from the SQL service for the given db, so the holder syntax fits that
        // connection while the names match the keys in the parameter map.
        String sql = String.format("SELECT dataSrcId,canAdd,lookRange,updateRange,deleteRange,layerRange " +
                        "FROM [dbo].[SYS_USERRANGE](%s,%s,%s)",
                dbServcie.getSqlService().buildParamHolder(db, "userid"),
                dbServcie.getSqlService().buildParamHolder(db, "resid"),
                dbServcie.getSqlService().buildParamHolder(db, "datasrcid"));
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("resid", resId);
        params.put("datasrcid", dataSrcId);
        try {

            if (!dbServcie.getSqlService().exist(db, SysUserRange.class)) {
                return null;
            }
            List<SysUserRange> rs = dbServcie.getSqlService().select(db, sql, params, SysUserRange.class);
            if (rs == null || rs.isEmpty()) {
                return null;
            }
            return rs.get(0);
        } catch (Exception ee) {
            log.warn(ee.getMessage());
            return null;

        }
    }
}
