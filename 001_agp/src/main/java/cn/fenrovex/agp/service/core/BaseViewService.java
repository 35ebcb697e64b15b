/*
 * Base for view services that load, save and check data sources through a repository that each
 * subclass supplies via getViewReposiotry. Load and save requests first go through
 * getUrlBaseViewService, which may hand the whole request to another BaseViewService found by url
 * or resource id. Loading splits items into report groups, queried one group at a time, and plain
 * items. Each plain item is read through an optional cache and then post-processed for image and
 * parent-path columns. Saving runs on one operator provider in cached-update mode: items are
 * saved, cachedUpdate applies the batch, new ids are written back into the arguments, and items
 * marked for reload are loaded again with their rows tagged with their former ids.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IPolicyGroup;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.sqlbuilder.FilterType;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.log.IAgpLogger;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;
import cn.fenrovex.agp.service.model.datasource.DataColumnArgs;
import cn.fenrovex.agp.service.model.datasource.DataSourceCheckDataExistArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.FilterPart;
import cn.fenrovex.agp.service.model.datasource.PageInitArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;
import cn.fenrovex.agp.service.model.datatemplate.DefaultExportArgument;
import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.util.Assert;

/**
 * 基础视图服务
 *
 */
public abstract class BaseViewService {
    /**
     * 获取视图仓库
     *
     * @return 基础视图仓库
     */
    public abstract BaseViewReposiotry getViewReposiotry();

    /**
     * 执行 SQL 命令
     *
     * @param arg 数据源加载参数
     * @return 查询列表结果
     */
    public SelectListResult exeSqlComD(DataSourceLoadArg arg) {
        // Only items that carry both a pre action instance id and a pre SQL id reach the
        // repository; the rest are skipped, and the method returns null rather than any query
        // result.
        for (DataSourceItemLoadArg item : arg.getItems()) {
            if (!StringUtils.isBlank(item.getPreActInsId()) && !StringUtils.isBlank(item.getPreSqlId())) {
                getViewReposiotry().execSqlCmd(item);
            }
        }
        return null;
    }

    /**
     * 执行 SQL 指令
     *
     * @param arg 数据源加载参数
     * @return 查询列表结果
     */
    public SelectListResult exeSqlComd(DataSourceLoadArg arg) {
        // Same filtering and repository call as exeSqlComD, and it also returns null.
        for (DataSourceItemLoadArg item : arg.getItems()) {
            if (!StringUtils.isBlank(item.getPreActInsId()) && !StringUtils.isBlank(item.getPreSqlId())) {
                getViewReposiotry().execSqlCmd(item);
            }
        }
        return null;
    }

    /**
     * 设置字段值
     *
     * @param obj        对象
     * @param fieldName  字段名
     * @param fieldValue 值
     */
    public void setFieldValue(Object obj, String fieldName, Object fieldValue) {
        // Does nothing for a null target, for a field ReflectUtils.getField cannot find, or for a
        // static or final field, so callers get no sign that the value was not written.
        if (obj == null) {
            return;
        }
        Field field = ReflectUtils.getField(obj.getClass(), fieldName);
        if (field == null) {
            return;
        }
        int mod = field.getModifiers();
        if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
            return;
        }
        // setAccessible lets private fields be written; a failure in set, such as a value of the
        // wrong type, is only printed and not rethrown.
        field.setAccessible(true);
        try {
            field.set(obj, fieldValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面初始化
     *
     * @param arg 请求参数
     * @return 页面初始化结果
     */
    public Object pageInIt(PageInitArg arg) {
        // Goes to the repository's pageInIt, while pageinit below calls the repository's
        // separately named pageinit.
        BaseViewReposiotry view = getViewReposiotry();
        return view.pageInIt(arg);
    }

    /**
     * 页面初始化
     * 
     * @param arg 请求参数
     * @return 页面初始化结果
     */
    public Object pageinit(PageInitArg arg) {
        BaseViewReposiotry view = getViewReposiotry();
        return view.pageinit(arg);
    }

    /**
     * 默认导出数据
     *
     * @param arg 包含导出参数的对象
     * @return 导出数据对象
     */
    public Object defaultExportData(DefaultExportArgument arg) {
        // Returns null here; any export data has to come from an override.
        return null;
    }

    /**
     * Resolves the service that owns a page; an empty id means this service, and null params are
     * replaced with an empty map before any lookup.
     */
    protected BaseViewService getUrlBaseViewService(String urlOrResId, Map<String, Object> urlParams) {
        Map urlargs = urlParams == null ? new HashMap() : urlParams;
        BaseViewService viewService = null;
        if (StringUtils.isEmpty(urlOrResId)) {
            return this;
        }// url资源替换
        // A slash or backslash marks a url, looked up with an empty version; anything else is a
        // resource id looked up with the "version" entry of the params, so "sys/user" ignores the
        // version while "user" with version "2" passes "2".
        boolean isUrl = urlOrResId.contains("/") || urlOrResId.contains("\\");
        viewService = isUrl ? DataSourceService.instance().getBaseViewService(urlOrResId, "")
                : DataSourceService.instance().getBaseViewService(urlOrResId, Convert.toString(urlargs.get("version")));
        if (viewService == null) {
            // On a miss every registered InitPageHandle gets a chance to set the page up, and then
            // the lookup is repeated once with the same key and version.
            List<DataSourceService.InitPageHandle> initPageServices = ContextManager.findList(DataSourceService.InitPageHandle.class);
            initPageServices.forEach(i -> {
                i.init(urlOrResId, urlargs);
            });
            viewService = isUrl ? DataSourceService.instance().getBaseViewService(urlOrResId, "")
                    : DataSourceService.instance().getBaseViewService(urlOrResId, Convert.toString(urlargs.get("version")));//再次获取服务

            if (viewService == null) {
                Logger.warn(this.getClass(), "未知页面:" + urlOrResId + ",使用当前页面服务.");
            }
        }
        // Callers compare the result with this to decide whether to delegate, so an unknown page
        // is served by the current service after the warning.
        return viewService == null ? this : viewService;
    }

    /**
     * Static form of getUrlBaseViewService that returns null instead of this for an empty id or
     * for a page still unknown after the InitPageHandle retry, and logs nothing. For a resource
     * id, urlargs is read for the version, so it must not be null there.
     */
    public static BaseViewService getViewService(String urlOrResId, Map<String, Object> urlargs) {
        BaseViewService viewService = null;
        if (StringUtils.isEmpty(urlOrResId)) {
            return viewService;
        }// url资源替换
        boolean isUrl = urlOrResId.contains("/") || urlOrResId.contains("\\");
        viewService = isUrl ? DataSourceService.instance().getBaseViewService(urlOrResId, "")
                : DataSourceService.instance().getBaseViewService(urlOrResId, Convert.toString(urlargs.get("version")));
        if (viewService == null) {
            List<DataSourceService.InitPageHandle> initPageServices = ContextManager.findList(DataSourceService.InitPageHandle.class);
            initPageServices.forEach(i -> {
                i.init(urlOrResId, urlargs);
            });
            viewService = isUrl ? DataSourceService.instance().getBaseViewService(urlOrResId, "")
                    : DataSourceService.instance().getBaseViewService(urlOrResId, Convert.toString(urlargs.get("version")));//再次获取服务
        }
        return viewService;
    }

    /**
     * 将数据源进行分组
     *
     * @param dataSourceItemLoadArgList 数据源项加载参数列表
     * @return 分组后的数据源项加载参数列表
     */
    public List<List<DataSourceItemLoadArg>> groupDatasrouce(
            List<DataSourceItemLoadArg> dataSourceItemLoadArgList) {

        // Groups are built in input order: an item without a parent name starts a new group, and
        // an item with a parent name joins every existing group whose first item has that source
        // name. A child listed before its parent, or whose parent is absent, joins no group and is
        // dropped. Example: [A, B(parent A), C] gives [[A, B], [C]].
        List<List<DataSourceItemLoadArg>> dataSourceItemLoadArgLists = new ArrayList<>();
        /*
          进行分组
         */
        for (DataSourceItemLoadArg dataSourceItemLoadArg : dataSourceItemLoadArgList) {

            if (dataSourceItemLoadArg.getParentName() == null) {
                List<DataSourceItemLoadArg> tempList = new ArrayList<>();
                tempList.add(dataSourceItemLoadArg);
                dataSourceItemLoadArgLists.add(tempList);
            } else {
                /*
                 * 若父数据列表已存在，则放入子数据列表
                 */
                for (List<DataSourceItemLoadArg> group : dataSourceItemLoadArgLists) {
                    // Only the head of each group is matched, so a grandchild that names B as
                    // parent finds no group in [[A, B]].
                    if (group.get(0).getSourceName().equals(dataSourceItemLoadArg.getParentName())) {
                        group.add(dataSourceItemLoadArg);
                    }
                }
            }
        }
        return dataSourceItemLoadArgLists;
    }

    /**
     * 加载数据源
     *
     * @param arg 数据源加载参数
     * @return 查询列表结果
     */
    public SelectListResult loadDataSource(DataSourceLoadArg arg) {
        if (arg != null) {
            arg.checkBadChar();
        }
        //自定义加载
        BaseViewService viewService = this.getUrlBaseViewService(arg.getUrl(), arg.getUrlParams());
        // When the url resolves to another service the whole request goes there and nothing below
        // runs here; an empty url resolves to this, so processing stays local.
        if (viewService != null && !viewService.equals(this)) {
            return viewService.loadDataSource(arg);
        }

        // Spring's Assert throws IllegalArgumentException with this message when the item list is
        // null.
        Assert.notNull(arg.getItems(), "查询参数为空！");
        SelectListResult resultList = new SelectListResult();// 查询结果

        // One provider serves all plain items of this call; fetchFromDb resets its policies,
        // source and argument for each item.
        IOperatorProvider operatorProvider = getOperatorProvider(arg);
        Assert.notNull(operatorProvider, "策略服务为空！");

        //判断是否存在需分组的数据源

        List<DataSourceItemLoadArg> reportItems = new ArrayList<>();
        List<DataSourceItemLoadArg> noReportItems = new ArrayList<>();

        // Items are split by isReport with their order kept inside each list; all report results
        // are added to the output before any plain result, whatever the original order.
        arg.getItems().forEach(i -> {
            if (i.isReport()) {
                reportItems.add(i);
            } else {
                noReportItems.add(i);
            }
        });

        if (reportItems.size() > 0) {// 存在报表数据源查询
            List<List<DataSourceItemLoadArg>> dataSourceItemLoadArgLists = groupDatasrouce(reportItems);

            for (List<DataSourceItemLoadArg> dataSourceItemLoadArgList : dataSourceItemLoadArgLists) {
                // Each group of a parent and its children is queried in one repository call and
                // yields one SelectResult, without the cache or the operator provider.
                SelectResult result = getViewReposiotry().queryDataSourceItemRPT(dataSourceItemLoadArgList);
                resultList.getData().add(result);
            }

        }

        if (noReportItems.size() > 0) {
            // 逐项顺序查询
            for (int i = 0; i < noReportItems.size(); i++) {
                DataSourceItemLoadArg itemArg = noReportItems.get(i);
                // fetchFromCache chooses between the cache and the database; a null result, such
                // as after a failed query, is left out, so the output can hold fewer entries than
                // there were items.
                SelectResult result = fetchFromCache(operatorProvider, itemArg);
                if (result != null) {
                    // afterQueryEntity then receives the whole list gathered so far, so results
                    // added for earlier items are passed to it again after each later item.
                    resultList.getData().add(result);
                    // 查询参数后处理
                    operatorProvider.afterQueryEntity(null, resultList.getData());
                }
            }
        }

        return resultList;
    }

    /**
     * Caching applies only when the cache valid time is positive, counted in minutes. The key is
     * the source name, then "_" and the JSON of the whole item argument (without its callback,
     * logic result and data columns), so its query data, ext argument, data source id, filters and
     * paging are all part of it.
     */
    private SelectResult fetchFromCache(IOperatorProvider operatorProvider, DataSourceItemLoadArg itemArg) {
        boolean needCache = false;
        String key = null;
        // A null or non-positive valid time skips the cache and leaves key null, which also stops
        // fetchFromDb from writing to the cache.
        if (itemArg.getCacheValidTime() != null && itemArg.getCacheValidTime() > 0) {
            needCache = true;
            // The logic result is written by fetchFromDb itself and the callback is set by
            // saveDataSource, so excluding them keeps the key the same before and after a fetch
            // and across save calls.
            SimplePropertyPreFilter keyFilter = new SimplePropertyPreFilter();
            keyFilter.getExcludes().add("loadFinishedCallback");
            keyFilter.getExcludes().add("logicResult");
            keyFilter.getExcludes().add("dataColumns");
            key = itemArg.getSourceName() + "_" + JSON.toJSONString(itemArg, keyFilter);
        }

        if (needCache) {
            // The cache holds the SelectResult as JSON text, so a hit comes back as a new object
            // parsed by fastjson.
            String selectResultJson = ICacheManager.instance().getDefaultCache().get(key, String.class);
            SelectResult selectResult = JSONObject.parseObject(selectResultJson, SelectResult.class);
            if (selectResult != null) {
                Date recordTime = selectResult.getRecordTime();
                // An entry is stale once its record time plus the valid minutes lies before now:
                // recorded at minute 0 with 15 valid minutes, a read at minute 20 queries again,
                // while a read at minute 10 returns the cached copy.
                if (DateUtil.before(DateUtil.addMinutes(recordTime, itemArg.getCacheValidTime()), new Date())) {
                    selectResult = fetchFromDb(operatorProvider, itemArg, key);
                }
            } else {
                // No cached entry: query the database and store the result.
                selectResult = fetchFromDb(operatorProvider, itemArg, key);
            }
            return selectResult;
        } else {
            return fetchFromDb(operatorProvider, itemArg, key);
        }
    }

    private SelectResult fetchFromDb(IOperatorProvider operatorProvider, DataSourceItemLoadArg itemArg, String key) {
        // Logic items first run the matching LogicService with the item's ext argument as input;
        // the list or map it returns is stored on the item argument before the query, and null is
        // stored when no service matches or the result is of another type.
        if (itemArg.isLogic()) {
            InvokeLogicArgument logicArg = new InvokeLogicArgument();
            logicArg.setLogicId(itemArg.getUniqueId());
            logicArg.setLogicArgument(itemArg.getExtArgument());

            List<Map> logicResult = transLogicResult(callProcessingLogic(logicArg));
            itemArg.setLogicResult(logicResult);
        }
        // The provider is set up for this item before beforeQueryEntity: policies for its source
        // name (null unless getPolicys is overridden), then the source and the argument.
        operatorProvider.setPolicies(getPolicys(itemArg.getSourceName()), itemArg);
        operatorProvider.setSource(itemArg.getSourceName());
        operatorProvider.setArgument(itemArg);
        // 查询参数预处理
        operatorProvider.beforeQueryEntity(null);
        // 执行查询
        SelectResult result = null;
        try {
            // A query exception is logged and not rethrown, leaving result null, so the item
            // yields nothing and nothing is cached.
            result = getViewReposiotry().queryDataSourceItem(itemArg);
        } catch (Exception e) {
            IAgpLogger.logApiBuilder().apiName("加载数据源").error(e);
        }
        if (result != null) {
            //处理特殊的列的服务
            transSpecialColumns(itemArg, result);
            // A repository result that lacks a unique id or source name takes it from the item
            // argument, which lets the output be matched to its request.
            if (StringUtils.isBlank(result.getUniqueId())) {
                result.setUniqueId(itemArg.getUniqueId());
            }
            if (StringUtils.isBlank(result.getSourceName())) {
                result.setSourceName(itemArg.getSourceName());
            }

            // The callback runs on each fresh result before it is timestamped and cached, so its
            // changes, such as the old-id tags set up by saveDataSource, are stored in the cache
            // too; a cache hit does not run it again.
            if (itemArg.getLoadFinishedCallback() != null) {
                itemArg.getLoadFinishedCallback().apply(result);
            }
            // recordTime is what fetchFromCache compares with the valid minutes on later reads.
            result.setRecordTime(new Date());

            if (key != null)  // 需要缓存
            {
                ICacheManager.instance().getDefaultCache().put(key, JSONObject.toJSONString(result));
            }
        }
        return result;
    }

    /**
     * Rewrites result rows in place for image columns and key-name-parent columns of the item's
     * column metadata; it does nothing without metadata or with an empty result list.
     */
    private void transSpecialColumns(DataSourceItemLoadArg itemArg, SelectResult result) {
        IColumnInfoOwner dsi = itemArg.getDataColumns();
        if (dsi == null || result.getResult() == null || result.getResult().isEmpty()) {
            return;
        }
        // The index service and the app id are looked up once per call and reused for every image
        // value.
        IIndexService indexService = ContextManager.findOne(IIndexService.class);
        String appid = AppContext.getCurrentAppId();

        //处理图片列和键值对的列
        for (IColumnInfo column : dsi.getColumns()) {
            if (column.checkImageColumn()) {
                for (Object obj : result.getResult()) {
                    Object value = PropertyValueHelper.getValue(obj, column.getColumnName());
                    // Null values and values that already contain a slash stay as they are; other
                    // values go to fetchCfgImagePath and are replaced only when a non-null path
                    // comes back.
                    if (value == null || value.toString().contains("/")) {
                        continue;
                    }
                    String path = indexService.fetchCfgImagePath(value.toString(), appid);
                    if (path != null) {
                        PropertyValueHelper.setValue(obj, column.getColumnName(), path);
                    }
                }
            } else if (column.checkKeyNameParentColumn()) {
                String showName = null;
                String displayName = null;
                String tableNmae = null;
                String pIdName = null;
                String idName = null;
                String type = null;
                String filter = null;
                String keyName = null;
                // Relation mode: the dict named by the relation id gives the display column and
                // the key field, the column itself holds the id, and the parent column is the
                // first dict column whose resId equals its relationId. The path goes into a
                // separate column named after the column plus "_T", such as "DeptId_T".
                if (column.getRelationId() != null) {// 根据关联Id获取配置信息中的存储数据
                    IResDataDict resDataDict = ResDataDict.getResDataDict(column.getRelationId());
                    displayName = resDataDict.getDisplayColumnName(); //关联记录显示名称字段
                    pIdName = null;
                    tableNmae = column.getRelationId(); //关联对象Id
                    idName = column.getColumnName();
                    keyName = resDataDict.getPkeyfield();
                    List resDictFieldList = resDataDict.getDataColumns();
                    for (Object resDictField : resDictFieldList) {
                        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(resDictField));
                        if (jsonObject.get("resId") != null && jsonObject.get("resId").equals(jsonObject.get("relationId"))) {
                            pIdName = jsonObject.getString("columnName");
                            break;
                        }
                    }
                    showName = idName + "_T";
                    // Without such a self-referencing column there is no parent chain to follow,
                    // so this column is skipped.
                    if(pIdName == null){
                        continue;
                    }
                } else {
                    // Expression mode: the text between the first "(" and the first ")" is split
                    // on commas into id column, table, filter, parent column and type, with single
                    // quotes removed. For example "f('DeptId','T_Dept','1=1','ParentId','0')"
                    // gives id DeptId, table T_Dept, filter 1=1, parent ParentId and type 0, and
                    // the path overwrites the column itself. The filter cannot contain a comma,
                    // and fewer than five parts throws ArrayIndexOutOfBoundsException.
                    showName = column.getColumnName();
                    String express = column.getColumnExpress();
                    String[] pList = (express.substring(express.indexOf("(") + 1, express.indexOf(")"))).split(",");
                    idName = pList[0].replace("\'", "");
                    tableNmae = pList[1].replace("\'", "");
                    filter = pList[2].replace("\'", "");
                    pIdName = pList[3].replace("\'", "");
                    type = pList[4].replace("\'", "");
                    // 根据存储对象元数据，获取配置参数表及显示字段
                    IResDataDict resDataDict = ResDataDict.getResDataDict(tableNmae);
                    displayName = resDataDict.getDisplayColumnName(); //关联记录显示名称字段
                    keyName = idName;
                }
                // 根据关系 获取对应键值对
                IDB db = DbHelper.createDataBase();
                // The table is read in one query for the parent, display and key columns, narrowed
                // only by the optional filter; in relation mode filter stays null, so there is no
                // WHERE clause.
                String sql = "SELECT " + pIdName + "," + displayName + "," + keyName + " FROM " + tableNmae;
                if (filter != null) {
                    sql += " WHERE " + filter;
                }
                List<Map<String, Object>> resultMapList = db.selectMaps(sql, new HashMap<>());
                Map<String, Map<String, Object>> rowsByKey = new HashMap<>();
                for (Map<String, Object> resultMap : resultMapList) {
                    // Rows are indexed by the string form of the key column, and duplicate keys
                    // keep the last row.
                    rowsByKey.put(resultMap.get(keyName) == null ? null : resultMap.get(keyName).toString(), resultMap);
                }

                //循环遍历该列，为 xxx_T 动态列赋值
                StringBuilder sb = new StringBuilder();
                // Each row's id value is resolved up its parent chain; rows with a null id are
                // skipped and keep their current value.
                for (Object obj : result.getResult()) {
                    Object value = PropertyValueHelper.getValue(obj, idName);
                    if(value == null)
                    {
                        continue;
                    }
                    List<String> dataList = new ArrayList<>();
                    getKeyNameParentData(dataList, value.toString(), rowsByKey, pIdName, displayName, type);

                    // The chain is collected from the row upward, so it is read backwards to put
                    // the root first, joined by ">" when type is null and by "," otherwise.
                    // Example: names A(1), B(2, parent 1), C(3, parent 2) with no type give
                    // "A>B>C" for id 3.
                    for (int x = dataList.size() - 1; x >= 0; x--) {
                        if (type != null) {
                            sb.append(dataList.get(x)).append(",");
                        } else {
                            sb.append(dataList.get(x)).append(">");
                        }
                    }
                    // The trailing separator is cut off before the value is written, and the
                    // shared builder is cleared after each write.
                    if (sb.length() > 1) {
                        PropertyValueHelper.setValue(obj, showName, sb.substring(0, sb.length() - 1));
                        sb.delete(0, sb.length());
                    }
                }
            }
        }
    }

    /**
     * 根据上级Id获取所有上级名称
     *
     * @param data        收集结果的列表
     * @param id          当前Id
     * @param map         Id与记录的对应关系
     * @param pidName     上级Id字段名
     * @param displayName 显示名称字段名
     * @param type        选择方式
     */
    private void getKeyNameParentData(List<String> data, String id, Map<String, Map<String, Object>> map, String pidName, String displayName, String type) {
        // Recursion stops only at an id with no row or at a row whose parent is null, so parent
        // ids must form chains without cycles. Ids are looked up in string form, the same form
        // rowsByKey uses for its keys.
        Map<String, Object> row = map.get(id);
        if (row == null) {
            return;
        }
        // Type "0" collects the parent id value instead of the display name. A root row with no
        // parent collects its display name.
        if (type != null && type.equals("0") && row.get(pidName) != null) {//选择方式为父菜单 ，拆分的值为上级id的name值 不存在的时候 为 键值对原value
            // With type "0" and chain 1, 2, 3 where the root 1 is named A, id 3 collects "2", then
            // "1", then "A", which transSpecialColumns reverses to "A,1,2".
            data.add(row.get(pidName).toString());
        } else {
            data.add(row.get(displayName).toString());
        }
        if (row.get(pidName) != null) {
            getKeyNameParentData(data, row.get(pidName).toString(), map, pidName, displayName, type);
        }
    }

    /**
     * 保存数据源
     *
     * @param arg 数据源保存参数
     * @return 查询列表结果
     */
    public SelectListResult saveDataSource(DataSourceSaveArg arg) {
        if (arg != null) {
            arg.checkBadChar();
        }
        Assert.notNull(arg.getItems(), "查询参数为空！");
        // As in loadDataSource, a url served by another service takes the whole save; otherwise
        // the save runs here, though single items can still be routed elsewhere below.
        BaseViewService viewService = this.getUrlBaseViewService(arg.getUrl(), arg.getUrlParams());
        if (viewService != null && !viewService.equals(this)) {
            return viewService.saveDataSource(arg);
        }
        SelectListResult resultList = new SelectListResult();

        // All local items share this provider: beginOperate, then cached-update mode before any
        // item is saved, so the batch is applied only at cachedUpdate further down.
        IOperatorProvider operatorProvider = getOperatorProvider(arg);
        // Policies come from the request's policy group name; the base getPolicys gives null.
        operatorProvider.setPolicies(getPolicys(arg.getPolicyGroupName()), arg);
        operatorProvider.beginOperate();
        // 启动缓存保存模式
        operatorProvider.enableCachedUpdate(true);

        // Gathers the load arguments of items to reload after the save; it has no url, so the
        // final loadDataSource runs on this service.
        DataSourceLoadArg loadArg = new DataSourceLoadArg();

        // urlArgs groups routed items by their own url, while mapKeyIds maps a source name to
        // new-id to old-id pairs, created empty below and filled by translateKeyIds after
        // cachedUpdate.
        Map<String, List<DataSourceItemSaveArg>> urlArgs = new HashMap<>();
        //缓存各数据源新旧id的对应关系
        HashMap<String, HashMap<Object, Object>> mapKeyIds = new HashMap<>();
        for (int i = 0; i < arg.getItems().size(); i++) {
            DataSourceItemSaveArg itemArg = arg.getItems().get(i);
            operatorProvider.setSource(itemArg.getSourceName());
            operatorProvider.setArgument(itemArg);
            // An item is routed only when its url differs from the request url and resolves to a
            // different service; an unknown url falls back to this, and the item is saved here.
            if (!StringUtils.isEmpty(itemArg.getUrl()) && !StringUtils.equals(arg.getUrl(), itemArg.getUrl())) {//自定义加载
                if ((viewService = this.getUrlBaseViewService(itemArg.getUrl(), null)) != null && !viewService.equals(this)) {
                    List<DataSourceItemSaveArg> list = urlArgs.getOrDefault(itemArg.getUrl(), new ArrayList<>());
                    urlArgs.putIfAbsent(itemArg.getUrl(), list);
                    list.add(itemArg);
                    continue;
                }
            }

            // 执行保存
            itemArg.setValidate(true);
            String dsName = itemArg.getSourceName();
            boolean flag = getViewReposiotry().saveDataSourceItem(operatorProvider, itemArg);
            // A reload is set up only for a successful save that asks for it and has a load
            // argument, so a failed save gets no reload entry.
            if (flag && itemArg.isNeedReloadData() && itemArg.getLoadArgument() != null) {
                mapKeyIds.put(itemArg.getSourceName(), new HashMap<>());
                DataSourceItemLoadArg argLoad = itemArg.getLoadArgument();
                // The reload reads from the saved item's data source id.
                argLoad.setDataSourceId(itemArg.getDataSourceId());

                // The callback captures dsName and the shared map and runs only in the
                // loadDataSource call at the end, when translateKeyIds has already filled the map,
                // so reloaded rows get their old ids under "__PAM_VID__".
                argLoad.setLoadFinishedCallback(o1 -> {
                    return transIdRemapOldAndNewId((SelectResult) o1, mapKeyIds.get(dsName));
                });
                loadArg.getItems().add(argLoad);
            }
        }
        List<SelectListResult> subResults = new ArrayList<>();
        // Routed items are saved through one nested saveDataSource per url on the owning service,
        // with the policy group and ext argument passed on; each nested call gets its provider
        // through getOperatorProvider, and all of them run before this provider's cachedUpdate.
        for (Map.Entry<String, List<DataSourceItemSaveArg>> en : urlArgs.entrySet()) {
            DataSourceSaveArg sarg = new DataSourceSaveArg();
            sarg.setUrl(en.getKey());
            sarg.getItems().addAll(en.getValue());
            sarg.setPolicyGroupName(arg.getPolicyGroupName()); //策略名称传递
            sarg.setExtArg(arg.getExtArg()); //扩展参数传递
            SelectListResult subResult = getUrlBaseViewService(sarg.getUrl(), sarg.getUrlParams()).saveDataSource(sarg);
            if (subResult != null) {
                subResults.add(subResult);
            }
        }

        if (arg.isIgnoreSaveData()) {
            operatorProvider.ignoreSaveData();
        }
        // Ids made by the batch exist only after cachedUpdate, so translateKeyIds has to follow it
        // and come before the reload that uses the translated arguments.
        operatorProvider.cachedUpdate();// 执行保存，同时提交或回滚

        translateKeyIds(arg, operatorProvider, mapKeyIds);

        // The provider's argument goes back from the last item to the whole request before
        // endOperate and postChangedMessage.
        operatorProvider.setArgument(arg);
        operatorProvider.endOperate();// 设置事务完成，释放资源
        // 发送保存消息
        operatorProvider.postChangedMessage();
        
        SelectListResult result = null;
        // The reload takes the normal load path, cache included, and runs the old-id callbacks;
        // reloaded results come first, then the nested url results in urlArgs order, which a
        // HashMap does not fix.
        result = loadDataSource(loadArg);
        if (result != null) {
            resultList.getData().addAll(result.getData());
            subResults.forEach(r -> resultList.getData().addAll(r.getData()));
        } else {
            if (!subResults.isEmpty()) {
                subResults.forEach(r -> resultList.getData().addAll(r.getData()));
            }
        }
        return resultList;
    }

    /**
     * Tags each reloaded row whose key, in string form, is a new id from the save with its old id
     * under "__PAM_VID__"; rows without a readable key or with an unmapped key stay as they are.
     * It returns true in every case, including when there is nothing to map.
     */
    boolean transIdRemapOldAndNewId(SelectResult selectResult, HashMap mapNewAndOld) {
        if (selectResult == null || selectResult.getResult() == null || mapNewAndOld == null) {
            return true;
        }
        String keyField = selectResult.getKeyFieldName();
        String keyFieldRaw = "__PAM_VID__";

        RefObject refObject = new RefObject();
        for (Object entity : selectResult.getResult()) {
            if (PropertyValueHelper.getValue(entity, keyField, refObject)) {
                if (refObject.getArgValue() != null) {
                    // Example: a row saved under temporary id "t1" and stored as 42 comes back
                    // with key 42; the map holds "42" to "t1", so the row gets __PAM_VID__ "t1".
                    Object oldId = mapNewAndOld.get(refObject.getArgValue().toString());
                    if (oldId != null) {
                        PropertyValueHelper.setValue(entity, keyFieldRaw, oldId);
                    }
                }
            }
        }
        return true;
    }

    /**
     * The three lists are parallel, so index i of each describes one id; for each flagged position
     * the old id is replaced by the new one in the request-level ext argument, and nothing happens
     * when that argument is null or empty.
     */
    void reTransIdValue(DataSourceSaveArg arg, ArrayList<Boolean> needTrans, ArrayList<Object> oldTransIds, ArrayList<Object> newTransIds) {
        if (arg.getExtArg() != null && arg.getExtArg().size() > 0) {
            int len = oldTransIds.size();
            for (int i = 0; i < len; i++) {
                Object oldId = oldTransIds.get(i);
                Object newId = newTransIds.get(i);
                Boolean need = needTrans.get(i);
                if (need != null && need) //已经转换
                {
                    translateArgument(arg.getExtArg(), oldId, newId);
                }
            }
        }
    }

    //将参数中的旧id替换为新生成的id
    void reTransIdValue(DataSourceItemSaveArg arg, ArrayList<Boolean> needTrans, ArrayList<Object> oldTransIds, ArrayList<Object> newTransIds) {
        // For each flagged id the item's ext argument is rewritten and, for items that reload, so
        // are the load argument's ext argument and filter id text.
        int len = oldTransIds.size();
        for (int i = 0; i < len; i++) {
            Object oldId = oldTransIds.get(i);
            Object newId = newTransIds.get(i);
            Boolean need = needTrans.get(i);
            if (need != null && need) //已经转换
            {
                if (arg.getExtArgument() != null && arg.getExtArgument().size() > 0) {
                    translateArgument(arg.getExtArgument(), oldId, newId);
                }

                if (arg.isNeedReloadData() && arg.getLoadArgument() != null) {
                    DataSourceItemLoadArg ldArg = arg.getLoadArgument();
                    if (ldArg.getExtArgument() != null) {
                        translateArgument(ldArg.getExtArgument(), oldId, newId);
                    }
                    if (ldArg.getFilterIds() != null) {
                        String v = ldArg.getFilterIds();
                        // filterIds is plain text, so every occurrence of the old id's string is
                        // replaced, even inside longer values: old 1 and new 9 turn "1,21" into
                        // "9,29".
                        v = v.replace(oldId.toString(), newId.toString());
                        ldArg.setFilterIds(v);
                    }
                }
            }
        }
    }


    /**
     * Null on either side is never equal; otherwise identity, equals or matching toString counts,
     * so Integer 5 and "5" are equal.
     */
    boolean isObjectEqual(Object src, Object dst) {
        if (src == null || dst == null) {
            return false;
        }
        return src == dst || src.equals(dst) || src.toString().equals(dst.toString());
    }

    /**
     * put with an existing key only replaces the value, so writing during the entry loop adds no
     * entries; every value that matches oldId becomes newId.
     */
    void translateArgument(Map map, Object oldId, Object newId) {
        Set<Map.Entry> entries = map.entrySet();
        for (Map.Entry ent : entries) {
            Object value = ent.getValue();
            if (isObjectEqual(oldId, value)) {
                map.put(ent.getKey(), newId);
            }
        }
    }


    /**
     * 保存数据源到实体类
     *
     * @param operatorProvider 操作提供器接口
     * @param entityClazz      实体类的类类型
     * @param arg              数据源保存项参数
     * @return 如果保存成功则返回 true，否则返回 false
     */
    public boolean saveDataSourceForEntity(IOperatorProvider operatorProvider, String entityClazz,
                                           DataSourceItemSaveArg arg) {
        // The instance form uses this service's repository, while doSaveDataSourceForEntity calls
        // the repository class's static method and needs no service.
        return getViewReposiotry().saveDataSourceForEntity(operatorProvider, entityClazz, arg);
    }

    /**
     * 保存数据源到实体类
     *
     * @param operatorProvider 操作提供器接口
     * @param entityClazz      实体类的类类型
     * @param arg              数据源保存项参数
     * @return 如果保存成功则返回 true，否则返回 false
     */
    public static boolean doSaveDataSourceForEntity(IOperatorProvider operatorProvider, String entityClazz,
                                                    DataSourceItemSaveArg arg) {
        return BaseViewReposiotry.doSaveDataSourceForEntity(operatorProvider, entityClazz, arg);
    }

    /**
     * Variant of saveDataSource with no bad-char check, no delegation of the whole request and no
     * policies. Items whose url differs from the request url are always routed, even to an unknown
     * url, and each routed group goes to DataSourceService.instance().saveDataSource with only its
     * url and items.
     */
    public SelectListResult autoSaveDataSource(DataSourceSaveArg arg) {
        Assert.notNull(arg.getItems(), "查询参数为空！");
        SelectListResult resultList = new SelectListResult();

        IOperatorProvider operatorProvider = getOperatorProvider(arg);
        operatorProvider.beginOperate();
        // 启动缓存保存模式
        operatorProvider.enableCachedUpdate(true);

        DataSourceLoadArg loadArg = new DataSourceLoadArg();

        Map<String, List<DataSourceItemSaveArg>> urlArgs = new HashMap<>();

        //缓存各数据源新旧id的对应关系
        HashMap<String, HashMap<Object, Object>> mapKeyIds = new HashMap<>();
        for (int i = 0; i < arg.getItems().size(); i++) {
            DataSourceItemSaveArg itemArg = arg.getItems().get(i);
            if (!StringUtils.isEmpty(itemArg.getUrl()) && !StringUtils.equals(arg.getUrl(), itemArg.getUrl())) {//自定义加载
                List<DataSourceItemSaveArg> list = urlArgs.getOrDefault(itemArg.getUrl(), new ArrayList<>());
                urlArgs.putIfAbsent(itemArg.getUrl(), list);
                list.add(itemArg);
                continue;
            }
            operatorProvider.setSource(itemArg.getSourceName());
            operatorProvider.setArgument(itemArg);
            String dsName = itemArg.getSourceName();
            // 执行保存
            boolean flag = getViewReposiotry().saveDataSourceItem(operatorProvider, itemArg);
            if (flag && itemArg.isNeedReloadData() && itemArg.getLoadArgument() != null) {
                // The load argument keeps its own data source id here, and it is added before its
                // callback is set; both refer to one object, so the reload still sees the
                // callback.
                loadArg.getItems().add(itemArg.getLoadArgument());
                mapKeyIds.put(itemArg.getSourceName(), new HashMap<>());
                DataSourceItemLoadArg argLoad = itemArg.getLoadArgument();
                argLoad.setLoadFinishedCallback(o1 -> {
                    return transIdRemapOldAndNewId((SelectResult) o1, mapKeyIds.get(dsName));
                });
            }
        }
        List<SelectListResult> subResults = new ArrayList<>();
        for (Map.Entry<String, List<DataSourceItemSaveArg>> en : urlArgs.entrySet()) {
            DataSourceSaveArg sarg = new DataSourceSaveArg();
            sarg.setUrl(en.getKey());
            sarg.getItems().addAll(en.getValue());
            SelectListResult subResult = DataSourceService.instance().saveDataSource(sarg);
            if (subResult != null) {
                subResults.add(subResult);
            }
        }

        // Same order as saveDataSource: batch, then id translation, then release, message and
        // reload, but the provider's argument is not reset to the request before endOperate.
        operatorProvider.cachedUpdate();// 执行保存，同时提交或回滚

        translateKeyIds(arg, operatorProvider, mapKeyIds);

        operatorProvider.endOperate();// 设置事务完成，释放资源

        // 发送保存消息
        operatorProvider.postChangedMessage();

        SelectListResult result = null;
        result = loadDataSource(loadArg);
        if (result != null) {
            resultList.getData().addAll(result.getData());
            subResults.forEach(r -> resultList.getData().addAll(r.getData()));
        } else {
            if (!subResults.isEmpty()) {
                subResults.forEach(r -> resultList.getData().addAll(r.getData()));
            }
        }
        return resultList;
    }

    /**
     * The provider fills four parallel lists with the ids its batch swapped: source name, whether
     * the id was translated, old id and new id.
     */
    private void translateKeyIds(DataSourceSaveArg arg, IOperatorProvider operatorProvider, HashMap<String, HashMap<Object, Object>> mapKeyIds) {
        ArrayList<Object> oldTransIds = new ArrayList<>();
        ArrayList<Object> newTransIds = new ArrayList<>();
        ArrayList<String> dsName = new ArrayList<>();
        ArrayList<Boolean> needTrans = new ArrayList<>();
        operatorProvider.getTranslatedObjects(dsName, needTrans, oldTransIds, newTransIds);
        if (oldTransIds.size() > 0) {
            //记录新旧id对应关系，并替换参数中的id
            int len = oldTransIds.size();
            for (int i = 0; i < len; i++) {
                // Only sources that set up a reload have a map, keyed by the new id's string:
                // source "order" with old id "t1" and new id 42 stores "42" to "t1".
                HashMap m = mapKeyIds.get(dsName.get(i));
                if (m != null) {
                    m.put(newTransIds.get(i).toString(), oldTransIds.get(i));
                }
            }

            // Request and item arguments are then rewritten, so the reload argument, such as its
            // filter ids, refers to the new ids.
            reTransIdValue(arg, needTrans, oldTransIds, newTransIds);
            for (int i = 0; i < arg.getItems().size(); i++) {
                DataSourceItemSaveArg itemArg = arg.getItems().get(i);
                reTransIdValue(itemArg, needTrans, oldTransIds, newTransIds);
            }
        }
    }

    /**
     * A provider is obtained from the DataSourceService bean's createOperatorProvider with its
     * argument preset; callers set source, policies and operation state themselves.
     */
    public IOperatorProvider getOperatorProvider(Object arg) {
        DataSourceService dataSourceService = ContextManager.find(DataSourceService.class);
        IOperatorProvider operatorProvider = dataSourceService.createOperatorProvider();
        operatorProvider.setArgument(arg);
        return operatorProvider;
    }

    /**
     * 检查数据是否存在
     *
     * @param arg 数据存在性检查参数
     * @return 数据存在性检查结果
     */
    public Object checkDataExist(DataSourceCheckDataExistArg arg) {
        // Spring's Assert rejects a null argument before the repository check.
        Assert.notNull(arg, "查询参数为空！");
        return getViewReposiotry().checkDataExist(arg);
    }

    /**
     * 检查唯一性键对象
     *
     * @param args 数据列参数
     * @return 唯一性检查结果
     */
    public Object checkUniqueKey(DataColumnArgs args) {
        // The resource dict is loaded with the flag true, and the query selects the key column
        // from the dict's storage table under its fixed filter, if any.
        IResDataDict resDict = ResDataDict.getResDataDict(args.getResId(), true);
        IColumnInfo column = resDict.getColumnInfo(args.getColName());
        IColumnInfo keyColumn = resDict.getKeyColumnInfo();


        DBService.ISqlBuilder sqlBuilder = DataSourceService.instance().createSqlBuilder();
        sqlBuilder.addColumn(keyColumn);
        sqlBuilder.addTable(resDict.getStorageName());
        if (resDict != null && StringUtils.isNotBlank(resDict.getFixedFilter())) {
            sqlBuilder.addFilter(resDict.getFixedFilter());
        }
        // Placeholders such as "Code='@@Code@@'" stay in the SQL text and are filled from args by
        // ExpressHelper.parseCommand below.
        sqlBuilder.addFilter(String.format("%1$s='@@%1$s@@'", column.getColumnName()));
        // 判断关键字是否参与查询，否则使用默认不支持的值
        RefObject key = new RefObject();
        // When args hold a key value, the record itself is excluded by key <> that value;
        // otherwise the filter compares with a fresh UUID, so in practice no stored row is
        // excluded and a new record is checked against all rows.
        if (args.resolveParamerValue(keyColumn.getStorageName(), null, key)) {
            sqlBuilder.addFilter(String.format("%1$s<>'@@%1$s@@'", keyColumn.getStorageName()));
        } else {
            sqlBuilder.addFilter(String.format("%1$s<>'%2$s'", keyColumn.getStorageName(), GeneralUtil.UUID()));
        }
        if (StringUtils.isNotBlank(column.getRefAid())) {
            sqlBuilder.addFilter(column.getRefAid());
        }
        String sqlsb = sqlBuilder.builderSql();
        RefObject<String> sqlref = new RefObject<>();
        RefObject<Map> paramsref = new RefObject<>();
        // 查询
        Object result = null;
        // If parseCommand returns false no query runs and result stays null, so the value is
        // reported unique.
        if (ExpressHelper.parseCommand(sqlsb.toString(), sqlref, paramsref, new Object[]{args})) {
            DBService dbService = ContextManager.find(DBService.class);
            result = dbService.getSqlService().selectObjOne(null, sqlref.argValue, paramsref.argValue);
        }
        if (result != null) {
            return new MobileBoolean(false);// 若已存在（包括自身关联），则失败
        } else {
            return new MobileBoolean(true);// 不存在，则成功
        }
    }

    /**
     * 获取策略组
     * 子类可以重写此方法以返回特定的策略组接口实例
     *
     * @param policyGroupName 策略组名称
     * @return 策略组接口
     */
    public IPolicyGroup getPolicys(String policyGroupName) {
        // The base version has no policy groups, so fetchFromDb and saveDataSource pass null to
        // setPolicies unless a subclass overrides this.
        return null;
    }

    /**
     * 处理消息
     *
     * @param list     消息列表
     * @param msgError 错误消息
     * @return 处理后的返回值
     */
    public Object handleMsg(List list, Object msgError) {
        // Both message handlers only forward to the repository.
        return getViewReposiotry().handleMsg(list, msgError);
    }

    /**
     * 处理验证消息
     *
     * @param list   消息列表
     * @param result 结果消息
     * @return 如果处理成功则返回 true，否则返回 false
     */
    public boolean handleValidateMsg(List list, RefObject result) {
        return getViewReposiotry().handleValidateMsg(list, result);
    }

    /**
     * 默认执行 Actions 调用
     *
     * @param actId Actions 的标识
     * @param arg   执行 Actions 调用的参数
     * @return 执行结果
     */
    public Object defaultActCall(String actId, ActsCallArg arg) {
        // Handlers are scanned in the order ContextManager returns them, and the first whose
        // enabled-action map has actId as a key runs; its result's data is returned, and null
        // comes back when no handler matches.
        List<IActsCallHandler> handlers = ContextManager.findList(IActsCallHandler.class);
        if (handlers != null) {
            for (IActsCallHandler handler : handlers) {
                if (handler.getEnableActins().containsKey(actId)) {
                    ActsCallResult result = handler.executeActins(arg);
                    return result.getData();
                }
            }
        }
        return null;
    }


    /**
     * 压缩创建图片
     *
     * @param image 图片对象
     * @param type  图片格式
     * @return 压缩后的字节数组
     * @throws IOException 如果压缩或创建图片时出现异常
     */
    public byte[] compressImageCreate(BufferedImage image, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // scale(1D) keeps width and height while outputQuality(0.5F) re-encodes at half quality in
        // the given format, such as "jpg", into an in-memory stream.
        Thumbnails.of(image).outputFormat(type).scale(1D).outputQuality(0.5F).toOutputStream(out);
        return out.toByteArray();
    }

    /**
     * Returns the status names of the group in item order; a blank id, an unknown group or a group
     * with no items gives null, not an empty array.
     */
    protected String[] getStatusItemList(String statusGroupId) {
        if (StringUtils.isBlank(statusGroupId)) {
            return null;
        }
        StatusGroup statusGroup = StatusGroup.getStatusGroup(statusGroupId, true);
        if (statusGroup == null || statusGroup.getItems() == null || statusGroup.getItems().size() == 0) {
            return null;
        }
        List<String> values = statusGroup.getItems().stream().map(StatusItem::getStatusname).collect(Collectors.toList());
        String[] array = new String[values.size()];
        return values.toArray(array);
    }

    /**
     * 调用处理逻辑的方法。
     *
     * @param arg 包含调用处理逻辑所需参数的对象
     * @return 调用处理逻辑后的返回对象
     */
    public Object callProcessingLogic(InvokeLogicArgument arg) {
        // The first LogicService whose logic id equals the argument's id handles the call, and
        // null is returned when none matches.
        List<LogicService> services = ContextManager.findList(LogicService.class);
        if (services != null) {
            for (LogicService service : services) {
                if (StringUtils.equals(arg.getLogicId(), service.getLogicId())) {
                    return service.invokeLogicService(arg);
                }
            }
        }
        return null;
    }

    /**
     * 将逻辑结果转换为 List<Map> 类型的方法。
     *
     * @param logicResult 逻辑结果对象
     * @return 转换后的 List<Map> 类型的逻辑结果
     */
    public List<Map> transLogicResult(Object logicResult) {
        // A List is returned as is, a single Map becomes a one-element list, and anything else,
        // null included, gives null.
        if (logicResult != null) {
            if (logicResult instanceof List) {
                return (List) logicResult;
            } else if (logicResult instanceof Map) {
                return Collections.singletonList((Map) logicResult);
            }
        }
        return null;
    }

    /**
     * 加载带父级的数据源的方法。
     *
     * @param loadArg 数据源加载参数
     * @param keyField 键字段名
     * @param pField 父级字段名
     * @return 查询结果列表
     */
    public SelectListResult loadDataSourceWithParent(DataSourceLoadArg loadArg, String keyField, String pField) {
        // Only the first item is used. Its tree is loaded level by level and then flattened
        // depth-first into one SelectResult labelled with that item's unique id and source name.
        // Example: level 0 [A(key 1)], level 1 [B(key 2, parent 1), C(key 3, parent 1)] and level
        // 2 [D(parent 2)] give A, B, D, C.
        Assert.notEmpty(loadArg.getItems(), "缺少请求参数");
        DataSourceItemLoadArg loadItem = loadArg.getItems().get(0);
        List<List> levelItems = new ArrayList<>();
        List allItems = new ArrayList<>();

        loadDataSourceWithParent(loadArg, levelItems, keyField, pField, null);

        //创建返回结构
        SelectListResult result = new SelectListResult();
        SelectResult resultItem = new SelectResult();
        result.getData().add(resultItem);
        resultItem.setUniqueId(loadItem.getUniqueId());
        resultItem.setSourceName(loadItem.getSourceName());
        // allItems is attached before it is filled; handleLevelItems appends to this same list.
        resultItem.setResult(allItems);
        handleLevelItems(levelItems, 0, null, pField, keyField, allItems);

        return result;
    }

    /**
     * Level 0 is called with pid null, so all its items are taken; deeper levels take only items
     * whose parent value equals pid by equals, so key and parent must be the same type, and a Long
     * key does not match an Integer parent.
     */
    private void handleLevelItems(List<List> levelItems, int level, Object pid, String pField, String keyField, List allItems) {
        if (level < levelItems.size()) {
            List list = levelItems.get(level);
            // Items are removed from their level once placed, so no item is emitted twice under
            // different parents.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                Object item = iterator.next();
                if (pid != null && !pid.equals(PropertyValueHelper.getValue(item, pField))) {
                    continue;
                }

                // Each item is appended and its whole subtree follows it before the next sibling.
                allItems.add(item);
                //子项提前
                handleLevelItems(levelItems, level + 1, PropertyValueHelper.getValue(item, keyField), pField, keyField, allItems);
                //从原来的集合项里面删除
                iterator.remove();
            }
        }
    }

    /**
     * The first call keeps the item's own filters to fetch the top level; each later call replaces
     * them with one In filter on the parent field over the previous level's keys joined by commas,
     * such as "2,3". Recursion ends at a level with no rows, and the item argument is changed in
     * place, so the caller's filters are gone afterwards.
     */
    private void loadDataSourceWithParent(DataSourceLoadArg loadArg, List<List> levelItems, String keyField, String pField, List<Object> pIds) {
        DataSourceItemLoadArg loadItem = loadArg.getItems().get(0);//只会有一个项
        // Row counts are turned off for every level query.
        loadItem.setRetrieveTotalRowCount(false);//不获取行数

        if (pIds != null && pIds.size() > 0) {
            FilterPart filterPart = new FilterPart(pField, FilterType.In.getValue(), StringUtils.join(",", pIds));
            loadItem.setFilters(Collections.singletonList(filterPart));
        }

        // Each level goes through loadDataSource, so url delegation and caching apply to every
        // level.
        SelectListResult result = loadDataSource(loadArg);
        if (result != null) {
            if (result.getData() != null && result.getData().size() > 0) {
                SelectResult selectResult = result.getData().get(0);
                if (selectResult.getResult() != null && selectResult.getResult().size() > 0) {
                    List items = selectResult.getResult();
                    List<Object> ids = new ArrayList<>();
                    for (Object item : items) {
                        // Each row adds its key, null included, so ids has one entry per row of
                        // the level.
                        Object id = PropertyValueHelper.getValue(item, keyField);
                        ids.add(id);
                    }
                    levelItems.add(items);
                    if (ids.size() > 0) {
                        loadDataSourceWithParent(loadArg, levelItems, keyField, pField, ids);
                    }
                }
            }
        }
    }

}
