/*
 * Saves, deletes and audits rows of resource tables described by IResDataDict dictionaries, while
 * subclasses supply the actual storage through abstract load, insert, update, delete and
 * table-probe methods. A save goes through updateByEntity, which loads the stored row to choose
 * between insert and update, checks the optimistic version column, converts and validates each
 * column, and writes only the values it collected; deletes go through deleteByKeyId,
 * deleteByKeyIds or deleteByEntity. Around every write, registered handlers and then the policy
 * container are fired for the Before/After events, and audit rows may be written to the SYSDATALOG
 * table. Changed key ids are gathered per resource in change maps that postChangedMessage turns
 * into one message on a shared thread pool. In cached-update mode, writes are queued in a
 * RelationHandle and replayed inside one transaction by cachedUpdate.
 */
package cn.fenrovex.agp.module.datasource.policy;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.ServiceInvokeContext;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.DataTypeHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.IPolicyGroup;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDataOperatorHandler;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.util.MessageUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.OperatorArg;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.core.util.CacheHelper;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import com.sun.org.apache.xerces.internal.dom.ElementNSImpl;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本类实现对资源表配置文件的操作、扩展行为控制的事件触发
 * 事件类型：
 * BeforeQuery(AfterQuery)
 * BeforeDelete(AfterDelete)
 * BeforeInsert(AfterInsert)
 * BeforeUpdate(AfterUpdate)
 */
public abstract class ResDataOperatorProvider {

    /**
     * 日志接口
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Resource ids whose updates are forced into the verify path (staging under the back key) even
     * when the dictionary does not mark the table as a verify table; filled by enableVerify and
     * read by isEnableVerify.
     */
    private CaseMap resNeedVerify = new CaseMap();

    /**
     * When true, updateByEntity and deleteByEntity compare the entity's version column with the
     * stored row. Only the no-argument constructor sets it; the constructor taking an argument
     * leaves it false until setNeedVersionCheck is called.
     */
    private boolean needVersionCheck;
    /**
     * Used to pick the config that chooses per-field update logging, and passed to postMessage; no
     * constructor sets it.
     */
    private String appId;
    private String DBName;

    /**
     * Set by setUser, but createLoggerItem also overwrites it with the current context user each
     * time it builds a log row.
     */
    private IUser user;
    /**
     * Checked together with a non-null policyContainer before each policy event; the handlers in
     * handlers are fired whatever its value.
     */
    private boolean allowPolicyExecute = true;
    private PolicyContainer policyContainer;
    /**
     * Handlers added without duplicates by orderOperatorHandlerEvent; each event calls them in
     * registration order, and only those whose checkResDict accepts the dictionary.
     */
    private List<IResDataOperatorHandler> handlers;
    private ServiceInvokeContext invokeContext;
    /**
     * When set, onBeforeUpdate builds a column map of the new entity, with the stored row under
     * "OLD", and keeps it in currentUpdatedSource before the BeforeUpdate policies run.
     */
    private boolean needChangedValueLog;
    /**
     * When true, updateByEntity skips doValidate for every column; nothing in this class sets it.
     */
    private boolean forbidValidate;
    private Map<String, Object> currentUpdatedSource;
    /**
     * Entity handed to the beforeSave and afterSave policies fired by beginOperate and endOperate.
     */
    private Object defaultSource;
    /**
     * Copied into every OperatorArg built by createOperatorArg.
     */
    private String sourceName;
    /**
     * Passed into every OperatorArg; the argument given to setPolicies or addPolicy goes to the
     * PolicyContainer instead.
     */
    private Object argument;


    /**
     * Per-resource sets of changed key ids, created lazily by addChangedId and read by
     * postChangedMessage. The delete map is filled by the delete methods, and the update map by
     * both the update and the insert branch of updateByEntity.
     */
    private Map<String, HashSet<String>> mapInsertChanged;
    private Map<String, HashSet<String>> mapUpdateChanged;
    private Map<String, HashSet<String>> mapDeleteChanged;


    /**
     * Non-null only after enableResDataCached(true); each write then adds the written row so
     * synCache can refresh the cache once postChangedMessage runs.
     */
    ResDatasChanged resDatasChanged;

    /**
     * Holds the rows written during this operation, per resource dictionary, split into inserted,
     * updated and deleted sets, so the cache can be refreshed in one pass after the writes. appId
     * selects the cache region; when it is null, the current app id is used at sync time.
     */
    protected class ResDatasChanged {
        private String appId;
        private Map<IResDataDict, HashSet<Object>> insertResDatas;
        private Map<IResDataDict, HashSet<Object>> updateResDatas;
        private Map<IResDataDict, HashSet<Object>> deleteResDatas;

        /**
         * Adds obj to the set for resdict in the map chosen by type: 1 means insert, 2 means
         * delete and any other value means update (updateByEntity passes 0). Maps and sets are
         * created on first use; equal objects in one set are kept once, by HashSet equality.
         */
        void addResData(IResDataDict resdict, Object obj, int type) {
            if (type == 1) {
                if (insertResDatas == null)
                    insertResDatas = new HashMap<>();
                insertResDatas.computeIfAbsent(resdict, key -> new HashSet<>());
                insertResDatas.get(resdict).add(obj);
            } else if (type == 2) {
                if (deleteResDatas == null)
                    deleteResDatas = new HashMap<>();
                deleteResDatas.computeIfAbsent(resdict, key -> new HashSet<>());
                deleteResDatas.get(resdict).add(obj);
            } else {
                if (updateResDatas == null)
                    updateResDatas = new HashMap<>();
                updateResDatas.computeIfAbsent(resdict, key -> new HashSet<>());
                updateResDatas.get(resdict).add(obj);
            }
        }



        /**
         * Inserted and updated rows are written through CacheHelper.saveToRedis, and deleted rows
         * are evicted by a key of the form "<resId>.<key value>"; for example, resource SYS_USERS
         * with key 1001 gives "SYS_USERS.1001". The delete key is read from the row's key column,
         * falling back to PAM_RESINSID as getKeyValue does. This runs on the worker thread started
         * by postChangedMessage.
         */
        public void synCache() {
            CacheService cache = CacheService.instance();
            String region = (appId == null ? AppContext.getCurrentAppId() : appId);
            String keyFormat = "%s.%s";
            String key = null;
            if (insertResDatas != null) {
                for (Map.Entry<IResDataDict, HashSet<Object>> es : insertResDatas.entrySet()) {
                    for (Object obj : es.getValue()) {
                        CacheHelper.saveToRedis(cache, es.getKey(), obj, region);
                    }
                }
            }
            if (updateResDatas != null) {
                for (Map.Entry<IResDataDict, HashSet<Object>> es : updateResDatas.entrySet()) {
                    for (Object obj : es.getValue()) {
                        CacheHelper.saveToRedis(cache, es.getKey(), obj, region);
                    }
                }
            }
            if (deleteResDatas != null) {
                for (Map.Entry<IResDataDict, HashSet<Object>> es : deleteResDatas.entrySet()) {
                    for (Object obj : es.getValue()) {
                        key = getKeyValue(obj, es.getKey().getKeyColumnName());
                        key = String.format(keyFormat, es.getKey().getResId(), key);
                        cache.evict(key, region);
                    }
                }
            }
        }

        public String getAppId() {
            return appId;
        }

        public Map<IResDataDict, HashSet<Object>> getInsertResDatas() {
            return insertResDatas;
        }

        public Map<IResDataDict, HashSet<Object>> getUpdateResDatas() {
            return updateResDatas;
        }

        public Map<IResDataDict, HashSet<Object>> getDeleteResDatas() {
            return deleteResDatas;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setInsertResDatas(Map<IResDataDict, HashSet<Object>> insertResDatas) {
            this.insertResDatas = insertResDatas;
        }

        public void setUpdateResDatas(Map<IResDataDict, HashSet<Object>> updateResDatas) {
            this.updateResDatas = updateResDatas;
        }

        public void setDeleteResDatas(Map<IResDataDict, HashSet<Object>> deleteResDatas) {
            this.deleteResDatas = deleteResDatas;
        }
    }

    /**
     * When enabled, updateByEntity writes a column of an existing row even when the entity carries
     * no <column>_OLD value to compare against; otherwise such columns are left out of the update.
     */
    public void setForceUpdate(boolean enable) {
        forceUpdate = enable;
    }

    /**
     * Enabling always starts a fresh ResDatasChanged bound to the current app id, which discards
     * any rows gathered so far; disabling drops the tracker, so later writes record nothing for
     * cache sync.
     */
    public void enableResDataCached(boolean enable) {
        enableCacheUpdate = enable;
        if (enableCacheUpdate) {
            resDatasChanged = new ResDatasChanged();
            resDatasChanged.setAppId(AppContext.getCurrentAppId());
        } else {
            resDatasChanged = null;
        }
    }

    /**
     * forceUpdate is the flag set by setForceUpdate and is copied into needForceUpdate for each
     * column in updateByEntity.
     */
    boolean enableResDataCached, forceUpdate;

    /**
     * Default construction turns version checking on.
     */
    protected ResDataOperatorProvider() {
        needVersionCheck = true;
    }

    /**
     * Keeps the argument that is handed to every OperatorArg; version checking stays off with this
     * constructor.
     */
    protected ResDataOperatorProvider(Object argument) {
        this.argument = argument;
    }

    public void setSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSource() {
        return sourceName;
    }

    public Object getArgument() {
        return argument;
    }

    public void setArgument(Object argument) {
        this.argument = argument;
    }

    public PolicyContainer getPolicyContainer() {
        return policyContainer;
    }

    /**
     * Delegates with the group's policy list, so a null group clears the policy container.
     */
    public void setPolicies(IPolicyGroup policyGroup, Object argument) {
        setPolicies(policyGroup == null ? null : policyGroup.getPolicies(), argument);
    }

    public List<IPolicy> getPolicies() {
        if (policyContainer != null)
            return policyContainer.getPolicies();
        return null;
    }

    /**
     * Appends to the existing container's list, creating the list if it is missing; a new
     * container is built only when there is none yet, and only then is argument used.
     */
    public void addPolicy(IPolicy policie, Object argument) {
        if (policyContainer != null) {
            if (policyContainer.getPolicies() == null)
                policyContainer.setPolicies(new ArrayList<>());
            policyContainer.getPolicies().add(policie);
        } else
            this.policyContainer = new PolicyContainer(CollectionUtil.list(policie), argument);
    }

    /**
     * A null list clears the policy container; otherwise null entries are dropped and the
     * remaining policies are wrapped in a new container together with argument.
     */
    public void setPolicies(List<IPolicy> policies, Object argument) {
        if (policies == null)
            this.policyContainer = null;
        else {
            List<IPolicy> pol = null;
            for (IPolicy policy : policies) {
                if (policy == null)
                    continue;
                if (pol == null)
                    pol = new ArrayList<>();
                pol.add(policy);
            }

            if (pol != null && pol.size() > 0)
                this.policyContainer = new PolicyContainer(pol.subList(0, pol.size()), argument);
        }
    }

    /**
     * Loads the named fields of the row keyed by keyId into dict; callers here treat true as "row
     * found".
     */
    protected abstract boolean doLoadData(IResDataDict resDict, Object keyId, String[] fieldNames, Map<String, Object> dict) throws Exception;

    /**
     * Loads every dictionary column that passes isValidColumnInfo for the row keyed by keyId into
     * dict; a null dictionary returns false without loading. Used to capture the stored row before
     * updates and entity deletes.
     */
    protected boolean doLoadEntityData(IResDataDict resDict, Object keyId, Map<String, Object> dict) throws Exception {
        if (resDict == null)
            return false;
        List<String> fieldNames = new ArrayList<>();
        for (Object column : resDict.getDataColumns()) {
            IResDictField dictField = (IResDictField) column;
            if (!isValidColumnInfo(dictField))
                continue;
            fieldNames.add(dictField.getColumnName());
        }
        return doLoadData(resDict, keyId, fieldNames.toArray(new String[fieldNames.size()]), dict);
    }

    /**
     * Reads each dictionary column from the entity and converts it to the column's data type;
     * columns the entity lacks are left out. Returns null for a null dictionary or entity, which
     * onBeforeUpdate checks before adding "OLD".
     */
    Map<String, Object> convertEntityToDictionary(IResDataDict resDict, Object entity) {
        if (resDict == null || entity == null) return null;
        Map<String, Object> dict = new CaseMap();
        for (Object column : resDict.getDataColumns()) {
            IResDictField columnInfo = (IResDictField) column;
            RefObject value = new RefObject();
            if (!PropertyValueHelper.getValue(entity, columnInfo.getColumnName(), false, value))
                continue;
            dict.put(columnInfo.getColumnName(), Convert.toObject(value.argValue, DataTypeHelper.fromDataType(columnInfo.getDataType())));
        }
        return dict;
    }

    /**
     * True only when dict holds the column and its value equals versionData by Convert.equals; a
     * column missing from the stored row counts as a changed version.
     */
    protected boolean isValidVersion(Map<String, Object> dict, String columnName, Object versionData) {
        if (!dict.containsKey(columnName)) return false;
        Object newVerData = dict.get(columnName);
        if (Convert.equals(versionData, newVerData)) return true;
        return false;
    }

    /**
     * Decides which dictionary columns doLoadEntityData asks the store for.
     */
    protected abstract boolean isValidColumnInfo(IResDictField columnInfo);

    /**
     * Deletes the row keyed by keyId and returns the count reported by the store.
     */
    protected abstract int doDelete(IResDataDict resDict, Object keyId) throws Exception;

    /**
     * Builds the message from the column's display name (or nothing), the kind of value and the
     * rejected value, and always throws AppException, so a Validate method never returns after a
     * failed match.
     */
    protected void throwInvalidateColumnValue(IColumnInfo columnInfo, String info, String value) {
        String msg = (columnInfo != null && StringUtils.isNotBlank(columnInfo.getDisplay()) ? columnInfo.getDisplay() : "") + info + "格式无效: " + value;
        throw new AppException(msg);
    }

    /**
     * Format patterns used by doValidate, each matched against the whole string: phone is an
     * optional 3–4 digit area code followed by hyphens, then 6–8 digits, e.g. "010-12345678";
     * mobile is 11 digits starting with one of the listed prefixes; bank account is a non-zero
     * digit followed by 15 or 18 digits, 16 or 19 in total; ID card is 15 or 18 digits, or 17
     * digits followed by X or x; zip code is exactly 6 digits; integer is an optional sign
     * followed by digits.
     */
    Pattern patternPhone = Pattern.compile("^(\\d{3,4}-+)?\\d{6,8}$");
    Pattern patternMobile = Pattern.compile("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$");
    Pattern patternEMail = Pattern.compile("[A-Za-z0-9](([_\\.\\-]?[a-zA-Z0-9]+)*)@([A-Za-z0-9]+)(([\\.\\-]?[a-zA-Z0-9]+)*)\\.([A-Za-z]{2,})");
    Pattern patternAccount = Pattern.compile("^([1-9]{1})(\\d{15}|\\d{18})$");
    Pattern patternCredit = Pattern.compile("^(^\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");
    Pattern patternMailCode = Pattern.compile("^\\d{6}$");
    Pattern patternInt = Pattern.compile("^[+-]?[0-9]+$");
    Pattern patternFloat = Pattern.compile("^[+-]?[0-9]*(\\.?)[0-9]*$");

    protected void ValidatePhone(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternPhone.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "电话号码", value);
    }

    protected void ValidateMobilePhone(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternMobile.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "手机号码", value);
    }

    protected void ValidateEMail(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternEMail.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "邮箱", value);
    }

    protected void ValidateBankAccount(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternAccount.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "账户号码", value);
    }

    protected void ValidateIdCard(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternCredit.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "身份证", value);
    }

    protected void ValidateZipCode(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternMailCode.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "邮政编码", value);
    }

    protected void ValidateInt(IColumnInfo columnInfo, String value) {
        Matcher matcher = patternInt.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "整形", value);
    }

    /**
     * A value in exponent form containing "E" is first rewritten in plain notation, e.g. "1.5E3"
     * becomes "1500", so the float pattern can match it; an unparsable one such as "1E" is
     * rejected through throwInvalidateColumnValue.
     */
    protected void ValidateFloat(IColumnInfo columnInfo, String value) {
        if (value != null && value.contains("E")) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                value = bigDecimal.toPlainString();
            } catch (Exception e) {
                throwInvalidateColumnValue(columnInfo, "浮点", value);
            }
        }
        Matcher matcher = patternFloat.matcher(value);
        if (!matcher.matches()) throwInvalidateColumnValue(columnInfo, "浮点", value);
    }

    /**
     * Queries the resource's storage table for any row whose column equals value, with the value
     * bound as a parameter; a single row found raises AppException naming the column's display
     * text and the value.
     */
    protected void ValidateUniqueKey(IResDataDict resDict, IColumnInfo columnInfo, String value) {
        IDB dataBase = DbHelper.createDataBase();
        String paramName = dataBase.buildParamHolder(columnInfo.getColumnName());
        Map<String, Object> param = new HashMap<>();
        param.put(columnInfo.getColumnName(), value);
        String cmd = "select 1 from " + resDict.getStorageName() + " where " + columnInfo.getColumnName() + " = " + paramName + "";
        Map<String, Object> result = dataBase.selectMapOne(cmd, param);
        if (result != null) {
            throw new AppException(columnInfo.getDisplay() + "已经存在----'" + value + "'");
        }
    }

    /**
     * Validates one converted column value before it is written. For SYS_USERS, WORKNO is checked
     * for uniqueness on insert or when an old work number came with the entity, before any other
     * check. A blank value fails only when the column is not-null, and otherwise ends the check.
     * Format checks take a single branch chosen by comparing the column's flag value for equality,
     * so only a column whose flags are exactly PhoneNum gets the phone check. Int64 and Double
     * columns then also get the numeric pattern.
     */
    protected void doValidate(IResDataDict resDict, IColumnInfo columnInfo, Object value, boolean exist, String workNo_old) {
        String strValue = StringUtils.toString(value);
        //系统用户 WORKNO 单独做唯一性验证：新增或带有旧工号时校验
        if("SYS_USERS".equalsIgnoreCase(resDict.getResId()) && "WORKNO".equals(columnInfo.getColumnName()) && (!exist || workNo_old!=null)){
            ValidateUniqueKey(resDict,columnInfo,strValue);
        }
        ColumnFlags flag = columnInfo.getFlags();
        if (StringUtils.isBlank(strValue)) {
            if (Convert.toBoolean(columnInfo.isNotNull())) {
                throw new AppException((StringUtils.isNotBlank(columnInfo.getDisplay()) ? columnInfo.getDisplay() : "字段值") + "不能为空");
            }
            return;
        }
        if (flag.getValue() == ColumnFlags.PhoneNum.getValue()) {
            ValidatePhone(columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.MobileNum.getValue()) {
            ValidateMobilePhone(columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.EMail.getValue()) {
            ValidateEMail(columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.BankAccount.getValue()) {
            ValidateBankAccount(columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.IdCard.getValue()) {
            ValidateIdCard(columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.ZipCode.getValue()) {
            ValidateZipCode(columnInfo, strValue);
        } else if ((flag.getValue() == ColumnFlags.UniqueKey.getValue() || flag.hasFlag(ColumnFlags.Code)) && !exist) {
            ValidateUniqueKey(resDict, columnInfo, strValue);
        } else if (flag.getValue() == ColumnFlags.Password.getValue()) {
            ValidatePassword(columnInfo, strValue);
        }
        if (DataType.Int64.equals(columnInfo.getDataType()))
            ValidateInt(columnInfo, strValue);
        else if (DataType.Double.equals(columnInfo.getDataType()))
            ValidateFloat(columnInfo, strValue);
    }

    /**
     * Hook for subclasses; the base class accepts every password.
     */
    protected void ValidatePassword(IColumnInfo columnInfo, String value) {
        //默认不做密码规则校验
    }

    /**
     * Resource id and table name of the audit log table.
     */
    protected static final String SysDataLog = "SYSDATALOG";

    /**
     * Records id under resId in the map held by ref, creating the map and the set on first use;
     * callers read the map back from ref because it may have been created here. Null or blank ids
     * are ignored, and an id already present in another letter case is not added again, e.g.
     * "ab12" after "AB12".
     */
    protected void addChangedId(RefObject<Map<String, HashSet<String>>> ref, String resId, Object id) {
        if (id == null)
            return;
        String ids = id.toString();
        if (StringUtils.isBlank(ids))
            return;

        if (ref.getArgValue() == null)
            ref.setArgValue(new CaseMap());
        HashSet<String> idSet = ref.getArgValue().get(resId);
        if (null == idSet) {
            idSet = new HashSet<>();
            ref.getArgValue().put(resId, idSet);
        }

        String result = CollectionUtil.findFirst(idSet, str -> str.equalsIgnoreCase(ids));
        if (StringUtils.isBlank(result)) {
            idSet.add(ids);
        }
    }

    /**
     * Returns null when resId is not in resDatas.
     */
    public IResDataDict getResDict(String resId, Map<String, IResDataDict> resDatas) {
        return resDatas.get(resId);
    }

    /**
     * Deletes one row by key. When logging is on and the dictionary has a display column, that
     * column is loaded into dict first so the delete log can name the row after it is gone. Then
     * BeforeDelete fires, the row is deleted and logged, AfterDelete fires and the id goes into
     * the delete change map. Unlike deleteByEntity, this checks no version, ignores the verify
     * flag and adds nothing for cache sync.
     */
    public void deleteByKeyId(String resId, Object keyId, IResDataDict resDict) throws Exception {
        if (resDict == null) {
            throw new Exception("ModelNotFoundExceptions:" + resId);
        }
        boolean needLog = needDataLog(resDict);
        MobileDictionary dict = new MobileDictionary(true);
        dict.put(resDict.getKeyColumnName(), keyId);
        if (needLog && StringUtils.isNotBlank(resDict.getDisplayColumnName()))
            doLoadData(resDict, keyId, new String[]{resDict.getDisplayColumnName()}, dict);
        onBeforeDelete(createOperatorArg(resDict, keyId, dict));
        doDelete(resDict, keyId);
        if (needLog)
            doDeleteLog(createOperatorArg(resDict, keyId, dict));
        onAfterDelete(createOperatorArg(resDict, keyId, dict));

        RefObject<Map<String, HashSet<String>>> ref = new RefObject<>(mapDeleteChanged);
        addChangedId(ref, resDict.getResId(), keyId);
        mapDeleteChanged = ref.getArgValue();
    }

    /**
     * needDataLog runs before the null check, so a null dictionary fails inside it rather than
     * with ModelNotFoundExceptions. Blank ids are skipped; the same dict is reused for every id,
     * and each deleted id is recorded in the change map.
     */
    public void deleteByKeyIds(String resId, List<String> keyIds, IResDataDict resDict) throws Exception {
        boolean needLog = needDataLog(resDict);
        if (resDict == null) {
            throw new Exception("ModelNotFoundExceptions:" + resId);
        }
        MobileDictionary dict = new MobileDictionary(true);

        for (String id : keyIds) {
            if (StringUtils.isBlank(id))
                continue;
            dict.put(resDict.getKeyColumnName(), id);
            if (needLog && StringUtils.isNotBlank(resDict.getDisplayColumnName()))
                doLoadData(resDict, id, new String[]{resDict.getDisplayColumnName()}, dict);
            onBeforeDelete(createOperatorArg(resDict, id, dict));
            doDelete(resDict, id);
            if (needLog)
                doDeleteLog(createOperatorArg(resDict, id, dict));
            onAfterDelete(createOperatorArg(resDict, id, dict));

            RefObject<Map<String, HashSet<String>>> ref = new RefObject<>(mapDeleteChanged);
            addChangedId(ref, resDict.getResId(), id);
            mapDeleteChanged = ref.getArgValue();
        }
    }

    /**
     * Null-checks the dictionary, then hands off to the protected deleteByEntity.
     */
    public void deleteByEntity(String resId, Object entity, IResDataDict resDict) throws Exception {
        if (resDict == null) {
            throw new Exception("ModelNotFoundExceptions:" + resId);
        }
        deleteByEntity(resDict, entity);
    }

    /**
     * Deletes the row described by entity. In cached-update mode the entity is only queued in
     * relationHandle, and nothing is written until cachedUpdate. Otherwise the stored row is
     * loaded first (load errors are logged and leave it empty); it serves the version check, fills
     * the display column into map entities when logging, and is passed to the events as the
     * existing entity.
     */
    protected void deleteByEntity(IResDataDict resDict, Object entity) throws Exception {
        if (enableCacheUpdate) {
            if (relationHandle == null)
                relationHandle = new RelationHandle(this);
            relationHandle.addDeleteCacheNode(resDict, entity);
            return;
        }
        RefObject keyValue = new RefObject(null);
        getKeyValue(entity, resDict.getKeyColumnName(), null, true, keyValue);
        Object keyId = keyValue.argValue;
        if (null == keyId) {
            throw new Exception(MessageUtil.getString("KeyId Not Found Exception"));
        }
        Map<String, Object> oldEntity = new CaseMap();
        try {
            doLoadEntityData(resDict, keyId, oldEntity);
        } catch (Exception e) {
            logger.error(e);
        }
        if (this.needVersionCheck) {
            RefObject versionData = new RefObject(null);

            // The check is skipped when the dictionary has no version column, the entity lacks it
            // or its value is blank; otherwise a mismatch with the stored row aborts before any
            // event fires.
            if (!StringUtils.isBlank(resDict.getVersionColumnName()) &&
                    PropertyValueHelper.getValue(entity, resDict.getVersionColumnName(), null, true, versionData) &&
                    !StringUtils.isBlank(versionData.argValue.toString()) &&
                    !isValidVersion(oldEntity, resDict.getVersionColumnName(), versionData.argValue)) {
                throw new Exception(MessageUtil.getString("ResDataVersionChangedExceptions", resDict.getResId(), keyId));
            }
        }
        boolean needLog = needDataLog(resDict);
        if (needLog && entity instanceof Map) {
            Map mp = (Map) entity;
            if (StringUtils.isNotBlank(resDict.getDisplayColumnName()) && !mp.containsKey(resDict.getDisplayColumnName()))
                mp.put(resDict.getDisplayColumnName(), oldEntity.get(resDict.getDisplayColumnName()));
        }
        onBeforeDelete(createOperatorArg(resDict, keyId, entity, oldEntity.isEmpty() ? null : oldEntity));
        // Verify tables keep the row and only set its ALTERFLAG to 1 through doUpdate; events,
        // logging and change tracking still run as for a real delete.
        boolean needVerify = resDict.isVerifyTable();
        int count = 0;
        if (!needVerify)
            count = doDelete(resDict, keyId);
        else {
            CaseMap map = new CaseMap();
            map.put("ALterFlag", 1);
            count = doUpdate(resDict, keyId, map);
        }
        if (needLog)
            doDeleteLog(createOperatorArg(resDict, keyId, entity));

        onAfterDelete(createOperatorArg(resDict, keyId, entity, oldEntity.isEmpty() ? null : oldEntity));

        RefObject<Map<String, HashSet<String>>> ref = new RefObject<>(mapDeleteChanged);
        addChangedId(ref, resDict.getResId(), keyId);
        mapDeleteChanged = ref.getArgValue();

        // Type 2 queues the row for eviction in synCache.
        if (resDatasChanged != null)
            resDatasChanged.addResData(resDict, entity, 2);
    }

    protected OperatorArg createOperatorArg(IResDataDict resDict, Object keyId, Object entity) {
        return new OperatorArg(sourceName, resDict, argument, keyId, entity);
    }

    /**
     * The stored row set here is what delete handlers receive in place of the entity, when one was
     * loaded.
     */
    protected OperatorArg createOperatorArg(IResDataDict resDict, Object keyId, Object entity, Object oldEntity) {
        OperatorArg arg = createOperatorArg(resDict, keyId, entity);
        arg.setExistEntity(oldEntity);
        return arg;
    }

    protected OperatorArg createOperatorArg(IResDataDict resDict) {
        return new OperatorArg(sourceName, resDict, argument);
    }

    protected OperatorArg createOperatorArg(IResDataDict resDict, List entitys) {
        return new OperatorArg(sourceName, resDict, argument, entitys);
    }

    /**
     * Runs the AfterQuery policies once per returned entity; handlers get no query events. Nothing
     * happens when the result carries no entity list.
     */
    public void onAfterQuery(OperatorArg arg) {

        if (null == arg.getEntities()) {
            return;
        }
        for (Object entity : arg.getEntities()) {
            if (policyContainer != null && allowPolicyExecute)
                policyContainer.execute(invokeContext, arg.getResId(), "AfterQuery",
                        entity, getCommandExecutorProvider(arg.getDict()));

        }
    }

    /**
     * Each entity that carries a non-blank key (or PAM_RESINSID) is deleted through
     * deleteByEntity, so version checks and cache queuing apply to each one; entities without a
     * key are skipped.
     */
    public void deleteByEntities(String resId, List<Object> entities, IResDataDict resDict) throws Exception {
        for (Object entity : entities) {
            RefObject keyValue = new RefObject(null);
            getKeyValue(entity, resDict.getKeyColumnName(), null, true, keyValue);
            Object keyId = keyValue.argValue;
            if (keyId == null || StringUtils.isBlank(keyId.toString()))
                continue;
            deleteByEntity(resDict, entity);
        }

    }

    /**
     * Hook called for every column about to be written, before type conversion; it may replace
     * value in place. hasDefaultVal tells whether the value came from the column default.
     */
    protected abstract void onEncodePassword(IColumnInfo columnInfo, RefObject value, boolean hasDefaultVal);

    /**
     * Like doLoadEntityData, but loads only the keys of entityMap.
     */
    protected boolean doLoadDataEntity(IResDataDict resDict, Object keyId, Map<String, Object> entityMap, Map<String, Object> dict) throws Exception {
        if (resDict == null)
            return false;

        List<String> fieldNames = new ArrayList<>();
        for (String v : entityMap.keySet()) {
            fieldNames.add(v);
        }
        return doLoadData(resDict, keyId, fieldNames.toArray(new String[fieldNames.size()]), dict);
    }

    protected void updateByEntity(IResDataDict resDict, String[] checkFields, Object entity) throws Exception {
        updateByEntity(resDict, checkFields, entity, false);
    }

    /**
     * Forwards with no ignore set and no cache node, i.e. a direct save.
     */
    protected void updateByEntity(IResDataDict resDict, String[] checkFields, Object entity, boolean isUpdate) throws Exception {
        updateByEntity(resDict, checkFields, null, entity, null, isUpdate);
    }

    /**
     * Marks a resource so later updates stage their changes under the back key, as for verify
     * tables; blank ids are ignored.
     */
    public void enableVerify(String resId) {
        if (StringUtils.isBlank(resId)) return;
        resNeedVerify.put(resId, true);
    }

    /**
     * True only if enableVerify was called for resId.
     */
    public boolean isEnableVerify(String resId) {
        Object v = resNeedVerify.get(resId);
        return v != null && (Boolean) v == true;
    }

    /**
     * Computes the staging key used for verify tables from the real key. Examples: an Int32 key 42
     * gives -42, a Decimal key "3.5" gives -3.5, and a string key "A01" gives "A01_Altered"; a
     * dictionary without the key column also gets the suffix. A non-numeric value in a numeric key
     * column throws NumberFormatException.
     */
    Object buildBackKeyId(Object keyId, IResDataDict dict) {
        IResDictField kfield;
        if (dict != null && (kfield = dict.getColumn(dict.getKeyColumnName())) != null) {
            DataType dt = kfield.getDataType();
            // Integer keys are negated as long values; Double and Decimal keys as BigDecimal.
            if (dt == DataType.Int16 || dt == DataType.Int32 || dt == DataType.Int64) {
                long v = Long.parseLong(keyId.toString());
                return -v;
            } else if (dt == DataType.Double || dt == DataType.Decimal) {
                return new BigDecimal(keyId.toString()).negate();
            }
        }
        return keyId + "_Altered";
    }

    protected void updateByEntity(IResDataDict resDict, String[] checkFields, Set<String> ignoreFields, Object entity, RelationHandle.CacheNode node) throws Exception {
        updateByEntity(resDict, checkFields, ignoreFields, entity, node, false);
    }

    /**
     * Audit logging is on only when the current app's config enables record alert control and the
     * SYSDATALOG table exists. The table probe uses the log table's own dictionary when it is
     * registered, otherwise the dictionary being written; probe failures count as "no table".
     */
    protected boolean needDataLog(IResDataDict dict) {

        //系统日志过滤
        SysAppCfg sysAppCfg = SysAppCfg.getSysAppCfg(AppContext.getCurrentAppId(), true);
        if (sysAppCfg.enableRecAlertCtrl()) {
            IResDataDict logDict = ResDataDict.getResDataDict(SysDataLog, true);
            return getHasTable(logDict == null ? dict : logDict, SysDataLog);
        } else {
            return false;
        }
    }

    /**
     * Saves one entity as an insert or an update. It first decides whether a stored row exists,
     * then checks the version, then builds dict column by column from the entity, and finally
     * writes it with the matching events, log and change record. node is set when cachedUpdate
     * replays a queued save; without a node, cached-update mode queues the entity once existence
     * has been decided and returns.
     */
    protected void updateByEntity(IResDataDict resDict, String[] checkFields, Set<String> ignoreFields, Object entity, RelationHandle.CacheNode node, boolean isUpdate) throws Exception {
        // When the table is missing, a warning is logged and the save is skipped without an
        // exception or any events.
        if (!DbHelper.hasTable(resDict.getDBName(), resDict.getStorageName())) {
            logger.warn(String.format("无法保存更新。%s Db中未知表：%s", resDict.getDBName() == null ? "业务库" : resDict.getDBName(), resDict.getStorageName()));
            return;
        }
        // Old work number, passed to doValidate for the SYS_USERS uniqueness rule.
        String workerNum_old = (String) PropertyValueHelper.getValue(entity, "WORKNO_OLD");
        Map<String, Object> dict = new CaseMap();
        // Without a node, storedRow receives the loaded row; on the node path dict does. Later
        // both are cleared, and dict is reused to collect the values to write.
        Map<String, Object> storedRow = new CaseMap();
        boolean needVerify;
        Object keyId;
        boolean exist;
        if (node == null) {
            RefObject keyValue = new RefObject(null);
            String keyName = resDict.getKeyColumnName();
            getKeyValue(entity, keyName, null, true, keyValue);
            if (null == keyValue.argValue) {
                throw new Exception(MessageUtil.getString("KeyId Not Found Exception"));
            }
            needVerify = resDict.isVerifyTable();
            // Verify mode comes from the dictionary or from enableVerify for this resource.
            needVerify = needVerify || isEnableVerify(resDict.getResId());
            keyId = keyValue.argValue;

            // Fields to load: checkFields first, then any other keys of a map entity, in insertion
            // order and without duplicates.
            Set<String> fields = new LinkedHashSet<>();
            for (int i = 0; i < checkFields.length; i++) {
                fields.add(checkFields[i]);
            }
            //Map 实体的全部键也加入要加载的字段
            if (entity instanceof Map) {
                for (String v : (Set<String>) ((Map) entity).keySet()) {
                    fields.add(v);
                }
            }
            String[] loadFields = fields.toArray(new String[fields.size()]);
            Object needVerify_hg = PropertyValueHelper.getValue(entity, "needVerify_hg");
            // A needVerify_hg value of "false" forces the insert path without loading anything.
            if (needVerify_hg != null && "false".equals(needVerify_hg.toString())) {
                exist = false;
            } else {
                if (!needVerify) {
                    exist = doLoadData(resDict, keyId, loadFields, storedRow);
                    // With primary-key mode 1, a non-numeric key is treated as new even when a row
                    // was loaded, so the insert branch runs.
                    if(hasIncrease(resDict) && !Convert.isNum(keyId)){
                        exist = false;
                    }
                } else {
                    // Verify mode first looks for a copy already staged under the back key; when
                    // one is found, its key is set back to the real key in storedRow.
                    exist = doLoadData(resDict, buildBackKeyId(keyId, resDict), loadFields, storedRow);
                    if (exist) {
                        storedRow.put(resDict.getKeyColumnName(), keyId);
                    } else {
                        // No back-key row yet: load the live row by its real key; if found, mark
                        // it ALTERFLAG 3, insert a copy under the back key with ALTERFLAG 9, then
                        // restore the real key in storedRow.
                        storedRow.clear();
                        exist = loadOneById(resDict, keyId, storedRow) == 1;
                        if (exist) {
                            dict.clear();
                            dict.put("ALTERFLAG", 3);
                            doUpdate(resDict, keyId, dict);
                            storedRow.put(resDict.getKeyColumnName(), buildBackKeyId(keyId, resDict));
                            storedRow.put("ALTERFLAG", 9);
                            doInsert(resDict, storedRow);
                            storedRow.put(resDict.getKeyColumnName(), keyId);
                        }
                    }
                }
            }
            // Queues the save with the decided existence (or isUpdate) and returns; the write
            // happens on replay, with node set.
            if (enableCacheUpdate) {
                if (relationHandle == null)
                    relationHandle = new RelationHandle(this);
                relationHandle.addUpdateCacheNode(resDict, checkFields, ignoreFields, entity, keyId, needVerify, exist || isUpdate);
                return;
            }
        } else {
            needVerify = node.needVerify;
            keyId = node.keyId;
            // On replay a queued existence of true wins; otherwise the row is loaded by the real
            // key into dict.
            exist = node.exist || doLoadData(resDict, keyId, checkFields, dict);
        }
        boolean needLog = needDataLog(resDict);
        // Optimistic lock: when the entity carries a non-blank version value and it differs from
        // the stored one, the save is refused. Without a node the stored row is in storedRow, so
        // that is compared instead.
        if (exist && this.needVersionCheck) {
            RefObject versionData = new RefObject(null);
            if (!StringUtils.isBlank(resDict.getVersionColumnName()) &&
                    PropertyValueHelper.getValue(entity, resDict.getVersionColumnName(), null, true, versionData) &&
                    !StringUtils.isBlank(versionData.argValue.toString()) &&
                    !isValidVersion(node == null ? storedRow : dict, resDict.getVersionColumnName(), versionData.argValue)) {
                throw new Exception(MessageUtil.getString("ResDataVersionChangedExceptions", resDict.getResId(), keyId));
            }
        }
        // Columns never taken from the entity: the caller's ignoreFields, the version column, and,
        // for existing rows, ALTERFLAG, so an entity value cannot change the flag of a stored row.
        Map ignoreFieldsMap = new CaseMap();
        if (ignoreFields != null) {
            for (String f : ignoreFields) {
                ignoreFieldsMap.put(f, null);
            }
        }

        if (!StringUtils.isEmpty(resDict.getVersionColumnName())) {
            ignoreFieldsMap.put(resDict.getVersionColumnName(), null);
        }
        if (exist) {
            ignoreFieldsMap.put("ALTERFLAG", null);
        }
        // Both maps are emptied; from here, dict collects column-to-value pairs for the write.
        dict.clear();
        storedRow.clear();
        boolean enableValidate = !forbidValidate;
        // loggerBody, initBodyOld, initBodyNew and updateMap gather the changed-field text for the
        // update log; the two initBody builders stay null until the first change.
        StringBuilder loggerBody = new StringBuilder();

        StringBuilder initBodyOld = null;

        StringBuilder initBodyNew = null;
        List<HashMap<String, String>> updateMap = new ArrayList<>();

        for (Object column : resDict.getDataColumns()) {

            IResDictField columnInfo = (IResDictField) column;
            if (ignoreFieldsMap.containsKey(columnInfo.getColumnName()))
                continue;
            ColumnFlags col = columnInfo.getFlags();
            // Columns whose flag value is below ExtField and that carry ModifyUser or ModifyDate
            // are kept even without a value, so they can be stamped on insert.
            boolean isModifyColumn = col.getValue() < ColumnFlags.ExtField.getValue() &&
                    (col.hasFlag(ColumnFlags.ModifyUser) || col.hasFlag(ColumnFlags.ModifyDate));

            RefObject value = new RefObject(null);
            boolean hasDefaultVal = false;
            //取值，填充值
            boolean hasCol = PropertyValueHelper.getValue(entity, columnInfo.getColumnName(), false, value);
            // A column absent from the entity, or null when isUpdate is false, falls back to its
            // default only on insert. The default must not be an XML element, and its text must
            // not be blank, contain "@@" or equal CURRENT_TIMESTAMP. Without a usable default the
            // column is skipped, unless it is a modify column. With isUpdate true, a present null
            // is written as null.
            if (!hasCol || (value.getArgValue() == null && !isUpdate)) {
                Object dValue = columnInfo.getDefaultValue();
                if (!exist && (dValue != null && !ElementNSImpl.class.isAssignableFrom(dValue.getClass()))) {
                    String val = columnInfo.getDefaultValue().toString();
                    if (!StringUtils.isBlank(val) && !val.contains("@@") && !"CURRENT_TIMESTAMP".equals(val)) {
                        value.setArgValue(columnInfo.getDefaultValue());
                        hasDefaultVal = true;
                    }
                }
                if (!hasDefaultVal && !isModifyColumn)
                    continue;
            }
            onEncodePassword(columnInfo, value, hasDefaultVal);
            // A conversion failure is only logged, and the column is then written as null.
            Object converted = Convert.toObject(value.argValue, DataTypeHelper.fromDataType(columnInfo.getDataType()));
            if (value.argValue != null && converted == null)
                logger.error(String.format("字段 %s 值 %s 无法转换为 %s 类型", columnInfo.getColumnName(), value.argValue, columnInfo.getDataType()));
            value.argValue = converted;
            if (enableValidate && value.argValue != null) {
                doValidate(resDict, columnInfo, value.argValue, exist, workerNum_old);
            }
            boolean needForceUpdate = forceUpdate;
            // For an existing row, a column is written only when the entity's <column>_OLD differs
            // from the new value by display text, or when forceUpdate is set and no _OLD is
            // present. For example, _OLD "5.0" against a new 5 displays "5" both times, so the
            // column is skipped; a null _OLD displays "", so a new null is skipped too. Key
            // columns with a null _OLD are always skipped.
            if (exist) {
                try {
                    //与实体中的 <列名>_OLD 原值比对，记录变更
                    String srcDisplay = null;
                    String newDisplay = null;
                    RefObject valueOld = new RefObject(null);
                    if (PropertyValueHelper.getPropertyObject(entity, columnInfo.getColumnName() + "_OLD", false, valueOld)) {
                        Object objv = valueOld.argValue;
                        String oldDisplay = null;
                        if (objv != null) {
                            oldDisplay = getValueDisplay(Convert.toObject(objv, DataTypeHelper.NullableFromDataType(columnInfo.getDataType())));
                        } else {
                            //oldValue没有值，如果是主键，就不需要更新
                            if (columnInfo.isKeyColumn()) {
                                continue;
                            }
                        }
                        srcDisplay = getValueDisplay(oldDisplay);
                        newDisplay = getValueDisplay(value);
                        if (!srcDisplay.equals(newDisplay)) {//值发生变化
                            //通过_T获取显示值
                            if (needLog) {
                                RefObject ox = new RefObject(null);
                                String displayKey = columnInfo.getColumnName() + "_T";
                                if (dict.containsKey(displayKey)) {
                                    srcDisplay = getValueDisplay(dict.get(displayKey));
                                } else if (PropertyValueHelper.getValue(entity, displayKey + "_OLD", false, ox)) {
                                    srcDisplay = getValueDisplay(ox);
                                }
                                if (PropertyValueHelper.getValue(entity, displayKey, false, ox)) {
                                    newDisplay = getValueDisplay(ox);
                                }
                            }
                        } else
                            continue;
                    } else if (!needForceUpdate)
                        continue;
                    // Each change is appended to the log body as "name:old=>new;", e.g.
                    // "Amount:5=>7;", and also kept as a name/old/new entry for per-field logging.
                    if (needLog) {
                        loggerBody.append(String.format("%s:%s=>%s;", StringUtils.isBlank(columnInfo.getDisplay()) ? columnInfo.getColumnName() : columnInfo.getDisplay(), srcDisplay == null ? "null" : srcDisplay, newDisplay == null ? "null" : newDisplay));
                        HashMap<String, String> change = new HashMap<>();
                        change.put("name", StringUtils.isBlank(columnInfo.getDisplay()) ? columnInfo.getColumnName() : columnInfo.getDisplay());
                        change.put("old", srcDisplay);
                        change.put("new", newDisplay);
                        updateMap.add(change);
                        if (initBodyOld == null)
                            initBodyOld = new StringBuilder();
                        initBodyOld.append(String.format("%s;", srcDisplay == null ? "null" : srcDisplay));

                        if (initBodyNew == null)
                            initBodyNew = new StringBuilder();
                        initBodyNew.append(String.format("%s;", newDisplay == null ? "null" : newDisplay));

                    }
                } catch (Exception e) {
                    logger.error("ResDataOperatorProvider updateByEntity：", e);
                }
            } else {
                // On insert, a blank modify-user column gets the current user's id (when there is
                // a user), and a blank modify-date column gets the current time.
                if (isModifyColumn) {
                    String strValue = value.argValue == null ? null : value.toString();
                    if (StringUtils.isBlank(strValue)) {
                        if (col.hasFlag(ColumnFlags.ModifyUser)) {
                            if (AppContext.getCurrentUser() != null)
                                value.argValue = AppContext.getCurrentUser().getId();
                        } else if (col.hasFlag(ColumnFlags.ModifyDate))
                            value.argValue = new Date();
                    }
                }
            }
            dict.put(columnInfo.getColumnName(), value.argValue);


            // For single foreign keys on entity-type 3 dictionaries, a <column>_T display value
            // sends the referenced resource, instance id and display name to
            // doInsertExtResInsName, which does nothing in this class. value is reused only after
            // dict.put, so the written value is unaffected.
            if (columnInfo.getRelation() == ColumnRelation.ForeignKeyWithSingle) {
                Object insId = value.argValue;
                value.setArgValue(null);
                String resId = columnInfo.getRelationId();
                IResDataDict dt = resDict;
                if (dt != null && dt.getEntitytype() == 3)
                    if (PropertyValueHelper.getValue(entity, columnInfo.getColumnName() + "_T", false, value)) {
                        MobileDictionary dictName = new MobileDictionary();
                        dictName.add("RESID", resId);
                        dictName.add("RESINSID", insId);
                        dictName.add("DISPLAYNAME", value.getArgValue());
                        doInsertExtResInsName(resDict, dictName);
                    }
            }
        }

        // With nothing to write, no events fire, no log is written and no id is recorded.
        if (dict.isEmpty()) {
            return;
        }

        if (exist) {

            // The stored row is loaded again in full, as the existing entity for the update
            // events; load errors leave it empty.
            Map<String, Object> oldEntity = new CaseMap();
            try {
                doLoadEntityData(resDict, keyId, oldEntity);
            } catch (Exception e) {
                logger.error(e);
            }

            onBeforeUpdate(createOperatorArg(resDict, keyId, entity, oldEntity));

            // Verify mode edits the copy staged under the back key, so the live row keeps its
            // values.
            doUpdate(resDict, needVerify ? buildBackKeyId(keyId, resDict) : keyId, dict);
            if (needLog) {
                // Per-field logging depends on the config of this provider's appId, while
                // needDataLog used the current app's config.
                SysAppCfg sysAppCfg = SysAppCfg.getSysAppCfg(appId, true);
                if (sysAppCfg.enableSysLogSaveDetail()) {
                    doUpdateLogNew(createOperatorArg(resDict, keyId, entity), loggerBody, updateMap);
                } else {
                    doUpdateLog(createOperatorArg(resDict, keyId, entity), loggerBody, initBodyOld, initBodyNew);
                }
            }
            onAfterUpdate(createOperatorArg(resDict, keyId, entity, oldEntity));

            RefObject<Map<String, HashSet<String>>> ref = new RefObject<>(mapUpdateChanged);
            addChangedId(ref, resDict.getResId(), keyId);
            mapUpdateChanged = ref.getArgValue();
            if (resDatasChanged != null)
                resDatasChanged.addResData(resDict, dict, 0);
        } else {
            // In verify mode, new rows are inserted with ALTERFLAG 2.
            if (needVerify) {
                dict.put("ALTERFLAG", 2);
            }
            onBeforeInsert(createOperatorArg(resDict, keyId, entity));

            int status = doInsert(resDict, dict);
            // An insert count of zero throws, after BeforeInsert has already fired.
            if (status == 0) {
                throw new Exception("警告！插入实体失败：" + resDict.getResId() + " : " + keyId);
            }
            // When the queued save asks for key translation, the key generated by the store
            // replaces the entity's key, so the insert log, events and change record use it.
            if (node != null && node.needTranslate) {
                node.newIdValue = this.doGetLastInsert(resDict);
                if (node.newIdValue != null) {
                    PropertyValueHelper.setValue(entity, resDict.getKeyColumnName(), null, true, node.newIdValue);
                    keyId = node.newIdValue;
                }
            }
            if (needLog)
                doInsertLog(createOperatorArg(resDict, keyId, entity));
            OperatorArg operatorArg = createOperatorArg(resDict, keyId, entity);
            onAfterInsert(operatorArg);
            // Fills Increase columns that are still empty on the entity.
            createIncrease(resDict, entity);

            // New rows are recorded in the update change map, and queued for the cache as type 1.
            RefObject<Map<String, HashSet<String>>> ref = new RefObject<>(mapUpdateChanged);
            addChangedId(ref, resDict.getResId(), keyId);
            mapUpdateChanged = ref.getArgValue();
            if (resDatasChanged != null)
                resDatasChanged.addResData(resDict, dict, 1);
        }
    }

    private String getValueDisplay(RefObject ref) {
        return getValueDisplay((Object) ref.getArgValue());
    }

    /**
     * Text used to compare and log values: null becomes "", dates use the format "yyyy-MM-dd
     * HH:mm:ss", and numeric strings drop ".0", e.g. 12.0 gives "12".
     */
    private String getValueDisplay(Object val) {
        if (val != null) {
            if (val instanceof Date) {
                return StringUtils.formatDate((Date) val, "yyyy-MM-dd HH:mm:ss");
            }
            String str = val.toString();
            if (StringUtils.isNum(str))
                str = str.replace(".0", "");
            return str;
        } else {
            return "";
        }
    }

    /**
     * True when the dictionary's primary-key mode is 1.
     */
    private boolean hasIncrease(IResDataDict resDict) {
        if (resDict.getPkvaluemode().intValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * For each column flagged Increase whose value the entity lacks or holds as null, asks
     * DataSourceService to generate one.
     */
    private void createIncrease(IResDataDict resDict, Object entity) {
        RefObject value = new RefObject(null);
        for (IColumnInfo columnInfo : resDict.getColumns()) {
            ColumnFlags col = columnInfo.getFlags();
            if (col.hasFlag(ColumnFlags.Increase) && (
                    (!PropertyValueHelper.getValue(entity, columnInfo.getColumnName(), false, value)) ||
                            value.argValue == null)) {
                createIncrease(resDict, columnInfo, entity);
            }
        }
    }

    /**
     * The OperatorArg takes a new UUID as its source name and carries the column name under
     * PAM_DATASOURCECOLUMN, with the entity alongside.
     */
    protected void createIncrease(IResDataDict dict, IColumnInfo col, Object entity) {
        OperatorArg optArg = new OperatorArg(GeneralUtil.UUID(), dict, null, null, entity);
        optArg.put("PAM_DATASOURCECOLUMN", col.getColumnName());
        DataSourceService.instance().createIncrease(optArg);
    }


    /**
     * Hook for storing foreign-key display names; empty in the base class.
     */
    protected void doInsertExtResInsName(IResDataDict resDict, MobileDictionary dictName) {

    }

    /**
     * Builds one audit row: a 32-character uppercase LOGID from a random UUID without dashes; the
     * user id and client IP when a user is present; the operation type, resource, instance id and
     * name; a timestamp; and APPID only when the log table has that column. INSTNAME comes from
     * the entity's display column, or is loaded from the store when the entity lacks it. keyId
     * must not be null, since its text is stored.
     */
    protected MobileDictionary createLoggerItem(IResDataDict resDict, String opType, Object keyId, Object entity) throws Exception {
        MobileDictionary dict = new MobileDictionary();
        dict.put("LOGID", UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        user = AppContext.getCurrentUser();
        if (user != null) {
            dict.put("USERNAME", AppContext.getCurrentUser().getId());
            RefObject keyValue = new RefObject(null);
            user.tryGetExtValue("clientIp", keyValue);
            if (keyValue.getArgValue() != null)
                dict.put("CLIENTIP", keyValue.toString());
        }
        dict.put("OPTYPE", opType);
        dict.put("RESID", resDict.getResId());
        dict.put("INSTID", keyId.toString());
        dict.put("RESNAME", resDict.getDisplay());
        dict.put("RECDATE", new Date());
        if (!StringUtils.isBlank(resDict.getDisplayColumnName())) {
            RefObject keyValue = new RefObject(null);
            if (entity != null && PropertyValueHelper.getValue(entity, resDict.getDisplayColumnName(), null, true, keyValue))
                dict.put("INSTNAME", keyValue == null ? "" : keyValue.toString());
            //实体中无此显示列，从库中加载
            else {
                Map<String, Object> dictA = new HashMap<>();
                this.doLoadData(resDict, keyId, new String[]{resDict.getDisplayColumnName()}, dictA);
                Object displayValue = dictA.get(resDict.getDisplayColumnName());
                dict.put("INSTNAME", displayValue == null ? "" : displayValue.toString());
            }
        }

        //日志表含 APPID 字段时记录应用标识
        IResDataDict logDict = ResDataDict.getResDataDict(SysDataLog, true);
        if (hasTableField((logDict == null ? resDict : logDict), SysDataLog, "APPID")) {
            dict.put("APPID", AppContext.getCurrentAppIdNoBrno());
        }

        return dict;
    }

    /**
     * Operation type "2". Errors are logged, never thrown, so a failed log row does not undo or
     * stop the delete.
     */
    protected void doDeleteLog(OperatorArg arg) {
        try {
            MobileDictionary dict = createLoggerItem(arg.getDict(), "2", arg.getKeyId(), arg.getEntity());
            doInsertLog(arg.getDict(), dict);
        } catch (Exception e) {
            logger.error("ResDataOperatorProvider doDeleteLog：", e);
        }

    }

    /**
     * Operation type "4", carrying the whole change text and the old and new values, each joined
     * with ";". Failures are only logged.
     */
    protected void doUpdateLog(OperatorArg arg, StringBuilder body, StringBuilder initBodyOld, StringBuilder initBodyNew) {
        try {
            MobileDictionary dict = createLoggerItem(arg.getDict(), "4", arg.getKeyId(), arg.getEntity());
            dict.put("LOGBODY", body == null ? "" : body.toString());
            dict.put("INITBODY_OLD", initBodyOld == null ? "" : initBodyOld.toString());//旧数据记录
            dict.put("INITBODY_NEW", initBodyNew == null ? "" : initBodyNew.toString());//新数据记录

            dict.put("USERNAME", AppContext.getCurrentUser().getId());
            doInsertLog(arg.getDict(), dict);
        } catch (Exception e) {
            logger.error("ResDataOperatorProvider doUpdateLog：", e);
        }
    }

    //按字段逐条记录更新日志
    protected void doUpdateLogNew(OperatorArg arg, StringBuilder body, List<HashMap<String, String>> updateMap) {
        try {
            for (Map<String, String> change : updateMap) {
                if (!"录入人".equals(change.get("name")) && !"录入日期".equals(change.get("name"))) {
                    MobileDictionary dict = createLoggerItem(arg.getDict(), "4", arg.getKeyId(), arg.getEntity());
                    dict.put("LOGBODY", body == null ? "" : body.toString());
                    dict.put("INITBODY_OLD", (change.get("old") == null ? "" : change.get("old")));//旧数据记录
                    dict.put("INITBODY_NEW", (change.get("new") == null ? "" : change.get("new")));//新数据记录
                    dict.put("USERNAME", AppContext.getCurrentUser().getId());
                    dict.put("FIELDNAME", (change.get("name") == null ? "" : change.get("name")));//字段名
                    doInsertLog(arg.getDict(), dict);
                }

            }
        } catch (Exception e) {
            logger.error("ResDataOperatorProvider doUpdateLog：", e);
        }
    }

    /**
     * Operation type "1". Although the method declares Exception, it catches and logs failures
     * itself.
     */
    protected void doInsertLog(OperatorArg arg) throws Exception {
        try {
            MobileDictionary dict = createLoggerItem(arg.getDict(), "1", arg.getKeyId(), arg.getEntity());
            doInsertLog(arg.getDict(), dict);
        } catch (Exception e) {
            logger.error("ResDataOperatorProvider doInsertLog：", e);
        }
    }

    /**
     * Any exception from hasTable counts as a missing table; a missing table is logged at info
     * level.
     */
    public boolean getHasTable(IResDataDict dict, String name) {
        try {
            if (hasTable(dict, name))
                return true;
        } catch (Exception ignored) {

        }
        logger.info("Table[%s] Not Found", name);
        return false;
    }

    public void updateByEntity(String resId, Object entity, IResDataDict resDict) throws Exception {
        updateByEntity(resId, entity, resDict, false);
    }

    /**
     * The fields read before choosing insert or update are the key column and, when version
     * checking applies, the version column.
     */
    public void updateByEntity(String resId, Object entity, IResDataDict resDict, boolean isUpdate) throws Exception {
        String[] fields = (this.needVersionCheck && !StringUtils.isBlank(resDict.getVersionColumnName())) ? new String[]{resDict.getKeyColumnName(), resDict.getVersionColumnName()} : new String[]{resDict.getKeyColumnName()};
        updateByEntity(resDict, fields, entity, isUpdate);

    }

    /**
     * Uses the same field choice for every entity; null entries are skipped, and each entity is
     * saved with isUpdate false.
     */
    public void updateByEntities(IResDataDict resDict, List entities) throws Exception {
        String[] fields = (this.needVersionCheck && !StringUtils.isBlank(resDict.getVersionColumnName())) ? new String[]{resDict.getKeyColumnName(), resDict.getVersionColumnName()} : new String[]{resDict.getKeyColumnName()};
        for (Object entity : entities) {
            if (entity == null) {
                continue;
            }
            updateByEntity(resDict, fields, entity);
        }
    }

    /**
     * Registers handler once; an equal handler already in the list is not added again.
     */
    public void orderOperatorHandlerEvent(IResDataOperatorHandler handler) {
        if (handlers == null)
            handlers = new ArrayList<>();

        if (handlers.indexOf(handler) < 0) {
            handlers.add(handler);
        }
    }

    /**
     * 实体新增前事件
     *
     * @param arg 上下文参数
     */
    protected void onBeforeInsert(OperatorArg arg) {
        // Handlers run first, then the policies, with a database executor for the dictionary's
        // DBName.
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onBeforeInsert(arg.getDict(), arg.getKeyId(), arg.getEntity());
            }
        }
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "BeforeInsert",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));
    }

    /**
     * 实体新增后事件
     *
     * @param arg 上下文参数
     */
    protected void onAfterInsert(OperatorArg arg) {
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onAfterInsert(arg.getDict(), arg.getKeyId(), arg.getEntity());
            }
        }
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "AfterInsert",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));

    }

    /**
     * 实体更新前事件
     *
     * @param arg 上下文参数
     */
    protected void onBeforeUpdate(OperatorArg arg) {
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onBeforeUpdate(arg.getDict(), arg.getKeyId(), arg.getEntity(), arg.getExistEntity());
            }
        }
        // currentUpdatedSource is refreshed only when the policies will run and
        // needChangedValueLog is on.
        if (policyContainer != null && allowPolicyExecute) {
            if (needChangedValueLog) {
                Map<String, Object> entityDict = convertEntityToDictionary(arg.getDict(), arg.getEntity());
                if (entityDict != null && arg.getExistEntity() != null) {
                    entityDict.put("OLD", arg.getExistEntity());
                }
                this.currentUpdatedSource = entityDict;
            }
            policyContainer.execute(invokeContext, arg.getResId(), "BeforeUpdate",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));
        }
    }

    /**
     * Database executor for the dictionary's DBName, or DBService.createDB(null) when there is no
     * dictionary, as for the save-level events.
     */
    protected IDB getCommandExecutorProvider(IResDataDict resDict) {
        return resDict == null ? DBService.createDB(null) : DBService.createDB(resDict.getDBName());
    }

    /**
     * 实体更新后事件
     *
     * @param arg 上下文参数
     */
    protected void onAfterUpdate(OperatorArg arg) {
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onAfterUpdate(arg.getDict(), arg.getKeyId(), arg.getEntity(), arg.getExistEntity());
            }
        }
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "AfterUpdate",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));
    }

    /**
     * 实体删除前事件
     *
     * @param arg 上下文参数
     */
    protected void onBeforeDelete(OperatorArg arg) {
        // Delete handlers get the stored row when one was loaded, otherwise the entity itself;
        // policies always get the entity.
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onBeforeDelete(arg.getDict(), arg.getKeyId(), arg.getExistEntity() == null ? arg.getEntity() : arg.getExistEntity());
            }
        }
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "BeforeDelete",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));
    }

    /**
     * 实体删除后事件
     *
     * @param arg 上下文参数
     */
    protected void onAfterDelete(OperatorArg arg) {
        if (handlers != null) {
            for (IResDataOperatorHandler handler : handlers) {
                if (handler.checkResDict(arg.getDict()))
                    handler.onAfterDelete(arg.getDict(), arg.getKeyId(), arg.getExistEntity() == null ? arg.getEntity() : arg.getExistEntity());
            }
        }
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "AfterDelete",
                    arg.getEntity(), getCommandExecutorProvider(arg.getDict()));
    }


    /**
     * Returns the number of rows loaded; updateByEntity treats 1 as found.
     */
    protected abstract int loadOneById(IResDataDict resDict, Object keyId, Map<String, Object> dict) throws Exception;

    /**
     * Returns the updated row count; it is the count returned by deleteByEntity's verify path.
     */
    protected abstract int doUpdate(IResDataDict resDict, Object keyId, Map<String, Object> dict) throws Exception;

    /**
     * Returns the inserted row count; 0 makes updateByEntity throw.
     */
    protected abstract int doInsert(IResDataDict resDict, Map<String, Object> dict) throws Exception;

    /**
     * Writes one audit row into the log table.
     */
    protected abstract int doInsertLog(IResDataDict resDict, Map<String, Object> dict) throws Exception;

    /**
     * Key generated by the last insert; null leaves the entity's key unchanged.
     */
    protected abstract Object doGetLastInsert(IResDataDict resDict) throws SQLException;

    /**
     * Table probe used by getHasTable; exceptions are turned into false there.
     */
    protected abstract boolean hasTable(IResDataDict resDict, String tableName) throws SQLException;

    /**
     * Column probe used to decide whether the audit row gets APPID.
     */
    protected abstract boolean hasTableField(IResDataDict resDict, String tableName, String fieldName) throws SQLException;

    /**
     * Fires the beforeSave policies with defaultSource and no resource id; it pairs with
     * endOperate around a batch of writes.
     */
    public void beginOperate() {
        onBeforeSave(createOperatorArg(null));
    }

    protected void onBeforeSave(OperatorArg arg) {
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, null, "beforeSave",
                    defaultSource, getCommandExecutorProvider(null));
    }

    public void endOperate() {
        onAfterSave(createOperatorArg(null));
    }

    protected void onAfterSave(OperatorArg arg) {
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, null, "afterSave",
                    defaultSource, getCommandExecutorProvider(null));
    }

    //需要版本变动检测
    public boolean isNeedVersionCheck() {
        return needVersionCheck;
    }

    public void setNeedVersionCheck(boolean needVersionCheck) {
        this.needVersionCheck = needVersionCheck;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDBName() {
        return DBName;
    }

    /**
     * Calls onDbNameChanged only when a previously set name is replaced by a different one; a
     * first assignment, or setting the same name again, just stores it.
     */
    public void setDBName(String DBName) {
        if (this.DBName != null && !this.DBName.equals(DBName)) {
            this.DBName = DBName;
            this.onDbNameChanged();
        } else
            this.DBName = DBName;
    }

    /**
     * The BeforeQuery policies get no entity.
     */
    public void onBeforeQuery(OperatorArg arg) {
        if (policyContainer != null && allowPolicyExecute)
            policyContainer.execute(invokeContext, arg.getResId(), "BeforeQuery",
                    null, getCommandExecutorProvider(arg.getDict()));
    }

    /**
     * Hook run by setDBName after the name changes.
     */
    protected void onDbNameChanged() {
        DBName = null;
    }

    public IUser getUser() {
        return user;
    }

    public void setUser(IUser user) {
        this.user = user;
    }

    public void setAllowPolicyExecute(boolean allowPolicyExecute) {
        this.allowPolicyExecute = allowPolicyExecute;
    }

    public void setInvokeContext(ServiceInvokeContext invokeContext) {
        this.invokeContext = invokeContext;
    }

    public boolean isNeedChangedValueLog() {
        return needChangedValueLog;
    }

    public void setNeedChangedValueLog(boolean needChangedValueLog) {
        this.needChangedValueLog = needChangedValueLog;
    }

    public Map<String, Object> getCurrentUpdatedSource() {
        return currentUpdatedSource;
    }

    public void setCurrentUpdatedSource(Map<String, Object> currentUpdatedSource) {
        this.currentUpdatedSource = currentUpdatedSource;
    }

    public Object getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(Object defaultSource) {
        this.defaultSource = defaultSource;
    }

    /**
     * When true, saves and entity deletes are queued in relationHandle instead of written;
     * cachedUpdate clears it while replaying.
     */
    protected boolean enableCacheUpdate;

    /**
     * Setting the flag does not create relationHandle; the first queued write does.
     */
    public void enableCachedUpdate(boolean enable) {
        this.enableCacheUpdate = enable;
    }

    /**
     * Created lazily by the first queued save or delete.
     */
    protected RelationHandle relationHandle;

    /**
     * Replays the queued operations with enableCacheUpdate cleared so updateByEntity writes
     * directly, and restores the flag afterwards even on failure; checked throwables are wrapped.
     * The writes commit together, or roll back together on a failure (joining the caller's
     * transaction where there is one).
     */
    public void cachedUpdate() {
        if (!enableCacheUpdate)
            throw new RuntimeException("cached update not start.");
        if (relationHandle == null)
            return;
        enableCacheUpdate = false;
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            relationHandle.cachedUpdate(this);
            scope.commit();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            enableCacheUpdate = true;
        }
    }

    /**
     * Copies translated key data out of relationHandle into the caller's lists; it does nothing
     * when nothing was queued.
     */
    public void getTranslatedObjects(List<String> dsName,
                                     List<Boolean> needTrans,
                                     List<Object> objects,
                                     List<Object> values) {
        if (relationHandle != null) {
            relationHandle.getTranslatedObjects(dsName, needTrans, objects, values);
        }
    }

    protected boolean _ignoreSaeData;

    //标记忽略数据保存
    public void ignoreSaveData() {
        _ignoreSaeData = true;
    }

    /**
     * Entry of the change message: one resource id and the changed key ids for it.
     */
    public static class ResChangedEntry extends StructalEntity {
        private static final long serialVersionUID = 1L;

        public String getResId() {
            return resId;
        }

        public String[] getKeyIds() {
            return keyIds;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public void setKeyIds(String[] keyIds) {
            this.keyIds = keyIds;
        }

        private String resId;
        private String[] keyIds;

        /**
         * The collection is turned into an array through CollectionUtil.toArray.
         */
        public ResChangedEntry(String resId, Collection<String> contaner) {
            this.resId = resId;
            this.keyIds = (String[]) CollectionUtil.toArray(contaner);
        }

        public ResChangedEntry() {
        }

        public ResChangedEntry(String resId, String[] keyIds) {
            this.resId = resId;
            this.keyIds = keyIds;
        }
    }

    /**
     * Payload of the resource-data-changed message; a list stays null when that kind of change has
     * no entries.
     */
    public static class ResChangedData extends StructalEntity {
        private static final long serialVersionUID = 1L;
        private List<ResChangedEntry> inserted;
        private List<ResChangedEntry> updated;
        private List<ResChangedEntry> deleted;

        public List<ResChangedEntry> getInserted() {
            return inserted;
        }

        public List<ResChangedEntry> getUpdated() {
            return updated;
        }

        public List<ResChangedEntry> getDeleted() {
            return deleted;
        }

        public void setInserted(List<ResChangedEntry> inserted) {
            this.inserted = inserted;
        }

        public void setUpdated(List<ResChangedEntry> updated) {
            this.updated = updated;
        }

        public void setDeleted(List<ResChangedEntry> deleted) {
            this.deleted = deleted;
        }

        public ResChangedData() {
        }

        public ResChangedData(List<ResChangedEntry> inserted, List<ResChangedEntry> updated, List<ResChangedEntry> deleted) {
            this.inserted = inserted;
            this.updated = updated;
            this.deleted = deleted;
        }
    }

    /**
     * Builds one entry per resource that has a non-empty id set. It returns null when the map is
     * null or every set is empty, which lets postChangedMessage skip posting.
     */
    List<ResChangedEntry> createChangedEntry(Map<String, HashSet<String>> dict) {
        if (dict == null)
            return null;
        List<ResChangedEntry> list = null;
        for (Map.Entry<String, HashSet<String>> ent : dict.entrySet()) {
            if (ent.getValue() != null && ent.getValue().size() > 0) {
                if (list == null)
                    list = new ArrayList<>();
                ResChangedEntry entry = new ResChangedEntry(ent.getKey(), ent.getValue());
                list.add(entry);
            }
        }
        return list;
    }

    //所有资源操作共用一个线程池
    static ExecutorService executorService = ExecutorServiceHelper.newCachedThreadPool("resopt");

    /**
     * Posts one APGMSG_SYSTEM_RESDATACHANGED message for all ids recorded so far, then syncs the
     * cache from resDatasChanged. The caller's AppContext is captured and installed on the worker
     * thread, since the work runs on the shared pool. When the surrounding transaction accepts the
     * success synchronization, the work starts after it succeeds; otherwise it is started at once.
     */
    public void postChangedMessage() {
        List<ResChangedEntry> inserted = createChangedEntry(mapInsertChanged);
        List<ResChangedEntry> updated = createChangedEntry(mapUpdateChanged);
        List<ResChangedEntry> deleted = createChangedEntry(mapDeleteChanged);
        if (inserted == null && updated == null && deleted == null)
            return;
        ResChangedData rcd = new ResChangedData();
        rcd.setInserted(inserted);
        rcd.setUpdated(updated);
        rcd.setDeleted(deleted);
        AppContext context = AppContext.Current();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppContext.setCurrent(context);
                postMessage(getAppId(), "APGMSG_SYSTEM_RESDATACHANGED", rcd);
                if (resDatasChanged != null)
                    resDatasChanged.synCache();
            }
        };
        if (!DataSourceTransactionScope.registerSucceedSynchronization((object) -> {
            executorService.execute(runnable);
        }, rcd)) {
            executorService.execute(runnable);
        }
    }

    /**
     * Sends the change message for appId; implemented by subclasses.
     */
    protected abstract void postMessage(String appId, String messageType, ResChangedData data);

    /**
     * Returns the key column value as text, or null when neither it nor PAM_RESINSID is set.
     */
    private static String getKeyValue(Object object, String field) {
        RefObject refObject = new RefObject();
        getKeyValue(object, field, null, true, refObject);
        return (refObject.getArgValue() == null ? null : refObject.getArgValue().toString());
    }

    /**
     * Reads field into refObject and falls back to PAM_RESINSID when the field yields null.
     */
    private static void getKeyValue(Object object, String field, String[] range, boolean reflect, RefObject refObject) {
        PropertyValueHelper.getValue(object, field, range, reflect, refObject);
        if (refObject.getArgValue() == null) {
            PropertyValueHelper.getValue(object, "PAM_RESINSID", range, reflect, refObject);
        }
    }
}
