/*
 * Serves generic data-source requests: loading, saving and deleting resource rows, generating
 * codes and unique ids, caching query results and building map-city GeoJSON. Load and save calls
 * are routed to the BaseViewService held in the "service" field of a controller, found either by a
 * ResTag resource id and version or by a request URL. When no such service exists, saves fall back
 * to a DsResDataOperatorProvider and static BaseViewService helpers. DeleteRes, UpdateRes and
 * importKml each build a DataSourceSaveArg and send it through saveEntity, so all writes share
 * that one begin, save, flush, end and notify sequence.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.module.datasource.policy.DsResDataOperatorProvider;
import cn.fenrovex.agp.module.datasource.policyHandler.CreateCodeHandler;
import cn.fenrovex.agp.module.datasource.policyHandler.CreateCodePolicyHandler;
import cn.fenrovex.agp.module.datasource.policyHandler.CreateIncreaseHandler;
import cn.fenrovex.agp.module.datasource.repository.RemoteCommandRepository;
import cn.fenrovex.agp.module.datasource.repository.ResDataRepository;
import cn.fenrovex.agp.module.datasource.repository.SysUserRangeRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.BaseController;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IPropertyValueProvider;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.core.sqlbuilder.FilterType;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.Ref;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.platform.utils.ThreadUtil;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.repository.core.OperatorArg;
import cn.fenrovex.agp.service.core.BaseViewService;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.model.cache.CacheArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.DeleteResArgument;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.datasource.FetchResCodeResult;
import cn.fenrovex.agp.service.model.datasource.FilterPart;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.IDataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandResult;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.ResTag;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;
import cn.fenrovex.agp.service.model.datasource.UpdateResArgument;
import cn.fenrovex.agp.service.model.datatemplate.ImportKmlArgument;
import cn.fenrovex.agp.service.model.map.SysMapCity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.xml.sax.SAXException;

@Service
public class DataSourceServiceImpl implements DataSourceService {

    @Autowired
    SysUserRangeRepository sysUserRangeRepository;

    @Autowired
    RemoteCommandRepository remoteCommandRepository;

    @Autowired
	ResDataRepository resDataRepository;
    
    @Override
    public SelectListResult selectDataSource(DataSourceLoadArg arg) {

        // The method name is appended to the URL, or matched against the ResTag version, so only a
        // controller exposing "loadDataSource" is used. Without one the caller gets null rather
        // than an error.
        BaseViewService viewService = this.getBaseViewService(arg.getUrl(), "loadDataSource");
        if (viewService != null) {
            return viewService.loadDataSource(arg);
        }
        return null;
    }

    /**
     * Resolves the page service in one of two ways. A value with no slash or backslash is taken as
     * a resource id and matched against each controller's ResTag resid and version. Any other
     * value is taken as a URL and joined with the method name. The result is the controller's
     * "service" field, read by reflection. A null id, or no matching controller, gives null.
     */
    public BaseViewService getBaseViewService(String urlOrResId, String mthOrversion) {
        if (urlOrResId == null) {
            return null;
        }

        Object controller;
        // A resource id never contains a path separator, which is how the two lookup modes are
        // told apart.
        if (!urlOrResId.contains("/") && !urlOrResId.contains("\\")) {
            controller = BaseController.getController(p -> {
                ResTag resTag = p.getAnnotation(ResTag.class);
                return resTag != null && StringUtils.equals(urlOrResId, resTag.resid())
                        && StringUtils.equalsWithEmpty(resTag.version(), mthOrversion);
            });
        } else {
            String url = urlOrResId + mthOrversion;
            // The URL is trimmed to start at "api/"; for example "/app/api/user/" plus
            // "loadDataSource" gives "api/user/loadDataSource". The URL must contain "api/":
            // indexOf would return -1 otherwise, and substring would throw.
            url = url.substring(url.indexOf("api/"), url.length());
            controller = BaseController.getControllerByUrl(url);
        }
        if (controller == null) {
            return null;
        } else {
            // The controller must have a field named "service" whose value is a BaseViewService,
            // or the cast fails.
            return (BaseViewService) ReflectUtils.getFieldValue(controller, "service");
        }
    }

    @Override
    //查询实体列表
    public SelectListResult selectEntity(DataSourceLoadArg arg) {

        // Each item is queried on its own through the repository. Null results are dropped, so the
        // result list can be shorter than the item list and positions need not line up.
        Assert.notNull(arg.getItems(), "查询参数为空！");
        SelectListResult resultList = new SelectListResult();
        for (int i = 0; i < arg.getItems().size(); i++) {
            DataSourceItemLoadArg itemArg = arg.getItems().get(i);
            SelectResult result = this.selectEntity(itemArg);
            if (result != null) {
                resultList.getData().add(result);
            }
        }
        return resultList;
    }

    @Override
    @Transactional
    public SelectListResult saveDataSource(DataSourceSaveArg arg) {

        // In async mode the caller gets null at once. The caller's AppContext is captured here and
        // installed on the worker thread, because the worker would not otherwise see it. needAsyn
        // is cleared on the same argument object so the repeated call runs synchronously instead
        // of scheduling itself again.
        if (arg.isNeedAsyn()) {
            AppContext context = AppContext.Current();
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    AppContext.setCurrent(context);
                    arg.setNeedAsyn(false);
                    DataSourceServiceImpl.this.saveDataSource(arg);
                }
            });
            return null;
        }

        // A "saveDataSource" endpoint is preferred, and "loadDataSource" is the fallback, so a
        // page that registers only a load endpoint can still save. A null URL, or neither
        // endpoint, ends in the AppException below.
        BaseViewService viewService = this.getBaseViewService(arg.getUrl(), "saveDataSource");
        if (viewService == null) {
            viewService = this.getBaseViewService(arg.getUrl(), "loadDataSource");
        }
        if (viewService != null) {
            return viewService.saveDataSource(arg);
        }
        throw new AppException("数据源请求未设置页面URL。");
    }

    @Override
    @Transactional
    public SelectListResult saveEntity(DataSourceSaveArg arg) {

        // An empty method suffix is used, so in URL mode the URL itself has to resolve to the
        // controller. A missing service is allowed here, unlike in saveDataSource.
        BaseViewService viewService = this.getBaseViewService(arg.getUrl(), "");

        Assert.notNull(arg.getItems(), "查询参数为空！");
        SelectListResult resultList = new SelectListResult();
        // Without a page service, writes go to a default DsResDataOperatorProvider, the same type
        // createOperatorProvider returns.
        IOperatorProvider operatorProvider = viewService == null ? new DsResDataOperatorProvider() : viewService.getOperatorProvider(arg);
        operatorProvider.enableResDataCached(arg.isNeedResDataCached());
        operatorProvider.setForceUpdate(arg.isForceUpdate());
        // Every item below is saved between beginOperate and endOperate. Cached updating is
        // switched on after the operation begins and flushed by cachedUpdate before it ends.
        // Change messages are posted only after endOperate, so the steps must keep this order.
        operatorProvider.beginOperate();
        operatorProvider.enableCachedUpdate(true);
        DataSourceLoadArg loadArg = new DataSourceLoadArg();
        for (int i = 0; i < arg.getItems().size(); i++) {
            DataSourceItemSaveArg itemArg = arg.getItems().get(i);
            // Validation is forced on for every item, whatever the caller set.
            itemArg.setValidate(true);
            boolean flag = viewService == null ? BaseViewService.doSaveDataSourceForEntity(operatorProvider, itemArg.getSourceName(), itemArg) : viewService.saveDataSourceForEntity(operatorProvider, itemArg.getSourceName(), itemArg);
            // An item is reloaded only when its save returned true, it asked for a reload and it
            // carries a load argument. All such arguments are collected into one load request.
            if (flag && itemArg.isNeedReloadData() && itemArg.getLoadArgument() != null) {
                loadArg.getItems().add(itemArg.getLoadArgument());
            }
        }
        operatorProvider.cachedUpdate();
        operatorProvider.endOperate();
        operatorProvider.postChangedMessage();
        SelectListResult result = null;
        // Without a page service nothing is reloaded, so the returned list is empty even when the
        // saves succeeded.
        result = viewService == null ? null : viewService.loadDataSource(loadArg);
        if (result != null) {
            resultList.getData().addAll(result.getData());
        }
        return resultList;
    }

    /**
     * 查找数据
     *
     * @param itemArg 参数
     * @return 结果
     */
    private SelectResult selectEntity(DataSourceItemLoadArg itemArg) {
        return resDataRepository.selectEntity(itemArg);
    }

    /**
     * 合并缓存数据到查询结果
     *
     * @param arg       请求参数
     * @param result    查询结果
     * @param listmap   缓存数据
     * @param needOld   从缓存合并时，是否保留原始数据
     */
    @Override
    public void mergeResultPreValue(IDataSourceItemLoadArg arg, SelectResult result, List listmap, boolean needOld) {

        // An empty cache list leaves the result unchanged. If the query found nothing, the cached
        // rows become the result and the total count is their number. Otherwise only the first
        // cached row is merged into every result row.
        if (listmap.size() <= 0) {
            return;
        }
        if (result.getResult() == null || result.getResult().isEmpty()) {
            result.setResult(listmap);
            result.setTotalCount(listmap == null ? 0 : listmap.size());
        } else {
            for (Object item : result.getResult()) {
                mergeResultPreValue(item, listmap.get(0), needOld);
            }
        }
    }

    @Override
    public void mergeResultPreValue(Object target, Object preObj, boolean needOld) {

        // Fills gaps in target from preObj. A key that target lacks is copied over, and a key
        // whose target value is null takes the non-null cached value. When needOld is set, a
        // "<key>_OLD" entry set to null is written first. Non-null target values are never
        // overwritten. Example: target {NAME:null, AGE:5} and pre {NAME:"a", AGE:6, CODE:"x"} give
        // NAME "a", NAME_OLD null, AGE 5 and CODE "x".
        if (preObj != null) {
            Map preValue = BeanHelper.entityToMap(preObj);
            // One Ref is reused for every key; getValue writes the current property value into it
            // and reports whether the property exists.
            Ref ref = new Ref();
            for (Object key : preValue.keySet()) {
                Object preV = preValue.get(key);
                boolean flag = PropertyValueHelper.getValue(target, key.toString(), (RefObject) ref);
                if (!flag) {//没有此属性
                    PropertyValueHelper.setValue(target, key.toString(), preV);
                } else {
                    Object v = ref.argValue;
                    if (v == null && preV != null) {//两者为空或都不为空以当前为准
                        //保留原始值
                        if (needOld) {
                            if (target instanceof Map) {
                                ((Map) target).put(key + "_OLD", null);
                            } else {
                                PropertyValueHelper.setValue(target, key + "_OLD", null);
                            }
                        }
                        PropertyValueHelper.setValue(target, key.toString(), preV);
                    }
                }
            }
        }
    }

    @Override
    public void groupResult(String grpField, List resultItem, List grpData) {

        // Groups follow the order of grpData, since both maps are LinkedHashMaps. Each grpData
        // item must be an IPropertyValueProvider. Items without PAM_VALUE are skipped, and an item
        // that throws is only printed and then skipped.
        Map<String, List> datas = new LinkedHashMap<>();
        Map<String, String> grpDisplay = new LinkedHashMap<>();
        for (Object grpItem : grpData) {
            IPropertyValueProvider itemDict = (IPropertyValueProvider) grpItem;

            if (itemDict == null || !itemDict.containsKey("PAM_VALUE")) {
                continue;
            }
            try {
                Object v = itemDict.get("PAM_VALUE");
                // A null PAM_VALUE becomes a null key. Rows never map to null (a null field
                // becomes ""), so that group always stays empty.
                String grpKey = v==null?null:v.toString();
                Object d = itemDict.get("PAM_DISPLAY");
                grpDisplay.put(grpKey, d==null?null:d.toString());
                if (!datas.containsKey(grpKey)) {
                    datas.put(grpKey, new ArrayList<>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (Object im : resultItem) {
            if (!(im instanceof Map)) {
                continue;
            }
            Map real = (Map) im;
            Object grpId = real.get(grpField);
            // A null group field is treated as "" so it can be looked up and bucketed.
            String grpKey = grpId == null ? "" : grpId.toString();

            if (grpDisplay.containsKey(grpKey)) {
                //存在Code
                real.put("PAM_GRPSQLIDDISPLAY", grpDisplay.get(grpKey));
            } else {
                real.put("PAM_GRPSQLIDDISPLAY", null);
                // A row whose code is not among the groups gets a null display and goes into the
                // "" bucket. That bucket is appended after the known groups unless "" is itself a
                // group value. Example: groups A, B and rows b1, x1, a1 give a1, b1, x1.
                grpKey = "";
            }
            List list;
            if (datas.containsKey(grpKey)) {
                list = datas.get(grpKey);
            } else {
                list = new ArrayList<>();
                datas.put(grpKey, list);
            }

            list.add(real);
        }

        // The list is rebuilt in place. Non-Map items were never bucketed, so they are dropped
        // from resultItem here.
        resultItem.clear();
        for (String grpId : datas.keySet()) {
            List list = datas.get(grpId);
            for (Object pd : list) {
                resultItem.add(pd);
            }
        }
    }

    @Override
    public void addCacheResult(String sql, Map paramers, Object result, Integer validTime) {

        // Entries go into the "dataSourceCache" region with the caller's validTime. getCacheResult
        // finds them only with the same sql and parameters.
        String key = this.getCacheResultKey(sql, paramers);
        CacheService cacheService = ContextManager.find(CacheService.class);
        cacheService.add(new CacheArg(key, "dataSourceCache", validTime, result));
    }

    /**
     * 生成的key
     *
     * @param sql
     * @param paramers
     * @return
     */
    private String getCacheResultKey(String sql, Map paramers) {

        // The key is the decimal hashCode of sql, a dot and the JSON of the parameters; null
        // parameters add nothing after the dot. Different strings with equal 32-bit hash codes
        // share one key.
        String paramstr = paramers == null ? "" : SerializeFactory.toJson(paramers);
        return (sql + "." + paramstr).hashCode() + "";
    }

    @Override
    public <T> T getCacheResult(String sql, Map paramers, Class<T> clazz) {

        String key = this.getCacheResultKey(sql, paramers);
        CacheService cacheService = ContextManager.find(CacheService.class);
        // The cached object is cast to T without a check, so clazz must match what was stored.
        return (T) cacheService.get(new CacheArg(key, "dataSourceCache", clazz));
    }

    public IOperatorProvider createOperatorProvider() {


        // Each call returns a new provider, the same default type saveEntity uses when a URL
        // resolves to no page service.
        return new DsResDataOperatorProvider();
    }

    @Override
    public void deleteEntity(IOperatorProvider provider, String entityClazz, Object entity) {

        // Any failure in the provider is rethrown as an AppException wrapping the cause.
        try {
            provider.deleteByEntity(entityClazz, entity);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    public void updateEntity(IOperatorProvider provider, String entityClazz, Object entity, Set<String> tIgnoreFields, boolean enableValidate) {

        // Delegates with isUpdate false.
        this.updateEntity(provider, entityClazz, entity, tIgnoreFields, enableValidate, false);
    }

    @Override
    public void updateEntity(IOperatorProvider provider, String entityClazz, Object entity, Set<String> tIgnoreFields, boolean enableValidate, boolean isUpdate) {

        try {
            // Only the entity class, the entity and isUpdate are passed on to the provider;
            // failures are wrapped in AppException.
            provider.updateByEntity(entityClazz, entity, isUpdate);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * 获取数据范围
     *
     * @param arg
     * @return
     */
    @Override
    public SysUserRange getUserRange(GetUserRangeArgument arg) {

        return sysUserRangeRepository.getUserRange(arg);
    }

    @Override
    public String fetchResCode(DataSourceSaveArg argument) {

        // Only the first item and its first added row are used to build the code. The resource id
        // falls back to the item's source name when blank, and the handler gets no context.
        CreateCodePolicyHandler handler = new CreateCodePolicyHandler();
        DataSourceItemSaveArg item = argument.getItems().get(0);
        String resId = item.getResId();
        if (StringUtils.isBlank(resId)) {
            resId = item.getSourceName();
        }
        Assert.notEmpty(argument.getItems(), "未找到可分析的实体");
        Assert.notNull(resId, "未找到可分析的资源ID");
        Assert.notEmpty(argument.getItems().get(0).getAddItems(), "未找到可分析的实体对象");
        handler.setResId(resId);
        handler.setSource(argument.getItems().get(0).getAddItems().get(0));
        handler.setContext(null);
        try {
            return handler.handleCode(argument);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public FetchResCodeResult checkResCode(DataSourceSaveArg argument) {

        // Each item gets a new handler that generates a code from its first added row and checks
        // it against the item's source name. Codes that already exist are collected under that
        // source name. If any exists, status 0 and a retry message are set; otherwise the status
        // is left as constructed. An exception on any item aborts the whole check. Example: of two
        // items only the second clashes, so codes holds only the second source name.
        CreateCodePolicyHandler handler = null;
        boolean flag = false;
        FetchResCodeResult result = new FetchResCodeResult();
        result.setCodes(new MobileDictionary());
        try {
            for(DataSourceItemSaveArg item : argument.getItems()){
                String resId = item.getResId();
                if (StringUtils.isBlank(resId)) {
                    resId = item.getSourceName();
                }

                handler = new CreateCodePolicyHandler();
                handler.setResId(resId);
                handler.setSource(item.getAddItems().get(0));
                handler.setContext(null);
                String code = handler.handleCode(argument);
                boolean exist = handler.checkExist(item.getSourceName(), code);
                flag = flag || exist;
                if(exist) {
                    result.getCodes().put(item.getSourceName(), code);
                }
            }
        } catch (Exception e) {
            throw new AppException(e);
        }
        if (flag) {
            result.setStatus(0);
            result.setMessage("编码已存在,请稍后再尝试.");
        }
        return result;
    }

    /**
     * 执行命令
     *
     * @param argument
     * @return
     */
    @Override
    public RemoteCommandResult executeSqlCmd(RemoteCommandArgument argument) {

        return remoteCommandRepository.executeSqlCmd(argument);
    }

    @Override
    public DBService.ISqlBuilder createSqlBuilder() {

        // Returns a new builder on each call.
        return new SimpleDSBuilder();
    }

    @Override
    public MobileString fetchUniqueId(FetchEntityModeArgument argument) {
        // The key id must be non-empty and must name a known resource, otherwise a
        // RuntimeException is thrown. A pkvaluemode of 1 asks the repository for an id based on
        // the key column and storage name. Any other mode, including null, returns a numeric UUID
        // as a string.
        if (argument != null && !StringUtils.isEmpty(argument.getKeyId())) {
            IResDataDict resDict = ResDataDict.getResDataDict(argument.getKeyId(), true);
            if (resDict == null) {
                throw new RuntimeException("生成唯一ID失败，未找到资源：" + argument.getKeyId());
            } else {
                Integer pkvalue = resDict.getPkvaluemode();
                if (pkvalue != null && pkvalue.intValue() == 1) {
                    return new MobileString(resDataRepository.getUniqueId(resDict.getKeyColumnName(), resDict.getStorageName()));
                } else {
                    return new MobileString(GeneralUtil.numUUID()+"");
                }
            }
        } else {
            throw new RuntimeException("生成唯一ID失败，请求的资源ID为空");
        }
    }

    public List<Map> FetchChartPathData(RemoteCommandArgument argument) {
        // Delegates directly to the repository.
        return remoteCommandRepository.FetchChartPathData(argument);
    }

    @Override
    public List<SysMapCity> getAllMapCities() {
        return remoteCommandRepository.getAllMapCities();
    }

    @Override
    public Object createEntityCode(OperatorArg arg) {

        try {
            // A new handler is created per call, and its failures are wrapped in AppException.
            return new CreateCodeHandler().handle(arg);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public Object createIncrease(OperatorArg arg) {
        try {
            return new CreateIncreaseHandler().handle(arg);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public Object DeleteRes(DeleteResArgument argument) {
        // resId and resInsId are comma lists paired by position, and deletes are grouped by
        // resource. Example: "A,B,A" with "1,2,3" gives A:[{K:1},{K:3}] and B:[{K:2}], where K is
        // each resource's key column. Unknown resources and resources without a matching id are
        // skipped silently, and extra ids are ignored.
        Assert.notNull(argument.getResId(),"资源ID为空！");
        Assert.notNull(argument.getResInsId(),"资源实例ID为空！");
        Assert.notNull(argument.getUrl(),"查询URL为空！");

        List<Map> delitems = new ArrayList<>();
        String[] delRes = argument.getResId().split(",");
        String[] delKeys = argument.getResInsId().split(",");
        Map<String, List<Map>> distRes = new HashMap<>();
        for(int i=0;i<delRes.length;i++){
            String resId = delRes[i];
            IResDataDict res = ResDataDict.getResDataDict(resId);
            if(res == null || delKeys.length <= i)continue;
            if (!distRes.containsKey(resId)) {
                distRes.put(resId, new ArrayList<>());
            }
            String keyName = res.getKeyColumnName();
            Map<String, String> item = new HashMap<>();
            item.put(keyName,delKeys[i]);
            distRes.get(resId).add(item);
        }

        // Each resource is saved by its own saveEntity call with its own provider operation.
        // Resources are visited in HashMap order, not request order.
        for(String resId : distRes.keySet()){
            DataSourceItemSaveArg itemSaveArg = new DataSourceItemSaveArg();
            itemSaveArg.setSourceName(resId);
            itemSaveArg.setDeleteItems(distRes.get(resId));
            itemSaveArg.setAddItems(new ArrayList<>());
            itemSaveArg.setUpdateItems(new ArrayList<>());
            DataSourceSaveArg dsArg = new DataSourceSaveArg();
            dsArg.setUrl(argument.getUrl());
            dsArg.getItems().add(itemSaveArg);
            saveEntity(dsArg);
        }
        // The same message is returned even when every pair was skipped and nothing was deleted.
        return new MobileString("删除成功");
    }

    @Override
    public Object UpdateRes(UpdateResArgument argument) {
        Assert.notNull(argument.getResId(),"资源ID为空！");
        Assert.notNull(argument.getResInsId(),"资源实例ID为空！");
        Assert.notNull(argument.getUpdSql(),"更新子句为空！");
        Assert.notNull(argument.getUrl(),"查询URL为空！");
        String resId = argument.getResId();
        // The update clause has the form "col=value, col2=value2". An expression is first expanded
        // with the input and shared arguments, then split on commas and on "=". Values are trimmed
        // strings, so neither a value nor a column may contain a comma or "=", and each part needs
        // "=" to supply a second element. Example: "STATUS=1, NOTE=x" gives {STATUS:"1",
        // NOTE:"x"}.
        String keyName = ResDataDict.getResDataDict(resId).getKeyColumnName();
        Map<String, String> params = new LinkedHashMap<>();
        String sql = argument.getUpdSql();
        if(argument != null && StringUtils.isNotEmpty(sql)){
            if(ExpressHelper.isExpress(sql)){
                RemoteCommandArgument arg = new RemoteCommandArgument();
                arg.setInputArgument(argument.getInputArgument());
                arg.setSharedArgument(argument.getSharedArgument());
                sql = ExpressHelper.replaceCommand(arg,sql);
            }
            String[] paramsSql = sql.split(",");
            for (String item : paramsSql) {
                String[] keyValue = item.split("=");
                params.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }

        String[] resInsIds = argument.getResInsId().split(",");
        List<Map> updateItem = new ArrayList<>();
        for(String key : resInsIds){
            // Each instance id gets its own copy of the parsed values plus its key column. If the
            // clause also names the key column, the id overwrites it.
            Map<String,String> item = new HashMap<>(params);
            item.put(keyName,key);
            updateItem.add(item);
        }
        DataSourceItemSaveArg itemSaveArg = new DataSourceItemSaveArg();
        itemSaveArg.setSourceName(argument.getResId());
        itemSaveArg.setDeleteItems( new ArrayList<>());
        itemSaveArg.setAddItems(new ArrayList<>());
        itemSaveArg.setUpdateItems(updateItem);
        DataSourceSaveArg dsArg = new DataSourceSaveArg();
        dsArg.setUrl(argument.getUrl());
        // the items carry no "<column>_OLD" values, so the columns are written without comparing
        dsArg.setForceUpdate(true);
        dsArg.getItems().add(itemSaveArg);
        saveEntity(dsArg);
        return "修改成功";
    }

    @Override
    public Map<String, String> selectResName(FetchEntityModeArgument argument){
        // provider names the resource and keyId the key value; either being blank, or the resource
        // or its display column missing, returns null. Only the display column is selected. If it
        // is encrypted it is requested encoded and the result carries decode "1".
        String resId = argument.getProvider();
        String keyId = argument.getKeyId();
        if(StringUtils.isNotBlank(resId) && StringUtils.isNotBlank(keyId)){
            IResDataDict resDict = ResDataDict.getResDataDict(resId,true);
            if(resDict != null){
                IColumnInfo display = resDict.getDisplayColumnInfo();
                if(display != null){
                    boolean needEncrypt = display.needEncrypt();
                    String displayField = display.getColumnName();
                    DataSourceItemLoadArg arg = new DataSourceItemLoadArg();
                    arg.setSelectFields(Collections.singletonList(displayField));
                    if(needEncrypt){
                        arg.setEncodeFields(Collections.singletonList(displayField));
                    }
                    List<FilterPart> filterParts = new ArrayList<>();
                    // A non-null extPara1 replaces the key filter with an expression filter. If it
                    // converts to a blank string, no filter is added and every row is read.
                    if(argument.getExtPara1() != null){
                        String filter = Convert.toString(argument.getExtPara1());
                        if(StringUtils.isNotBlank(filter)){
                            filterParts.add(new FilterPart(filter, FilterType.Express.getValue(),filter));
                        }
                    }else{
                        filterParts.add(new FilterPart(resDict.getKeyColumnName(), FilterType.Equal.getValue(), keyId));
                    }
                    arg.setFilters(filterParts);
                    SelectResult selectResult = resDataRepository.selectEntity(resDict,arg);
                    // Non-null display values are joined with commas in result order. Example:
                    // rows "A", null, "B" give "A,B". No matching rows give an empty value, not
                    // null.
                    StringBuilder sb = new StringBuilder();
                    if(selectResult != null && selectResult.getResult() != null){
                        for(Object o : selectResult.getResult()){
                            Map data = (Map)o;
                            Object dispVal = data.get(displayField);
                            if(dispVal == null){
                                continue;
                            }
                            if(sb.length() > 0){
                                sb.append(",");
                            }
                            sb.append(dispVal);
                        }
                    }
                    Map<String, String> result = new HashMap<>();
                    if(needEncrypt){
                        result.put("decode","1");
                    }
                    result.put("value", sb.toString());
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, String> selectResKey(FetchEntityModeArgument argument){
        // The reverse of selectResName: it filters rows whose display column equals keyId and
        // joins their key values with commas. Example: two rows named the same give "12,15". The
        // display column is compared as given, with no encoding step.
        String resId = argument.getProvider();
        String name = argument.getKeyId();
        if(StringUtils.isNotBlank(resId) && StringUtils.isNotBlank(name)){
            IResDataDict resDict = ResDataDict.getResDataDict(resId,true);
            if(resDict != null){
                String keyField = resDict.getKeyColumnName();
                String displayField = resDict.getDisplayColumnName();
                DataSourceItemLoadArg arg = new DataSourceItemLoadArg();
                arg.setSelectFields(Collections.singletonList(keyField));
                arg.setFilters(Collections.singletonList(new FilterPart(displayField, FilterType.Equal.getValue(),name)));
                SelectResult selectResult = resDataRepository.selectEntity(resDict,arg);
                StringBuilder sb = new StringBuilder();
                if(selectResult != null && selectResult.getResult() != null){
                    for(Object o : selectResult.getResult()){
                        Map data = (Map)o;
                        Object keyValue = data.get(keyField);
                        if(keyValue == null){
                            continue;
                        }
                        if(sb.length() > 0){
                            sb.append(",");
                        }
                        sb.append(keyValue);
                    }
                }
                Map<String, String> result = new HashMap<>();
                result.put("value", sb.toString());
                return result;
            }
        }
        return null;
    }

    @Override
    public boolean importKml(String filePath, ImportKmlArgument argument){
        try{
            String resId = argument.getResIds();
            // An unknown resource is reported as an AppException. That exception is not caught by
            // the handlers below, so it reaches the caller unchanged.
            IResDataDict dict = ResDataDict.getResDataDict(resId,true);
            if(dict == null) throw new AppException("资源["+resId+"]不存在");

            String text = FileUtil.readTextFile(filePath);
            SAXReader reader = new SAXReader();
            // 禁止加载外部实体和外部DTD
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(text));

            Map<String, String> fieldMap = argument.getFieldMap();
            DataSourceSaveArg saveArg = new DataSourceSaveArg();
            saveArg.setUrl(argument.getUrl());
            DataSourceItemSaveArg saveItem = new DataSourceItemSaveArg();
            saveArg.getItems().add(saveItem);
            saveItem.setSourceName(resId);
            List<Map> adds = new ArrayList<>();
            saveItem.setAddItems(adds);

            // The document must have a kml root with a Document child, otherwise false is returned
            // and nothing is saved. Placemarks must be direct children of that Document.
            Node node = document.selectSingleNode("kml");
            if(node == null) return false;
            node = node.selectSingleNode("Document");
            if(node == null) return false;
            List placemarks = node.selectNodes("Placemark");
            if(placemarks != null && placemarks.size() >0){
                placemarks.forEach(placemark ->{
                    Node nd = (Node)placemark;
                    Map data = new HashMap<>();
                    adds.add(data);
                    // Each Placemark becomes one new row keyed by a fresh random UUID. fieldMap
                    // keys are element names looked up anywhere under the placemark, using the
                    // first match, and its values are target column names. Missing elements simply
                    // leave the column out.
                    data.put(dict.getKeyColumnName(), GeneralUtil.javaUUID());
                    for(Map.Entry<String, String> ent : fieldMap.entrySet()){
                        Node field = nd.selectSingleNode(".//"+ent.getKey());
                        if(field != null){
                            String fieldText = field.getText();
                            if("coordinates".equalsIgnoreCase(field.getName())){
                                //需要把换行改为空格
                                fieldText = fieldText.replace("\n"," ").trim();
                            }
                            data.put(ent.getValue(), fieldText);
                        }
                    }
                });
            }
            // All placemarks are saved in one saveEntity call. With no placemarks the save still
            // runs, with an empty add list, and true is returned.
            saveEntity(saveArg);
        }catch (IOException e){
            throw new AppException("临时文件上传失败");
        }catch (DocumentException | SAXException e){
            throw new AppException("KML文件解析失败");
        }
        return true;
    }

    @Override
    public String loadMapCity(String cityId){

        // <cityId>.json under the application's static/assets/lib/areajson folder serves as a file
        // cache. On a hit its text is returned, or null if reading fails. On a miss the JSON is
        // built from the repository and written there.
        String targetPath = PathFileHelper.unionFilePath(PathFileHelper.getApplicationRootPath(false),"static/assets/lib/areajson",cityId+".json");
        if(FileUtil.checkExist(targetPath)){
            try {
                return FileUtil.readTextFile(targetPath);
            } catch (IOException e) {
                return null;
            }
        }else{
            JSONObject result = null;
            // A city with child cities gives a FeatureCollection of the children. Otherwise the
            // city itself is returned as a single Feature. If neither exists, null is returned and
            // no file is written.
            List<SysMapCity> cities = remoteCommandRepository.getCitiesByPid(cityId);
            if(cities != null && !cities.isEmpty()) {
                result = new JSONObject();
                result.put("type", "FeatureCollection");
                JSONArray features = new JSONArray();
                result.put("features", features);
                for (SysMapCity sysMapCity : cities) {
                    JSONObject city = makeCityJson(sysMapCity);
                    features.add(city);
                }
            }else{
                SysMapCity city = remoteCommandRepository.getCityById(cityId);
                if(city != null){
                    result = makeCityJson(city);
                }
            }
            // 存储到文件
            if(result != null) {
                String json = result.toJSONString();
                try {
                    // A failed write is ignored, so the JSON is still returned but is rebuilt on
                    // the next call.
                    FileUtil.writeFile(targetPath, json);
                } catch (IOException e) {
                }
                return json;
            }
        }
        return null;
    }

    /**
     * Builds one GeoJSON Feature. Its properties are id, adcode, name, an optional parent adcode
     * and an optional centroid. Its geometry is a MultiPolygon holding one polygon with one ring.
     */
    private JSONObject makeCityJson(SysMapCity city){
        JSONObject result = new JSONObject();
        result.put("type","Feature");

        JSONObject properties = new JSONObject();
        result.put("properties",properties);
        properties.put("id",city.getCityId());
        properties.put("adcode",city.getCityCode());
        properties.put("name",city.getCityName());

        if(StringUtils.isNotBlank(city.getPCityId())){
            JSONObject parent = new JSONObject();
            properties.put("parent",parent);
            parent.put("adcode",city.getPCityId());
        }
        if(city.getCenterGeo() != null) {
            // The centre is an "x y" string, and its first two space-separated parts become
            // floats.
            String[] splits = city.getCenterGeo().split(" ");
            JSONArray centroid = new JSONArray();
            properties.put("centroid", centroid);
            centroid.add(Convert.toFloat(splits[0]));
            centroid.add(Convert.toFloat(splits[1]));
        }
        JSONObject geometry = new JSONObject();
        result.put("geometry", geometry);

        JSONArray coordinates = new JSONArray();
        geometry.put("type", "MultiPolygon");
        geometry.put("coordinates", coordinates);

        JSONArray coords = new JSONArray();
        coordinates.add(coords);

        JSONArray xys = new JSONArray();
        coords.add(xys);

        if(StringUtils.isNotBlank(city.getBorderSetGeo())){
            // Parentheses are stripped and the border is split into "x y" pairs on commas. Each
            // pair is split on single spaces and its first two parts are used, so no space may
            // follow a comma. Example: "((1 2,3 4))" gives [[[[1.0,2.0],[3.0,4.0]]]]. A blank
            // border leaves the ring empty.
            String[] splits = city.getBorderSetGeo().replace("(","").replace(")","").trim().split(",");
            for(String split : splits){
                String[] ss = split.split(" ");
                JSONArray xy = new JSONArray();
                xys.add(xy);
                xy.add(Convert.toFloat(ss[0]));
                xy.add(Convert.toFloat(ss[1]));
            }
        }
        return result;
    }

    @Override
    public void clearCache() {
        // Delegates to the repository.
        remoteCommandRepository.clearCache();
    }
}
