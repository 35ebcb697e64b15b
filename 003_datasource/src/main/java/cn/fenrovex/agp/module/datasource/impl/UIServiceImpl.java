/*
 * Stores per-user or app-wide UI preference rows in SYS_PREFERENCES and keeps a JSON copy of the
 * current user's rows in that user's extension arguments. It also reads dynamic form field lists
 * stored as JSON under cfgname 'ADDFIELD', and tracks progress of long-running jobs that is pushed
 * to a user over a websocket. On save, the public methods open a transaction scope and delegate to
 * saveSysPreferences(IDB, ...), which picks the owning user id, deletes overlapping rows, looks up
 * an existing row id and then inserts or updates. updateCacheUserPreferences then re-reads the
 * rows before commit. For progress, startProgressRate registers a message in a static map and
 * starts a sender task; appendProgressRate changes that shared entry from other threads until a
 * nonzero status stops the sender.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.IWebsockerServer;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.UIService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.datasource.ResDictFieldRefType;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.dynamicfield.DynamicField;
import cn.fenrovex.agp.service.model.dynamicfield.DynamicFieldList;
import cn.fenrovex.agp.service.model.dynamicfield.FetchDynamicFieldArgument;
import cn.fenrovex.agp.service.model.dynamicfield.FetchDynamicFieldResult;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceArgument;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceListArgument;
import cn.fenrovex.agp.service.model.sys.SysPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Service;

/// <summary>
/// 界面服务
/// </summary>
@Service
public class UIServiceImpl implements UIService {
    /**
     * Used only by getSysPreferencesExistId, which logs lookup failures at debug level instead of
     * propagating them.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());
    static final Lock lockObj = new ReentrantLock();

    /**
     * Puts a fresh message with rate 0 into the shared map for this user, replacing any earlier
     * entry, and schedules the sender task; a blank userId does nothing.
     */
    public void startProgressRate(String userId) {
        new ProgressBarService().startSendRate(userId);
    }

    /**
     * Returns -1 when the user has no progress entry, which is also the case once the sender has
     * pushed the final message and removed the entry.
     */
    public int fetchProgressRate(String userid) {
        return ProgressBarService.getRate(userid);
    }

    /**
     * Changes only an entry already registered by startProgressRate and is ignored otherwise; any
     * status other than 0 makes the sender push one last message and stop.
     */
    public void appendProgressRate(String userid, int rate, int status, String remark) {
        ProgressBarService.appendRate(userid, rate, status, remark);
    }

    /**
     * A null argument or an empty item list returns before any write. All items are saved in one
     * transaction scope, and the cache is refreshed once after the last item. Any failure is
     * wrapped in AppException and leaves the scope before commit is reached.
     */
    @Override
    public void saveAllSysPreferences(SaveSysPreferenceListArgument extSysPreferences) {
        IDB dataBase = DbHelper.createDataBase();
        if (extSysPreferences == null) {
            return;
        }
        List<SaveSysPreferenceArgument> saveArgumentList = extSysPreferences.getItems();
        if (saveArgumentList == null || saveArgumentList.size() == 0) {
            return;
        }
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            for (SaveSysPreferenceArgument saveArgument : saveArgumentList) {
                saveSysPreferences(dataBase, saveArgument);
            }
            //重新缓存该用户的配置
            updateCacheUserPreferences();
            scope.commit();
        } catch (Exception ee) {
            throw new AppException(ee);
        }
    }

    /**
     * Returns the dynamic field result only when retrieveDynamicFields is 1, otherwise null; the
     * cache refresh runs before commit, as in the list variant.
     */
    @Override
    public FetchDynamicFieldResult saveSysPreferences(SaveSysPreferenceArgument saveArgument) {
        IDB dataBase = DbHelper.createDataBase();
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            FetchDynamicFieldResult result= saveSysPreferences(dataBase, saveArgument);
            //重新缓存该用户的配置
            updateCacheUserPreferences();
            scope.commit();
            return  result;
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * Runs without a transaction scope. When applyToAllUser is null or not 1, the delete is
     * limited to the current user, so a current user must exist. When it is 1, userId stays null
     * and matching rows of every user are removed. If view, part instance and cfg name are also
     * empty, nothing is deleted.
     */
    public void delectSysPreferences(SaveSysPreferenceArgument saveArgument) {
        IDB dataBase = DbHelper.createDataBase();
        /*将配置删除，然后重新更新缓存*/
        String userId = null;
        if (saveArgument.getApplyToAllUser() == null || saveArgument.getApplyToAllUser() != 1) {
            userId = getUser().getId();
        }
        deleteSysPreferences(dataBase, userId, saveArgument.getUiViewId(), saveArgument.getPartinsId(), saveArgument.getCfgName());
        updateCacheUserPreferences();
    }

    /**
     * Does nothing without a current user. It queries by the user's own id, so rows shared under
     * userId "-1" are not part of the cached list. When the query finds no rows, or fails and
     * returns null, the "userPreferences" key is removed instead of being left stale.
     */
    void updateCacheUserPreferences() {
        IUser user = getUser();
        if (user != null) {
            String userId = user.getId();
            String appId = getAppID();
            List<SysPreferences> userPreferences = getUserPreferences(userId, appId);
            if (userPreferences != null && userPreferences.size() > 0) {
                user.getExtArgument().add("userPreferences", SerializeFactory.toJson(userPreferences,true));
            } else {
                user.getExtArgument().remove("userPreferences");
            }
        }
    }

    /**
     * Empty userId or appId fall back to the current user and app inside the filter-based
     * overload.
     */
    @Override
    public List<SysPreferences> getUserPreferences(String userId, String appId) {
        SysPreferences sysPreferences = new SysPreferences();
        sysPreferences.setUserId(userId);
        sysPreferences.setAppId(appId);
        return getUserPreferences(sysPreferences);
    }

    /**
     * USERID is always a filter, and UIVIEWID and PARTINSID are added only when set. APPID comes
     * from the argument or else from the current context. Example: userId "u1", empty view,
     * partinsId "p1" and empty appId with current app "a" give "USERID = ? and PARTINSID = ? and
     * APPID = ?". Returns null when there is no userId and no current user, or when the query
     * throws.
     */
    @Override
    public List<SysPreferences> getUserPreferences(SysPreferences sysPreferences) {
        Map<String, Object> parm = new HashMap<>();
        if (StringUtils.isEmpty(sysPreferences.getUserId())) {
            if (getUser() == null) return null;
            String userId = getUser().getId();
            parm.put("USERID", userId);
        } else {
            parm.put("USERID", sysPreferences.getUserId());
        }
        IDB dataBase = DbHelper.createDataBase();
        // Each placeholder from buildParamHolder is bound by the same key that is put into parm.
        StringBuilder sql = new StringBuilder("select * from SYS_PREFERENCES where USERID = " + dataBase.buildParamHolder("USERID"));
        if (!StringUtils.isEmpty(sysPreferences.getUiViewId())) {
            sql.append(" and UIVIEWID = ").append(dataBase.buildParamHolder("UIVIEWID"));
            parm.put("UIVIEWID", sysPreferences.getUiViewId());
        }
        if (!StringUtils.isEmpty(sysPreferences.getPartinsId())) {
            sql.append(" and PARTINSID = ").append(dataBase.buildParamHolder("PARTINSID"));
            parm.put("PARTINSID", sysPreferences.getPartinsId());
        }
        String appId = sysPreferences.getAppId();
        if (StringUtils.isEmpty(appId)) {
            appId = getAppID();
        }
        if (!StringUtils.isEmpty(appId)) {
            sql.append(" and APPID = ").append(dataBase.buildParamHolder("APPID"));
            parm.put("APPID", appId);
        }
        List<SysPreferences> result = null;
        try {
            result = (ArrayList<SysPreferences>) dataBase.select(sql.toString(), parm, SysPreferences.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Every row saved through saveSysPreferences takes its APPID from here, whatever the argument
     * carries.
     */
    public static String getAppID() {
        return AppContext.getCurrentAppIdNoBrno();
    }

    /**
     * May return null; the callers that call getId() on it directly assume a logged-in user.
     */
    public static IUser getUser() {
        return AppContext.getCurrentUser();
    }

    /**
     * 保存界面偏好配置
     *
     * @param dataBase
     * @param saveArgument
     */
    public FetchDynamicFieldResult saveSysPreferences(IDB dataBase, SaveSysPreferenceArgument saveArgument) {
        SysPreferences sysPreferences = new SysPreferences();
        sysPreferences.setUiViewId(saveArgument.getUiViewId());
        sysPreferences.setPartinsId(saveArgument.getPartinsId());
        sysPreferences.setCfgId(saveArgument.getCfgId());
        sysPreferences.setCfgData(saveArgument.getCfgData());
        sysPreferences.setCfgName(saveArgument.getCfgName());
        sysPreferences.setPItemId(saveArgument.getPItemId());
        sysPreferences.setPartItemName(saveArgument.getPartItemName());
        sysPreferences.setItemIcon(saveArgument.getItemIcon());
        sysPreferences.setPartItemId(saveArgument.getPartItemId());
        sysPreferences.setUserId(saveArgument.getUserId());
        sysPreferences.setAppId(getAppID());
        sysPreferences.setInitvalue00(saveArgument.getInitvalue00());
        sysPreferences.setInitvalue01(saveArgument.getInitvalue01());
        sysPreferences.setInitvalue02(saveArgument.getInitvalue02());
        sysPreferences.setInitvalue03(saveArgument.getInitvalue03());
        sysPreferences.setInitvalue04(saveArgument.getInitvalue04());
        sysPreferences.setInitvalue05(saveArgument.getInitvalue05());
        sysPreferences.setInitvalue06(saveArgument.getInitvalue06());
        sysPreferences.setInitvalue07(saveArgument.getInitvalue07());
        sysPreferences.setInitvalue08(saveArgument.getInitvalue08());
        sysPreferences.setInitvalue09(saveArgument.getInitvalue09());
        try {
            // App-wide rows are stored under userId "-1". With clearPersonalSetting 1, userId null
            // deletes matching rows of all users; otherwise only the current user's own matching
            // rows go, so that user then sees the shared value.
            if (saveArgument.getApplyToAllUser() != null && saveArgument.getApplyToAllUser() == 1) {
                sysPreferences.setUserId("-1");
                if (saveArgument.getClearPersonalSetting() != null && saveArgument.getClearPersonalSetting() == 1) {//是否清除单个用户配置
                    deleteSysPreferences(dataBase, null, saveArgument.getUiViewId(), saveArgument.getPartinsId(), saveArgument.getCfgName());
                } else { //自己已有数据，需要清掉。(验证自己有，别人没有的场景)
                    deleteSysPreferences(dataBase, getUser().getId(), saveArgument.getUiViewId(), saveArgument.getPartinsId(), saveArgument.getCfgName());
                }
            } else {
                String userId = getUser().getId();
                sysPreferences.setUserId(userId);
            }
            // A null or empty id means no row matches the owner and key columns, so a new row is
            // inserted.
            String id = getSysPreferencesExistId(dataBase, sysPreferences);
            Map<String, Object> map;
            // When the table schema is known, SQL is built by hand and limited to real columns;
            // otherwise the entity-based insert and update of IDB are used.
            TableSchema schema = dataBase.getTableSchema("SYS_PREFERENCES");
            if (schema != null) {
                StringBuilder sb = new StringBuilder();
                // New rows get a UUID as PREFERENCEID. Only non-null values whose key is a schema
                // column are listed. Example: {PREFERENCEID:"x", USERID:"u", CFGDATA:null} yields
                // "INSERT INTO <table> (PREFERENCEID, USERID) VALUES (<ph>, <ph>)", leaving
                // CFGDATA to the database.
                if (StringUtils.isEmpty(id)) {
                    sysPreferences.setPreferenceId(GeneralUtil.UUID());
                    map = BeanHelper.entityToMap(sysPreferences);
                    boolean first = true;
                    sb.append("INSERT INTO ").append(schema.getTableName()).append(" (");
                    StringBuilder values = new StringBuilder();
                    for (Map.Entry<String, Object> ent : map.entrySet()) {
                        String field = ent.getKey();
                        Object value = ent.getValue();
                        if (value == null || !schema.getFields().containsKey(field)) {
                            continue;
                        }
                        if (!first) {
                            sb.append(", ");
                            values.append(", ");
                        }
                        sb.append(field);
                        values.append(dataBase.buildParamHolder(field));
                        first = false;
                    }
                    sb.append(") VALUES (").append(values).append(")");
                } else {
                    sysPreferences.setPreferenceId(id);
                    map = BeanHelper.entityToMap(sysPreferences);
                    sb.append("UPDATE ").append(schema.getTableName()).append(" SET ");
                    boolean first = true;
                    // Unlike the insert, values are not filtered for null, so every schema column
                    // in the map except the key is set, including any null entries the map holds.
                    for (String field : map.keySet()) {
                        if (schema.getFields().containsKey(field) && !"PREFERENCEID".equalsIgnoreCase(field)) {
                            if (!first) {
                                sb.append(", ");
                            }
                            sb.append(field).append(" = ").append(dataBase.buildParamHolder(field));
                            first = false;
                        }
                    }
                    // The row is picked by the id found above; the same map supplies both the SET
                    // values and this key.
                    sb.append(" WHERE PREFERENCEID = ").append(dataBase.buildParamHolder("preferenceId"));
                }
                dataBase.executeUpdate(sb.toString(), map);
            } else {
                if (StringUtils.isEmpty(id)) {
                    sysPreferences.setPreferenceId(GeneralUtil.UUID());
                    dataBase.insert(sysPreferences, "SYS_PREFERENCES");
                } else {
                    sysPreferences.setPreferenceId(id);
                    dataBase.update(sysPreferences, "SYS_PREFERENCES");
                }
            }
            // The follow-up read uses the argument's userId; a blank one makes
            // loadFormDynamicFields read only shared "-1" rows. Only the first result is returned.
            if (saveArgument.getRetrieveDynamicFields() != null && saveArgument.getRetrieveDynamicFields() == 1) {
                FetchDynamicFieldArgument fetchArg = new FetchDynamicFieldArgument();
                fetchArg.setPartInsId(saveArgument.getPartinsId());
                fetchArg.setUserId(saveArgument.getUserId());
                List<FetchDynamicFieldResult> lists = getFormDynamicFields(fetchArg);
                if (lists != null && lists.size() > 0) {
                    return lists.get(0);
                }
            }
        } catch (Exception ee) {
            throw new AppException(ee);
        }
        return null;
    }

    /**
     * Builds an equality filter from the non-empty arguments only. A null userId matches every
     * user. With all four empty, the delete is skipped, so it never runs without a filter.
     */
    private void deleteSysPreferences(IDB dataBase, String userId, String uiviewId, String partinsid, String cfgName) {
        Map<String, Object> parm = new HashMap<>();
        if (!StringUtils.isEmpty(userId)) {
            parm.put("USERID", userId);
        }
        if (!StringUtils.isEmpty(uiviewId)) {
            parm.put("UIVIEWID", uiviewId);
        }
        if (!StringUtils.isEmpty(partinsid)) {
            parm.put("PARTINSID", partinsid);
        }
        if (!StringUtils.isEmpty(cfgName)) {
            parm.put("CFGNAME", cfgName);
        }
        if (parm.size() > 0) {
            dataBase.delete("SYS_PREFERENCES", parm);
        }
    }

    /**
     * Finds the row that a save would overwrite. USERID and PARTINSID are always bound, even when
     * null. For view, cfg id, cfg name and part item id, an empty value becomes IS NULL, so a row
     * that has a value does not match an argument without one. Example: cfgId "c1" and empty
     * cfgName add "and CFGID = <ph> and CFGNAME IS NULL". A failing query is logged and treated as
     * not found.
     */
    private String getSysPreferencesExistId(IDB dataBase, SysPreferences sysPreferences) {
        HashMap<String, Object> map = new HashMap<>();
        StringBuilder sql = new StringBuilder(String.format("select * from SYS_PREFERENCES where USERID = %s and PARTINSID = %s", dataBase.buildParamHolder("USERID"), dataBase.buildParamHolder("PARTINSID")));
        map.put("USERID", sysPreferences.getUserId());
        map.put("PARTINSID", sysPreferences.getPartinsId());

        if (StringUtils.isEmpty(sysPreferences.getUiViewId())) {
            sql.append(" and UIVIEWID IS NULL");
        } else {
            sql.append(String.format(" and UIVIEWID = %s ", dataBase.buildParamHolder("UIVIEWID")));
            map.put("UIVIEWID", sysPreferences.getUiViewId());
        }

        if (!StringUtils.isEmpty(sysPreferences.getCfgId())) {
            sql.append(" and CFGID = ").append(dataBase.buildParamHolder("CFGID"));
            map.put("CFGID", sysPreferences.getCfgId());
        } else {
            sql.append(" and CFGID IS NULL");
        }

        if (!StringUtils.isEmpty(sysPreferences.getCfgName())) {
            sql.append(" and CFGNAME = ").append(dataBase.buildParamHolder("CFGNAME"));
            map.put("CFGNAME", sysPreferences.getCfgName());
        } else {
            sql.append(" and CFGNAME IS NULL");
        }

        if (!StringUtils.isEmpty(sysPreferences.getPartItemId())) {
            sql.append(" and PARTITEMID = ").append(dataBase.buildParamHolder("PARTITEMID"));
            map.put("PARTITEMID", sysPreferences.getPartItemId());
        } else {
            sql.append(" and PARTITEMID IS NULL");
        }

        try {
            Map row = dataBase.selectMapOne(sql.toString(), map);
            if (row == null) {
                return null;
            }
            // A row without PREFERENCEID yields "", which the caller's isEmpty check also treats
            // as absent, leading to an insert.
            Object v = row.getOrDefault("PREFERENCEID", "");
            return v == null ? null : v.toString();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return null;

    }

    /**
     * 获取实体表里的未使用的字段
     *
     * @param resId 资源ID
     */
    public List<DynamicField> getTableUnUseColumns(String resId) {
        List<DynamicField> fields = new ArrayList<>();
        if (StringUtils.isBlank(resId)) {
            return fields;
        }
        IResDataDict dict = AgpModelService.instance().fetchResDict(resId, true);
        if (dict != null) {
            IDB dataBase = DbHelper.createDataBase();
            TableSchema table = dataBase.getTableSchema(dict.getStorageName());
            if (table != null) {
                Map<String, TableSchema.TableField> fieldMap = table.getFields();
                if (fieldMap == null || fieldMap.isEmpty() || dict.getDataColumns().isEmpty()) {
                    return fields;
                }
                for (Map.Entry f : fieldMap.entrySet()) {
                    Object obj = dict.getColumn(f.getKey().toString());
                    if (obj != null) {
                        continue;
                    }
                    DynamicField newField = new DynamicField();
                    TableSchema.TableField fvalue = (TableSchema.TableField) f.getValue();
                    newField.setFieldname(fvalue.getFieldName());
                    newField.setDispname(fvalue.getFieldName());
                    newField.setFieldlen(fvalue.getFieldLen());
                    newField.setNotnull(fvalue.isNullable() ? 0 : 1);
                    fields.add(newField);
                }
            }
        }
        return fields;
    }

    /**
     * 根据配置id和用户id获取sys_preference里的字段列表数据
     *
     * @param argument 参数
     */
    public List<FetchDynamicFieldResult> getFormDynamicFields(FetchDynamicFieldArgument argument) {
        String[] cfgIds = argument.getPartInsIds();
        String[] userIds = argument.getUserIds();
        if (cfgIds == null && !StringUtils.isBlank(argument.getPartInsId())) {
            cfgIds = new String[]{argument.getPartInsId()};
        }
        if (userIds == null && StringUtils.isNotBlank(argument.getUserId())) {
            userIds = new String[]{argument.getUserId()};
        }

        List<FetchDynamicFieldResult> results = loadFormDynamicFields(cfgIds, userIds);
        if (argument.isChangeFields()) {
            //如果需要进行动态字段变更，则提前返回数据
            return results;
        }
        if (results != null && results.size() > 0) {
            if (StringUtils.isBlank(argument.getResId())) {
                resolveDynamicFields(results);
            } else {
                appendResDictField(results.get(0), argument.getResId());
            }
            return results;
        } else if (StringUtils.isNotBlank(argument.getResId())) {
            FetchDynamicFieldResult result = new FetchDynamicFieldResult();
            result.setCfgId(argument.getPartInsId());
            //此处生成新的配置项ID
            result.setPreferenceId(StringUtils.getUUID());
            appendResDictField(result, argument.getResId());

            results = new ArrayList<>();
            results.add(result);
            return results;
        } else {
            return null;
        }
    }


    /**
     * Returns null for null or empty cfgIds, and also when the query fails; no matching rows give
     * an empty list. Ids are written into the SQL as literals with single quotes doubled.
     */
    public List<FetchDynamicFieldResult> loadFormDynamicFields(String[] cfgIds, String[] userIds) {
        if (cfgIds == null || cfgIds.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        // Pairs ids by index only when both arrays have the same length; a blank user id selects
        // the shared "-1" row. Example: cfgIds {"p1","p2"} and userIds {"u1",""} give
        // "(partinsid='p1' and userid='u1') or (partinsid='p2' and userid='-1')".
        if (userIds != null && userIds.length == cfgIds.length) {
            //如果配置ID的用户ID是一一对应的，则可以区分用户
            sb.append("select * from SYS_PREFERENCES where cfgname='ADDFIELD' and (");
            for (int i = 0; i < cfgIds.length; i++) {
                String cfgId = cfgIds[i];
                String userId = userIds[i];
                if (i > 0) {
                    sb.append(" or ");
                }
                sb.append("(partinsid='").append(cfgId.replace("'", "''")).append("'");
                if (StringUtils.isBlank(userId)) {
                    sb.append(" and userid='-1'");
                } else {
                    sb.append(" and userid='").append(userId.replace("'", "''")).append("'");
                }
                sb.append(")");
            }
            sb.append(")");
        } else {
            // Without paired user ids, the user ids are ignored and only shared "-1" rows are
            // read, using = for one id and IN for several.
            sb.append("select * from SYS_PREFERENCES where userid='-1' and cfgname='ADDFIELD'");
            if (cfgIds.length == 1) {
                sb.append(String.format(" and partinsid='%s'", cfgIds[0].replace("'", "''")));
            } else {
                List<String> ids = CollectionUtil.select(cfgIds, id -> "'" + id.replace("'", "''") + "'");
                sb.append(String.format(" and partinsid in(%s)", String.join(",", ids)));
            }
        }

        IDB dataBase = DbHelper.createDataBase();
        try {
            List<FetchDynamicFieldResult> results = new ArrayList<>();
            // Each row becomes a result only when its CFGDATA is non-blank and parses to a
            // non-empty DynamicFieldList; the result carries the row's part instance as cfgId.
            dataBase.selectMap(sb.toString(), null, map -> {
                SysPreferences item = DbHelper.mapToEntity(map, SysPreferences.class);
                if (StringUtils.isNotBlank(item.getCfgData())) {
                    DynamicFieldList list = JSON.parseObject(item.getCfgData(), DynamicFieldList.class);
                    if (list != null && list.size() > 0) {
                        FetchDynamicFieldResult result = new FetchDynamicFieldResult();
                        result.setFields(list.getItems());
                        result.setCfgId(item.getPartinsId());
                        result.setPreferenceId(item.getPreferenceId());
                        results.add(result);
                    }
                }
            });
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only fields with both a refType and a non-blank refid are checked. A KeyName reference to
     * "SYSSTGRP" marks the field as a status field and, when the group named by refaid exists,
     * copies its items as the field's options.
     */
    private void resolveDynamicFields(List<FetchDynamicFieldResult> results) {
        for (FetchDynamicFieldResult result : results) {
            if (result.getFields() != null) {
                for (DynamicField field : result.getFields()) {
                    if (field.getRefType() != null && StringUtils.isNotBlank(field.getRefid())) {
                        ResDictFieldRefType relation = ResDictFieldRefType.valueOf(field.getRefType());
                        if (relation == ResDictFieldRefType.KeyName) {
                            if ("SYSSTGRP".equals(field.getRefid())) {
                                field.setRefStatus(true);
                                //获取状态组中的状态选项
                                StatusGroup group = AgpModelService.instance().fetchStatusGroup(field.getRefaid(), true);
                                if (group != null) {
                                    field.setStatusOptions(group.getItems());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds each non-key dictionary column whose name is not already a field, compared ignoring
     * case, with display, name and datatype value. Existing fields are left as they are. Example:
     * fields ["NAME"] and columns ID (key), name and AGE add only AGE. Without a dictionary or
     * columns, the result is unchanged.
     */
    private void appendResDictField(FetchDynamicFieldResult result, String resId) {
        IResDataDict resDataDict = AgpModelService.instance().fetchResDict(resId, true);
        if (resDataDict != null && resDataDict.getDataColumns().size() > 0) {
            DynamicField dynamicField = null;
            List<DynamicField> fields = result.getFields();
            if (fields == null) {
                //如果为空，此处创建
                fields = new ArrayList<>();
                result.setFields(fields);
            }
            for (Object obj : resDataDict.getDataColumns()) {
                IResDictField field = (IResDictField) obj;
                if (!field.isKeyColumn() && !CollectionUtil.any(fields, f -> f.getFieldname().equalsIgnoreCase(field.getColumnName()))) {
                    dynamicField = new DynamicField();
                    dynamicField.setDispname(field.getDisplay());
                    dynamicField.setFieldname(field.getColumnName());
                    dynamicField.setDatatype(field.getDataType().getValue());
                    fields.add(dynamicField);
                }
            }

        }
    }

    /**
     * 导入进度条说明
     */
    static class ProgressBarService {
        /**
         * Static, so it is shared by all instances and threads, with one entry per user id. Start
         * methods write it, appendRate changes an entry in place, and the sender removes the entry
         * when the job finishes.
         */
        public static Map<String, InOrOutExcelMessage> messageMap = new ConcurrentHashMap<>();
        /**
         * A pool sized 5; each sender task holds a thread until its entry's status leaves 0.
         */
        static ExecutorService fixedThreadPool = ExecutorServiceHelper.newFixedThreadPool(5, "pgsbar");

        private ExecutorService getExecutorService() {
            return fixedThreadPool;
        }

        /**
         * Falls back to the id "admin" when no user is in context, the same fallback appendRate
         * uses, so both sides reach the same entry.
         */
        public void startSendRate() {
            String currentUserId = null;
            IUser user = AppContext.getCurrentUser();
            if (user == null) {
                currentUserId = "admin";
            } else {
                currentUserId = user.getId();
            }
            startSendRate(currentUserId);
        }

        /**
         * Creates the user's entry before scheduling the sender, so appendRate calls made right
         * after this return already find it.
         */
        public void startSendRate(final String userId) {
            if (StringUtils.isBlank(userId)) {
                return;
            }
            InOrOutExcelMessage message = new InOrOutExcelMessage();
            message.setRate(0);
            message.setRate(0);
            message.setRemark("");
            messageMap.put(userId, message);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    IWebsockerServer websockerServer = IWebsockerServer.instance();
                    // While the status is 0, the entry is sent about once a second. Any other
                    // status removes the entry and sends it one last time, and the removal ends
                    // the loop. Without a websocket server, the loop never runs and the entry
                    // stays until it is replaced.
                    while (messageMap.get(userId) != null && websockerServer != null) {
                        try {
                            if (messageMap.get(userId).getStatus() == 0) {
                                websockerServer.sendText(userId, SerializeFactory.toJson(messageMap.get(userId)));
                                Thread.sleep(1000);
                            } else {
                                //已结束
                                InOrOutExcelMessage finished = messageMap.remove(userId);
                                websockerServer.sendText(userId, SerializeFactory.toJson(finished));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            getExecutorService().execute(r);
        }

        /**
         * Uses the same "admin" fallback as the no-argument startSendRate, so updates reach the
         * entry that it created.
         */
        public static void appendRate(int rate, int status, String remark) {
            IUser user = AppContext.getCurrentUser();
            String userId;
            if (user == null) {
                userId = "admin";
            } else {
                userId = user.getId();
            }
            appendRate(userId, rate, status, remark);
        }

        /**
         * Changes the shared entry in place without locking; the sender picks up the new values on
         * its next pass. Setting socketType tags every later message as a process update.
         */
        public static void appendRate(String userId, int rate, int status, String remark) {
            if (StringUtils.isBlank(userId)) {
                return;
            }
            InOrOutExcelMessage out = messageMap.get(userId);
            if (out != null) {
                out.setRate(rate);
                out.setStatus(status);
                out.setRemark(remark);
                out.setSocketType("socket_key_process");
            }
        }

        /**
         * Returns -1 when no entry exists, so callers can tell "not started or finished" apart
         * from rate 0.
         */
        public static int getRate(String userId) {
            InOrOutExcelMessage out = messageMap.get(userId);
            return out == null ? -1 : messageMap.get(userId).getRate();
        }

    }

    /**
     * Progress payload sent as JSON to the user's socket. Status 0 means running and any other
     * value ends sending. The fastjson annotation names the socketType property SOCKETTYPE.
     */
    public static class InOrOutExcelMessage {
        private int rate;
        private int status;
        private String remark;

        @JSONField(name = "SOCKETTYPE")
        private String socketType;

        public String getSocketType() {
            return socketType;
        }

        public void setSocketType(String socketType) {
            this.socketType = socketType;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getRate() {
            return rate;
        }

        public int getStatus() {
            return status;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * socketType is left out of this text form, which lists only rate, status and remark.
         */
        @Override
        public String toString() {
            return "InOrOutExcelMessage{" + "rate=" + rate + ", status=" + status + ", remark='" + remark + '\'' + '}';
        }
    }
}
