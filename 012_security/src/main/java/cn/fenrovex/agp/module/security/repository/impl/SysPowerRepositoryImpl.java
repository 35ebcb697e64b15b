/*
 * Loads the roles, power-tree entries, object limits and resource limits of one app from a named
 * database, each as a MobileList. Every loader follows the same path: it opens the database
 * through IDBFactory and returns an empty list with a warning if the table is missing. It then
 * builds a parameterised select on appId and appends the shared branch filter when the table has a
 * brhNO column and SysBrhDel exists. Finally it maps rows to entities and drops repeated ids. The
 * power-tree loader also drops entries whose parent chain breaks, and the resource-limit loader
 * can rebuild placeholder rows before reading.
 */
package cn.fenrovex.agp.module.security.repository.impl;

import cn.fenrovex.agp.module.security.repository.SysPowerRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeDataHelper;
import cn.fenrovex.agp.service.log.IAgpLogger;
import cn.fenrovex.agp.service.model.sys.SysPowerTree;
import cn.fenrovex.agp.service.model.sys.SysRole;
import cn.fenrovex.agp.service.model.sys.SysRoleObjLimit;
import cn.fenrovex.agp.service.model.sys.SysRoleResLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * Holds no state besides the constant filter, so each call opens its own IDB and builds its own
 * argument map.
 */
@Repository
public class SysPowerRepositoryImpl implements SysPowerRepository {
    // Keeps rows of the current branch, or shared rows not marked as deleted for that branch
    private static final String BaseFilter = " and (t0.BRHNO=%s or (ISNULL(t0.BRHNO,'')='' and not exists(select 1 from SysBrhDel where BRHNO=%s and OBJECTID=t0.%s and OBJECTTYPE='%s')))";

    @Override
    public MobileList<SysRole> loadSysRoles(String dbName, String appId) {
        IDB db = IDBFactory.createDataBase(dbName);
        final String tableName = "SYS_ROLE";
        // A missing table is not an error: it yields an empty list after a warning, so callers
        // cannot tell it apart from an app with no roles.
        if (!db.hasTable(tableName)) {
            IAgpLogger.logSqlBuilder().warn(String.format("项目未同步角色表%s.%s", appId, tableName));
            return new MobileList<>();
        }
        String cmd = String.format("select * from %s t0 where appId = %s", tableName, db.buildParamHolder("appId"));
        Map<String, Object> arg = new HashMap<>();
        arg.put(db.buildParameterName("appId"), appId);
        // The branch argument and filter are added only in branch mode; outside it the query
        // returns every role of the app regardless of BRHNO.
        if (AppContext.runningWithBrh()) {
            arg.put(db.buildParameterName("brhNO"), AppContext.getCurrentBrhNo());
            // The filter needs both the brhNO column and the SysBrhDel table; if either is absent
            // the branch parameter is still bound but not referenced.
            if (db.hasField(tableName, "brhNO") && db.hasTable("SysBrhDel")) {
                cmd += String.format(BaseFilter, db.buildParamHolder("brhNO"), db.buildParamHolder("brhNO"), "ROLEID", tableName);
            }
        }
        List<SysRole> list = new ArrayList<>();
        // Query failures are printed and swallowed, so a select that fails before any row ends in
        // the empty-list return below, while rows mapped before a failure are kept.
        try {
            db.selectMap(cmd, arg, (resultMap) -> {
                SysRole item = DbHelper.mapToEntity(resultMap, SysRole.class);
                list.add(item);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() <= 0) {
            return new MobileList<>();
        }
        // Keeps the first row for each role id in query order; e.g. a shared row and a branch row
        // both with id R1 collapse to whichever the database returned first.
        Map<String, SysRole> dictMap = new HashMap<>();
        MobileList<SysRole> result = new MobileList<>();
        for (SysRole item : list) {
            if (!dictMap.containsKey(item.getRoleId())) {
                dictMap.put(item.getRoleId(), item);
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public MobileList<SysPowerTree> loadSysPowerTrees(String dbName, String appId, Boolean isCfg) {
        IDB db = IDBFactory.createDataBase(dbName);
        // With isCfg, SYSPOWERTREE is joined with SYSAPP so entries of apps whose PAPPID equals
        // appId are included; otherwise only valid rows of SYS_POWERTREE are read, with no app
        // condition in the SQL text, and String.format ignores the two unused holder arguments.
        final String tableName = isCfg ? "SYSPOWERTREE" : "SYS_POWERTREE";
        if (!db.hasTable(tableName)) {
            IAgpLogger.logSqlBuilder().warn(String.format("项目未同步权限表%s.%s", appId, tableName));
            return new MobileList<>();
        }
        String cmd = String.format(isCfg ? "select t0.* from %s t0 , SYSAPP t1 where t0.isValid = 1 AND t0.APPID = t1.APPID  AND ( t0.appId = %s or t1.PAPPID = %s )" : "select * from %s t0 where isValid=1 ", tableName, db.buildParamHolder("appId"), db.buildParamHolder("appId"));
        Map<String, Object> arg = new HashMap<>();
        arg.put(db.buildParameterName("appId"), appId);
        // Unlike the role and object-limit loaders, the branch number is always bound, as an empty
        // string when there is no current branch, and the filter does not depend on branch mode.
        String brhno = (AppContext.getCurrentBrhNo() == null ? "" : AppContext.getCurrentBrhNo());
        arg.put(db.buildParameterName("brhNO"), brhno);
        if (db.hasField(tableName, "brhNO") && db.hasTable("SysBrhDel")) {
            cmd += String.format(BaseFilter, db.buildParamHolder("brhNO"), db.buildParamHolder("brhNO"), "POWERCTRLID", tableName);
        }
        List<SysPowerTree> list = new ArrayList<>();
        try {
            db.selectMap(cmd, arg, (resultMap) -> {
                SysPowerTree item = DbHelper.mapToEntity(resultMap, SysPowerTree.class);
                list.add(item);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() <= 0) {
            return new MobileList<>();
        }
        // toMap has no merge function, so two rows with the same power id throw
        // IllegalStateException here, outside the try; without isCfg the map's values become the
        // result, in HashMap order.
        Map<String, SysPowerTree> dictMap = list.stream().collect(Collectors.toMap(SysPowerTree::getPowerCtrlId, t -> t));
        MobileList<SysPowerTree> result = new MobileList<>();
        if (isCfg)
            for (SysPowerTree item : list) {
                // Items with a blank parent id are kept directly; for others the ancestor chain is
                // walked, with parents recording visited ids so a cycle ends the loop.
                if (StringUtils.isNotBlank(item.getPPowerCtrlId())) {
                    Map<String, SysPowerTree> parents = new HashMap<>();
                    SysPowerTree parent = dictMap.get(item.getPPowerCtrlId());
                    // A parent not found under its plain id is looked up under the branch-suffixed
                    // id, e.g. parent P1 in branch 01 is looked up as P1_BRH01.
                    if (parent == null && StringUtils.isNotBlank(brhno))
                        parent = dictMap.get(item.getPPowerCtrlId() + "_BRH" + brhno);
                    // The loop stops when a lookup finds nothing, leaving parent null so the item
                    // is skipped, or when the current parent is already recorded, which happens at
                    // an ancestor with a blank parent id because it is not replaced; e.g. A→B→C
                    // with C a root keeps A, while A→B with B absent drops A.
                    while (parent != null && !parents.containsKey(parent.getPowerCtrlId())) {
                        parents.put(parent.getPowerCtrlId(), parent);
                        if (StringUtils.isNotBlank(parent.getPPowerCtrlId())) {
                            parent = dictMap.get(parent.getPPowerCtrlId());
                            if (parent == null && StringUtils.isNotBlank(brhno))
                                parent = dictMap.get(item.getPPowerCtrlId() + "_BRH" + brhno);
                        }
                    }
                    if (parent == null) {
                        continue;//找不到父节点
                    }
                }
                result.add(item);
            }
        else
            result.addAll(dictMap.values());
        return result;
    }

    @Override
    public MobileList<SysRoleObjLimit> loadSysRoleObjLimits(String dbName, String appId) {
        // appId is replaced by the value of AppHelper.getParentAppId before both the warning and
        // the query, so limits are read under that id rather than the one passed in.
        appId = AppHelper.getParentAppId(appId);
        IDB db = IDBFactory.createDataBase(dbName);
        final String tableName = "SYS_ROLEOBJLIMIT";
        if (!db.hasTable(tableName)) {
            IAgpLogger.logSqlBuilder().warn(String.format("项目未同步权限表%s.%s", appId, tableName));
            return new MobileList<>();
        }
        String cmd = String.format("select * from %s t0 where appId = %s", tableName, db.buildParamHolder("appId"));
        Map<String, Object> arg = new HashMap<>();
        arg.put(db.buildParameterName("appId"), appId);
        // As with roles, the branch argument and filter apply only in branch mode, here keyed on
        // LIMITID.
        if (AppContext.runningWithBrh()) {
            arg.put(db.buildParameterName("brhNO"), AppContext.getCurrentBrhNo());
            if (db.hasField(tableName, "brhNO") && db.hasTable("SysBrhDel")) {
                cmd += String.format(BaseFilter, db.buildParamHolder("brhNO"), db.buildParamHolder("brhNO"), "LIMITID", tableName);
            }
        }
        List<SysRoleObjLimit> list = new ArrayList<>();
        try {
            db.selectMap(cmd, arg, (resultMap) -> {
                SysRoleObjLimit item = DbHelper.mapToEntity(resultMap, SysRoleObjLimit.class);
                list.add(item);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() <= 0) {
            return new MobileList<>();
        }
        Map<String, SysRoleObjLimit> dictMap = new HashMap<>();
        MobileList<SysRoleObjLimit> result = new MobileList<>();
        for (SysRoleObjLimit item : list) {
            if (!dictMap.containsKey(item.getLimitId())) {
                dictMap.put(item.getLimitId(), item);
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public MobileList<SysRoleResLimit> loadSysRoleResLimits(String dbName, String appId, boolean isCfg) {
        appId = AppHelper.getParentAppId(appId);
        IDB db = IDBFactory.createDataBase(dbName);
        final String tableName = "SYS_ROLERESLIMIT";
        if (!db.hasTable(tableName)) {
            IAgpLogger.logSqlBuilder().warn(String.format("项目未同步权限表%s.%s", appId, tableName));
            return new MobileList<>();
        }
        String cmd = String.format("select * from %s t0 where appId = %s", tableName, db.buildParamHolder("appId"));
        // cmd1 deletes the app's rows whose ROLEID is null or empty; cmd2 inserts one such row for
        // each SYSRES resource of the app flagged ISPOWERITEM, with a NEWID() limit id, an empty
        // role, all four permit flags 0, and APPID and BRHNO copied.
        String cmd1 = String.format("DELETE FROM SYS_ROLERESLIMIT WHERE APPID=%s and isnull(ROLEID,'')=''", db.buildParamHolder("appId"));
        String cmd2 = String.format("INSERT INTO SYS_ROLERESLIMIT(LIMITID,ROLEID,RESID,PERMITLOOK,PERMITADD,PERMITUPD,PERMITDEL,APPID,BRHNO)\n" +
                "      SELECT NEWID(),'',RESID,0,0,0,0,APPID,BRHNO\n" +
                "      FROM SYSRES t0 WHERE APPID=%s AND ISNULL(ISPOWERITEM,0)=1", db.buildParamHolder("appId"));
        Map<String, Object> arg = new HashMap<>();
        arg.put(db.buildParameterName("appId"), appId);
        // The branch number is bound whether or not branch mode is on, and may be null when there
        // is no current branch.
        arg.put(db.buildParameterName("brhNO"), AppContext.getCurrentBrhNo());
        if (db.hasField(tableName, "brhNO") && db.hasTable("SysBrhDel")) {
            cmd += String.format(BaseFilter, db.buildParamHolder("brhNO"), db.buildParamHolder("brhNO"), "LIMITID", tableName);
            // The same filter is appended to the insert, where t0 is SYSRES and RESGUID is the id
            // column, with SYS_ROLERESLIMIT still passed as the object type.
            cmd2 += String.format(BaseFilter, db.buildParamHolder("brhNO"), db.buildParamHolder("brhNO"), "RESGUID", tableName);
        }
        // Only with isCfg are the placeholder rows rebuilt, deleting before inserting so repeated
        // calls do not pile up copies; these updates sit outside the try, so their exceptions
        // reach the caller.
        if (isCfg) {
            db.executeUpdate(cmd1, arg);
            db.executeUpdate(cmd2, arg);
        }
        List<SysRoleResLimit> list = new ArrayList<>();
        try {
            db.selectMap(cmd, arg, (resultMap) -> {
                // Rows are converted by SysUserRangeDataHelper.convertResLimit instead of the
                // DbHelper.mapToEntity mapping used by the other loaders.
                SysRoleResLimit item = SysUserRangeDataHelper.convertResLimit(resultMap);
                list.add(item);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() <= 0) {
            return new MobileList<>();
        }
        Map<String, SysRoleResLimit> dictMap = new HashMap<>();
        MobileList<SysRoleResLimit> result = new MobileList<>();
        // Duplicate limit ids keep the first row; placeholder rows carry fresh NEWID() ids, so
        // they are not collapsed with each other.
        for (SysRoleResLimit item : list) {
            if (!dictMap.containsKey(item.getLimitId())) {
                dictMap.put(item.getLimitId(), item);
                result.add(item);
            }
        }
        return result;
    }
}
