/*
 * Serves as the shared base for view repositories. It dispatches data source queries and saves by
 * reflection to subclass methods marked with RealDataSourceName, and it builds paged, grouped or
 * counting SQL from fragment builders. It wraps load arguments in a map that parameter expressions
 * can read, and applies the current user's permission ranges before queries and saves. Result rows
 * are normalised into SelectResult, and return codes from validation, save, API and expression
 * calls are read through one success test, isValidateOk. The only shared mutable state is a static
 * three-thread pool that executeAsync uses for fire-and-forget calls.
 */
package cn.fenrovex.agp.repository.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.BaseController;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.sqlbuilder.FilterType;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.BaseViewService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeUtils;
import cn.fenrovex.agp.service.model.datasource.DataSourceCheckDataExistArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.PageInitArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 视图仓库基类
 */
public abstract class BaseViewReposiotry {
    /**
     * One logger for the class and all subclasses; it records unmatched data source lookups,
     * failed attachment deletes and errors from asynchronous calls.
     */
    private static Logger logger = LoggerFactory.getLogger(BaseViewReposiotry.class);
    /**
     * Fixed pool of three threads shared by every repository instance, so at most three
     * executeAsync calls run at once and later ones wait in the pool's queue.
     */
    protected static final Executor executor = ExecutorServiceHelper.newFixedThreadPool(3, "view");

    /**
     * The argument is passed as the single element of the expression's argument array.
     */
    protected Object resolveParamerValue(String exp, Object arg) {
        return ExpressHelper.calculateExpress(exp, new Object[]{arg});
    }

    //-------------------sql cmd---
    private String getServerUrl(String pageUrl) {
        // Removes one trailing slash so that appending "/exeSqlComd" gives "a/b/exeSqlComd" for
        // "a/b/"; only one slash goes, so "a//" becomes "a/".
        return pageUrl.endsWith("/") ? pageUrl.substring(0, pageUrl.length() - 1) : pageUrl;
    }

    public SelectResult execSqlCmd(DataSourceItemLoadArg arg) {
        // Both the pre-action instance id, which is used as a page URL, and the pre-SQL id are
        // needed; if either is blank the method returns null and no lookup happens.
        if (StringUtils.isBlank(arg.getPreActInsId()) || StringUtils.isBlank(arg.getPreSqlId()))
            return null;
        // The controller is looked up by a pattern made of the page URL plus "/exeSqlComd", and
        // then by the "/exeSqlComD" spelling; only when both lookups fail does it throw.
        BaseViewService baseViewService = getBaseViewService(getServerUrl(arg.getPreActInsId()) + "/exeSqlComd");
        if (baseViewService == null) {
            baseViewService = getBaseViewService(getServerUrl(arg.getPreActInsId()) + "/exeSqlComD");
            if (baseViewService == null)
                throw new AppException("未知页面,actinsid:" + arg.getPreActInsId());
        }
        // Runs the other page's repository through invokeDs, using the pre-SQL id as the data
        // source name and "query" as the prefix, so that repository needs a matching annotated
        // method that accepts this load argument.
        return (SelectResult) baseViewService.getViewReposiotry().invokeDs(arg.getPreSqlId(), "query", arg);
    }

    public List execSqlCmdResult(DataSourceItemLoadArg arg) {
        SelectResult selectResult = execSqlCmd(arg);
        // A null SelectResult, as when either id is blank, yields null rather than an empty list.
        return selectResult == null ? null : selectResult.getResult();
    }

    private BaseViewService getBaseViewService(String match) {
        // The controller's reflectively read "service" field must hold a BaseViewService for the
        // cast below to succeed; a missing controller gives null.
        Object controller = BaseController.getControllerByRex(match);
        if (controller == null)
            return null;
        return (BaseViewService) ReflectUtils.getFieldValue(controller, "service");
    }

    /**
     * 页面加载
     *
     * @param arg
     * @return
     */
    public Object pageinit(PageInitArg arg) {
        // Returns null by default; subclasses override this or the pageInIt spelling below, which
        // also returns null.
        return null;
    }

    public Object pageInIt(PageInitArg arg) {
        return null;
    }

    /**
     * 去除主键值的_Altered后缀
     *
     * @param resultItem 主数据
     */
    public void calculateVerifyData(SelectResult resultItem, String keyField) {
        // Null results, non-Map rows and key values without the suffix are left alone.
        // String.replace removes every occurrence, so "42_Altered" becomes "42".
        if (resultItem == null)
            return;
        for (Object obj : resultItem.getResult()) {
            if (obj instanceof Map) {
                Map map = (Map) obj;
                Object id = map.get(keyField);
                String sid = id == null ? null : id.toString();
                if (sid != null && sid.endsWith("_Altered"))
                    map.put(keyField, sid.replace("_Altered", ""));
            }
        }
    }


    /**
     * 执行数据源查询
     *
     * @return
     */
    public SelectResult queryDataSourceItem(DataSourceItemLoadArg arg) {
        // Selects the subclass method by the argument's source name and the "query" prefix.
        return (SelectResult) invokeDs(arg.getSourceName(), "query", arg);
    }

    /**
     * 执行数据源查询
     *
     * @return
     */
    public SelectResult queryDataSourceItemRPT(List<DataSourceItemLoadArg> args) {
        // Takes the source name from the first argument only, so the list must be non-empty. The
        // whole list is passed as one argument, so the target method must accept a List.
        return (SelectResult) invokeDs(args.get(0).getSourceName(), "query", args);
    }

    /**
     * Dispatches to the first method on the runtime class that carries RealDataSourceName and
     * matches both the name and the prefix; its return value is passed back unchanged.
     */
    public Object invokeDs(String dsName, String prefix, Object... args) {
        List<Method> mths = new ArrayList<>();
        ReflectUtils.getMethod(this.getClass(), RealDataSourceName.class, mths);
        for (Method mth : mths) {
            RealDataSourceName annotation = mth.getAnnotation(RealDataSourceName.class);
            // The annotation value may hold several names separated by commas. Matching is exact
            // and untrimmed, so a value "a,b" matches "b" but "a, b" does not.
            String name = annotation.value();
            // A non-blank annotation prefix must equal the requested prefix exactly; otherwise the
            // method name has to start with it, so prefix "query" matches "queryOrders".
            if (CollectionUtil.toArrayList(name.split(",")).contains(dsName)
                    && (StringUtils.isNotBlank(annotation.prefix()) ? prefix.equals(annotation.prefix())
                    : mth.getName().startsWith(prefix))) {
                try {
                    // The varargs are passed through as the method's parameters, so their count
                    // and types must fit the target signature.
                    return mth.invoke(this, args);
                } catch (AppException e) {
                    throw e;
                } catch (InvocationTargetException e) {
                    // Reflection wraps anything the target throws in InvocationTargetException;
                    // unwrapping it keeps an AppException's own message for callers, and any other
                    // failure is wrapped in a new AppException.
                    Throwable target = e.getTargetException();
                    if (target != null && target instanceof AppException)
                        throw (AppException) target;
                    throw new AppException(e);
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
        }
        // With no match the miss is only logged and null is returned, so casting callers such as
        // queryDataSourceItem get null.
        logger.error(String.format("未找到数据源%s相关方法%s", dsName, prefix));
        return null;
    }

    /**
     * 执行保存
     *
     * @return
     */
    public boolean saveDataSourceItem(IOperatorProvider operatorProvider, DataSourceItemSaveArg arg) {
        // Uses the same name and prefix matching as invokeDs with the fixed prefix "save". The
        // target must accept (IOperatorProvider, DataSourceItemSaveArg) and return boolean.
        List<Method> mths = new ArrayList<>();
        ReflectUtils.getMethod(this.getClass(), RealDataSourceName.class, mths);
        for (Method mth : mths) {
            RealDataSourceName annotation = mth.getAnnotation(RealDataSourceName.class);
            String name = annotation.value();
            if (CollectionUtil.toArrayList(name.split(",")).contains(arg.getSourceName())
                    && (StringUtils.isNotBlank(annotation.prefix()) ? "save".equals(annotation.prefix())
                    : mth.getName().startsWith("save"))) {
                try {
                    // Here an exception from the target arrives as InvocationTargetException and
                    // is wrapped into a new AppException by the general catch.
                    return (boolean) mth.invoke(this, operatorProvider, arg);
                } catch (AppException e) {
                    throw e;
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
        }
        // Returns false without logging when no method matches.
        return false;
    }

    /**
     * 数据单据存在判断
     */
    public boolean checkDataExist(DataSourceCheckDataExistArg arg) {
        // Reports "not existing" by default; subclasses override it.
        return false;
    }

    public StatusGroup getStatusGroup(String id) {
        return AgpModelService.instance().fetchStatusGroup(id, true);
    }

    public IResDataDict getResDataDict(String entityClazz) {
        // Resolves the dictionary for an entity class name through ResDataDict.
        return ResDataDict.getResDataDict(entityClazz);
    }

    /**
     * Copies each fragment into a new builder, treating null as empty, so the caller's builders
     * are never changed.
     */
    public static StringBuilder buildSql(DataSourceItemLoadArg arg, StringBuilder fieldSql,
                                         StringBuilder tableSql, StringBuilder filterSql, StringBuilder rowNumSqlFormat,
                                         StringBuilder groupbySql, StringBuilder orderbySql) {
        fieldSql = new StringBuilder(fieldSql == null ? "" : fieldSql.toString());
        tableSql = new StringBuilder(tableSql == null ? "" : tableSql.toString());
        filterSql = new StringBuilder(filterSql == null ? "" : filterSql.toString());
        rowNumSqlFormat = new StringBuilder(rowNumSqlFormat == null ? "" : rowNumSqlFormat.toString());
        groupbySql = new StringBuilder(groupbySql == null ? "" : groupbySql.toString());
        orderbySql = new StringBuilder(orderbySql == null ? "" : orderbySql.toString());
        // Keywords are prepended only to non-empty fragments, so callers pass bare text: filter
        // "x=1" becomes " where x=1".
        if (filterSql.length() > 0)
            filterSql.insert(0, " where ");
        if (orderbySql.length() > 0)
            orderbySql.insert(0, " order by ");
        if (groupbySql.length() > 0)
            groupbySql.insert(0, " group by ");
        // A count query is recognised only when the field list is exactly "count(1)".
        boolean isCountSql = fieldSql.toString().equals("count(1)");
        boolean haseGroupBy = groupbySql.length() > 0;
        // Paging needs a non-null argument, a page size above zero and a non-empty row-number
        // format.
        boolean enablePage = arg != null ? (arg.getPageSize() > 0 && rowNumSqlFormat.length() > 0) : false;
        // The table text may hold up to three ';'-separated variants. Slot 0 is the default; in
        // the paged non-grouped case slot 1 goes into FROM and slot 2 into the row-number format,
        // and empty or missing slots fall back to slot 0.
        String tales[] = tableSql.toString().split(";");
        StringBuilder builder = new StringBuilder();
        // Counting grouped rows wraps the grouped query so that groups are counted: fields
        // "count(1)", table "t", filter "x=1" and group "a" give "SELECT count(1) from (select 1
        // count1 from t where x=1 group by a) ir". Order and paging are ignored here.
        if (isCountSql && haseGroupBy) {
            builder.append("SELECT ");
            builder.append(fieldSql);
            builder.append(" from ");
            builder.append("(select 1 count1 from ");
            builder.append(tales[0]);
            builder.append(filterSql);
            builder.append(groupbySql);
            builder.append(") ir");
            return builder;
        }
        if (haseGroupBy) {
            if (enablePage)
                builder.append("SELECT * FROM (");
            builder.append("SELECT ");
            builder.append(fieldSql);
            String rowSqls[] = null;
            if (enablePage) {
                // Page index is zero-based: index 2 with size 20 gives start 40 and end 60. Format
                // arguments are positional: order by, table, filter, start, end, two empty
                // strings, then page size.
                Integer pageSize = arg.getPageSize() == 0 ? 50 : arg.getPageSize();
                Integer pageStart = arg.getPageIndex() * pageSize;
                Integer pageEnd = pageStart + pageSize;
                Object objs[] = new Object[]{orderbySql, tableSql, filterSql, pageStart, pageEnd, "", "", pageSize};
                String rowNumSqls = String.format(rowNumSqlFormat.toString(), objs);
                // The formatted text must split on ';' into at least three parts: part 0 follows
                // the field list, part 1 the table, and part 2 the closing parenthesis of the
                // outer query.
                rowSqls = rowNumSqls.split(";");
                builder.append(rowSqls[0]);
            }
            builder.append(" from ");
            builder.append(tales[0]);
            if (enablePage)
                builder.append(rowSqls[1]);
            builder.append(filterSql);
            builder.append(groupbySql);
            // Order by is written directly only without paging; with paging it reaches the SQL
            // only as the first format argument.
            if (!enablePage)
                builder.append(orderbySql);
            if (enablePage) {
                builder.append(")");
                builder.append(rowSqls[2]);
            }
        } else if (!enablePage) {
            builder.append("SELECT ");
            builder.append(fieldSql);
            builder.append(" from ");
            builder.append(tales[0]);
            builder.append(filterSql);
            builder.append(groupbySql);
            builder.append(orderbySql);
        } else {
            // Paged non-grouped case: the format itself is split first; part 0 is the row-number
            // format, and part 1, if present, is the default order column.
            builder.append("SELECT ");
            builder.append(fieldSql);
            builder.append(" from ");
            String fromTableSql = tales.length > 1 && StringUtils.isNotEmpty(tales[1]) ? tales[1] : tales[0];
            String rowNumTableSql = tales.length > 2 && StringUtils.isNotEmpty(tales[2]) ? tales[2] : tales[0];
            builder.append(fromTableSql);
            String rowSqls[] = rowNumSqlFormat.toString().split(";");
            if (orderbySql.length() < 1) {
                // With no order by, part 1 or the literal 1 is used, giving "order by ID" or
                // "order by 1", without a leading space.
                orderbySql.append("order by ").append(rowSqls.length > 1 ? rowSqls[1] : 1);
            }
            Integer pageSize = arg.getPageSize() == 0 ? new Integer(50) : arg.getPageSize();
            // Page index 0 starts at row 0; otherwise start is index times size, as in the grouped
            // case.
            Integer pageStart = arg.getPageIndex() == 0 ? new Integer(0) : arg.getPageIndex() * pageSize;
            Integer pageEnd = pageStart + pageSize;
            Object objs[] = new Object[]{orderbySql, rowNumTableSql, filterSql, pageStart, pageEnd, "", "", pageSize};
            String rowNumSql = String.format(rowSqls[0], objs);
            // If the row-number text contains "PAM_ROWNUMBER", a comma is added so it joins the
            // field list as an extra column; otherwise it is appended directly after the table.
            if (rowNumSql.contains("PAM_ROWNUMBER"))
                builder.append(", ");
            builder.append(rowNumSql);
        }


        return builder;
    }

    /**
     * 保存实体数据源
     *
     * @return
     */
    public boolean saveDataSourceForEntity(IOperatorProvider operatorProvider, String entityClazz,
                                           DataSourceItemSaveArg arg) {
        // Instance entry point that subclasses can override; the work is done by the static
        // version.
        return doSaveDataSourceForEntity(operatorProvider, entityClazz, arg);
    }

    public static boolean doSaveDataSourceForEntity(IOperatorProvider operatorProvider, String entityClazz,
                                                    DataSourceItemSaveArg arg) {
        DataSourceService dataSourceService =
                ContextManager.find(DataSourceService.class);
        // The permission range is looked up by the argument's resource id, or by the entity class
        // name when that id is null. A null range skips all three permission checks.
        SysUserRange userRange = getCurrentUserRange(arg.getResId() != null ? arg.getResId() : entityClazz,
                arg.getDataSourceId());
        // 数据处理
        if (arg.getAddItems() != null && arg.getAddItems().size() > 0) {
            if (userRange != null)
                SysUserRangeUtils.checkAddPower(entityClazz, userRange, arg.getAddItems());
        }
        if (arg.getUpdateItems() != null && arg.getUpdateItems().size() > 0 & userRange != null) {
            SysUserRangeUtils.checkUpdatePower(entityClazz, userRange, arg.getUpdateItems());
        }

        if (arg.getDeleteItems() != null && arg.getDeleteItems().size() > 0) {
            if (userRange != null)
                SysUserRangeUtils.checkDeletePower(entityClazz, userRange, arg.getDeleteItems());
        }

        // Checks come first, then writes in a fixed order: deletes, related attachment removal,
        // adds, updates.
        boolean needValidate = arg.isValidate();
        List delItems = arg.getDeleteItems();
        List canDeleteItems = new ArrayList<>();
        if (delItems != null) {
            // Each delete item is copied to a separate list and then deleted one by one through
            // DataSourceService.
            for (int i = 0; i < delItems.size(); i++) {
                Object map = delItems.get(i);
                canDeleteItems.add(map);
            }
            for (int i = 0; i < canDeleteItems.size(); i++) {
                Object map = canDeleteItems.get(i);
                dataSourceService.deleteEntity(operatorProvider, entityClazz, map);
            }
            // Attachments are removed only when a delete list is present and related document ids
            // are set. A failure is logged as a warning and does not stop the adds and updates
            // that follow.
            if (StringUtils.isNotBlank(arg.getRelateDocIds())) {
                IAttachProvider provider = IAttachProvider.getInstance();
                AttachDeleteArgument attachDeleteArgument = new AttachDeleteArgument();
                attachDeleteArgument.setPointid(arg.getRelateDocIds());
                try {
                    provider.deleteAttach(attachDeleteArgument);
                } catch (Exception e) {
                    logger.warn("关联附件删除失败", e);
                }
            }
        }
        // 新增数据
        if (arg.getAddItems() != null) {
            for (int i = 0; i < arg.getAddItems().size(); i++) {
                Object map = arg.getAddItems().get(i);
                // Adds go through updateEntity with the argument's validation flag; updates below
                // pass an extra true flag to the same service method.
                dataSourceService.updateEntity(operatorProvider, entityClazz, map, null, needValidate);
            }
        }
        // 更新数据
        if (arg.getUpdateItems() != null) {
            for (int i = 0; i < arg.getUpdateItems().size(); i++) {
                Object map = arg.getUpdateItems().get(i);
                dataSourceService.updateEntity(operatorProvider, entityClazz, map, null, needValidate, true);
            }
        }
        // Always returns true; failures reach the caller only as exceptions from the checks or the
        // service.
        return true;
    }


    public void sqlAppendField(StringBuilder fieldsb, Object field) {
        // A comma is written only between entries, so appending "a" and then "b" gives "a,b".
        if (fieldsb.length() > 0)
            fieldsb.append(",");
        fieldsb.append(field);
    }

    /**
     * 拼接sql过滤条件
     *
     * @param fieldsb
     * @param filter
     */
    public void sqlAppendFilter(StringBuilder fieldsb, Object filter) {
        // Conditions are joined with " and ", with none before the first.
        if (fieldsb.length() > 0)
            fieldsb.append(" and ");
        fieldsb.append(filter);
    }

    /**
     * 拼接sql过滤条件
     *
     * @param fieldsb
     * @param field
     */
    public void sqlAppendFilter(StringBuilder fieldsb, Object field, int filterType, Object value) {
        // The integer filter type is mapped through FilterType.valueOf, and DbHelper turns field,
        // operator and value into condition text.
        sqlAppendFilter(fieldsb, DbHelper.toFilterSql(FilterType.valueOf(filterType), field, value));
    }

    public void sqlAppendFilter(StringBuilder fieldsb, Object field, int filterType, Object value, int valueType) {
        // Same as above, with the value's data type mapped through DataType.valueOf and passed to
        // DbHelper.
        sqlAppendFilter(fieldsb, DbHelper.toFilterSql(FilterType.valueOf(filterType), field, value, DataType.valueOf(valueType)));
    }

    //------------------------通用方法-----------
    private static class QueryArg extends CaseMap<String, Object> {
        private static final long serialVersionUID = 1L;
        /**
         * Prefix for maps built from dotted extArgument keys.
         */
        private static final String _P = "_p_";
        Object arg;
        /**
         * One holder is reused by every lookup and reset to null before each resolver call.
         */
        RefObject<Object> refObject = new RefObject();

        public QueryArg(Object arg) {
            this.arg = arg;
        }

        /**
         * Copies the load argument's standard properties under fixed keys so expressions can read
         * them by name.
         */
        public QueryArg(DataSourceItemLoadArg arg) {
            this.arg = arg;
            this.put("uniqueId", arg.getUniqueId());
            this.put("dataSourceId", arg.getDataSourceId());
            this.put("sourceName", arg.getSourceName());
            this.put("retrieveTotalRowCount", arg.isRetrieveTotalRowCount());
            this.put("pageIndex", arg.getPageIndex());
            this.put("pageSize", arg.getPageSize());
            this.put("firstLoad", arg.isFirstLoad());
            this.put("extArgument", arg.getExtArgument());
            this.put("queryData", arg.getQueryData());
            this.put("queryBox", arg.getQueryBox());
            this.put("extFilter", arg.getExtFilter());
            this.put("filters", arg.getFilters());
            this.put("isSortAppend", arg.isSortAppend());//是否追加排序
            this.put("isGroupAppend", arg.isGroupAppend());//是否追加分组
            this.put("isFilterAppend", arg.isFilterAppend());//是否追加过滤
            this.put("filterIds", arg.getFilterIds());//过滤动态字段ID
            this.put("groupFields", arg.getGroupFields());//分组字段
            this.put("selectFields", arg.getSelectFields());//查询字段
            this.put("extArg", arg.getExtArg());
            this.put("noPage", arg.isNoPage());
            this.put("noPower", arg.isNoPower());
            this.put("sortExpression", buildSortExpression(arg));
            // An empty dynamic field list is stored as null, so a null check covers both cases.
            this.put("dynamicFields", arg.getDynamicFields() != null && !arg.getDynamicFields().isEmpty() ? arg.getDynamicFields() : null);
            this.put("logicResult", arg.getLogicResult());

            // Groups dotted extArgument keys: "order.id"=5 is stored as {id:5} under "_p_order",
            // so get("order") finds that map when there is no plain "order" entry. Keys without a
            // dot, or starting with one, are not grouped.
            if (arg.getExtArgument() != null) {
                Map<String, Object> map = null;
                for (Map.Entry<String, Object> en : arg.getExtArgument().entrySet()) {
                    int id = en.getKey().indexOf(".");
                    if (id > 0) {
                        String key = en.getKey().substring(0, id);
                        key = _P + key;
                        String subkey = en.getKey().substring(id + 1);
                        Object obj = this.get(key);
                        if (obj instanceof Map)
                            map = (Map<String, Object>) obj;
                        else {
                            map = new CaseMap();
                            this.put(key, map);
                        }
                        map.put(subkey, en.getValue());
                    }
                }
            }
        }

        @Override
        public Object get(Object key) {
            // "arg" always returns the wrapped object itself.
            if (key.equals("arg"))
                return this.arg;
            refObject.setArgValue(null);
            // An answer from the resolver wins over stored entries; the key is passed as a string
            // with a null second argument.
            if (arg instanceof IParamerValueResolver
                    && ((IParamerValueResolver) arg).resolveParamerValue(key.toString(), null, refObject)) {
                return refObject.getArgValue();
            }
            Object obj = super.get(key);
            // A null value, whether absent or stored as null, falls back to the "_p_" grouped map
            // for the same key.
            if (obj == null)
                obj = super.get(_P + key);
            return obj;
        }

        @Override
        public boolean containsKey(Object key) {
            // "arg" is always reported present, and keys the resolver can answer count as present
            // even if nothing is stored.
            if (key.equals("arg"))
                return true;
            refObject.setArgValue(null);
            if (arg instanceof IParamerValueResolver
                    && ((IParamerValueResolver) arg).resolveParamerValue(key.toString(), null, refObject)) {
                return true;
            }
            return super.containsKey(key);
        }

        /**
         * Drops PAM_ROWNUMBER sort entries, matched case-insensitively. It returns null rather
         * than an empty list when nothing remains, including when the argument has no sort.
         */
        private List<DataSourceItemLoadArg.SortField> buildSortExpression(DataSourceItemLoadArg arg) {
            List<DataSourceItemLoadArg.SortField> sortFields = new ArrayList<>();
            if (arg.getSortExpression() != null)
                arg.getSortExpression().forEach(e -> {
                    if ("PAM_ROWNUMBER".equalsIgnoreCase(e.getField())) {
                        return;
                    }
                    sortFields.add(e);
                });
            return sortFields.isEmpty() ? null : sortFields;
        }
    }

    /**
     * Merges a row map into the dictionary, skipping null values. The first value for a key goes
     * through tranceValue; later non-empty values are joined as text with commas, so rows {id:1}
     * and {id:2} give id "1,2". Non-Map arguments add nothing.
     */
    void fillToMap(Object arg, MobileDictionary dictionary) {
        if (arg instanceof Map) {
            String oldStr;
            String newStr;
            Object old;
            for (Map.Entry<String, Object> ent : ((Map<String, Object>) arg).entrySet()) {
                if (ent.getValue() == null)
                    continue;
                old = dictionary.get(ent.getKey());
                if (old == null)//首次写入
                    dictionary.add(ent.getKey(), this.tranceValue(ent.getValue()));
                else {
                    oldStr = old.toString();
                    if (oldStr.isEmpty())//首次写入
                        dictionary.add(ent.getKey(), this.tranceValue(ent.getValue()));
                    else {
                        newStr = ent.getValue().toString();
                        if (!newStr.isEmpty()) {
                            newStr = oldStr + "," + newStr;
                            dictionary.add(ent.getKey(), newStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * 转换Clob值为字符串
     *
     * @param obj
     * @return
     */
    Object tranceValue(Object obj) {
        // Converts only objects whose runtime class name equals this vendor CLOB wrapper name. It
        // reads the whole text from position 1, since JDBC CLOB positions are one-based. On any
        // failure it logs a warning and returns the original object.
        if (obj == null)
            return obj;
        if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB".equals(obj.getClass().getName())) {
            try {
                Method method = obj.getClass().getMethod("getVendorObj");
                java.sql.Clob clob = (Clob) method.invoke(obj);
                Logger.info(getClass(), "轉換特殊對象:" + obj);
                return clob.getSubString(1, (int) clob.length());
            } catch (Exception e) {
                Logger.warn(getClass(), e);
                return obj;
            }
        }
        return obj;
    }


    public Map putAll(Map map, Map mapParam) {
        // With a null target, the parameter map itself is returned rather than a copy; otherwise
        // the target is changed in place.
        if (map == null)
            map = mapParam;
        else if (mapParam != null) {
            map.putAll(mapParam);
        }
        return map;
    }

    /**
     * A MobileDictionary is returned as is. An Iterable is merged element by element, so a list of
     * rows collapses into one dictionary with comma-joined values.
     */
    public MobileDictionary toSingleMap(Object arg) {
        if (arg == null)
            return null;
        if (arg instanceof MobileDictionary) {
            return (MobileDictionary) arg;
        }
        MobileDictionary dictionary = new MobileDictionary();
        if (arg instanceof Iterable) {
            for (Object o : (Iterable) arg) {
                fillToMap(o, dictionary);
            }
        } else {
            fillToMap(arg, dictionary);
        }
        return dictionary;
    }

    public Map<String, Object> toMap(DataSourceItemLoadArg arg) {
        return toMapFromLoadArg(arg);
    }

    public static Map<String, Object> toMapFromLoadArg(DataSourceItemLoadArg arg) {
        return new QueryArg(arg);
    }

    /**
     * Loads the current user's range for the resource and the argument's dataSourceId. Range
     * fields that are expressions are evaluated against the argument, and the adjusted range is
     * stored under "_userRange". With no range the argument is left unchanged and null is
     * returned.
     */
    protected SysUserRange addUserRange(Map arg, String resId) {
        Object value = arg.get("dataSourceId");
        SysUserRange userRange = getCurrentUserRange(resId, value == null ? null : value.toString());
        if (userRange != null) {
            String range = userRange.getPermitLook();
            // One holder receives every expression result in turn; each setter below runs only if
            // its replace call reports success.
            RefObject rangeObj = new RefObject();
            if (!StringUtils.isBlank(range) && ExpressHelper.isExpress(range)) {
                if (ExpressHelper.replace(range, rangeObj, new Object[]{arg}))
                    userRange.setPermitLook((String) rangeObj.getArgValue());
            }
            range = userRange.getLookPowerRange();
            if (!StringUtils.isBlank(range) && ExpressHelper.isExpress(range)) {
                if (ExpressHelper.replace(range, rangeObj, new Object[]{arg}))
                    userRange.setLookPowerRange((String) rangeObj.getArgValue());
            }
            range = userRange.getUpdatePowerRange();
            // When both the update range and the update permission are set, range "1" keeps the
            // permission, "0" forces "0", and any other condition wraps it: range "d=5" with
            // permission "1" gives "(CASE WHEN d=5 THEN 1 ELSE 0 END) ". If the permission is
            // empty it becomes "1".
            if (StringUtils.isNotEmpty(range)
                    && StringUtils.isNotEmpty(userRange.getPermitUpd())) {
                if (ExpressHelper.isExpress(range)) {
                    if (ExpressHelper.replace(range, rangeObj, new Object[]{arg}))
                        range = (String) rangeObj.getArgValue();
                }
                if (!"1".equals(range) && !"0".equals(range)) {
                    userRange.setPermitUpd(String.format("(CASE WHEN %s THEN %s ELSE 0 END) ", range, userRange.getPermitUpd()));
                } else if ("0".equals(range)) {
                    userRange.setPermitUpd("0");
                }
            } else if (StringUtils.isEmpty(userRange.getPermitUpd())) {
                userRange.setPermitUpd("1");
            }

            // Delete permission follows the same rules as update permission, using the delete
            // range.
            range = userRange.getDeletePowerRange();
            if (StringUtils.isNotEmpty(range) && StringUtils.isNotEmpty(userRange.getPermitDelete())) {
                if (ExpressHelper.isExpress(range)) {
                    if (ExpressHelper.replace(range, rangeObj, new Object[]{arg}))
                        range = (String) rangeObj.getArgValue();
                }
                if (!"1".equals(range) && !"0".equals(range)) {
                    userRange.setPermitDelete(String.format("(CASE WHEN %s THEN %s ELSE 0 END) ", range, userRange.getPermitDelete()));
                } else if ("0".equals(range)) {
                    userRange.setPermitDelete("0");
                }
            } else if (StringUtils.isEmpty(userRange.getPermitDelete())) {
                userRange.setPermitDelete("1");
            }

            range = userRange.getLayerRange();
            if (!StringUtils.isBlank(range) && ExpressHelper.isExpress(range)) {
                if (ExpressHelper.replace(range, rangeObj, new Object[]{arg}))
                    userRange.setLayerRange((String) rangeObj.getArgValue());
            }
            // Stored in the argument so later query code can read the resolved range from the same
            // map.
            arg.put("_userRange", userRange);
        }
        return userRange;
    }

    /**
     * 获取当前用户的访问权限范围
     *
     * @param resId
     * @return
     */
    private static SysUserRange getCurrentUserRange(String resId, String dataSrcId) {
        // With no logged-in user the user id is null, and the range is still requested for that
        // null id.
        String userId = AppContext.getCurrentUser() != null ? AppContext.getCurrentUser().getId() : null;
        GetUserRangeArgument garg = new GetUserRangeArgument();
        garg.setUserId(userId);
        garg.setResId(resId);
        garg.setDataSrcId(dataSrcId);
        return DataSourceService.instance().getUserRange(garg);
    }

    public Map<String, Object> toMap(PageInitArg arg) {
        // Wraps the page argument in a QueryArg, so lookups reach the argument through the
        // resolver path whenever it implements IParamerValueResolver.
        return new QueryArg(arg);
    }

    public Map<String, Object> toMap(IParamerValueResolver arg) {
        return new QueryArg(arg);
    }

    /**
     * Static overload chosen for arguments whose static type is Object.
     */
    public static Map<String, Object> toMap(Object arg) {
        return new QueryArg(arg);
    }

    public Object getMapValue(Map map, String key) {
        return map.get(key);
    }

    /**
     * 组装返回结果
     *
     * @param arg
     * @param resultItem
     * @return
     */
    public SelectResult wrapResult(DataSourceItemLoadArg arg, String keyField, int count, List resultItem) {
        return wrapResult(arg, keyField, count, resultItem, null);
    }

    /**
     * 组装返回结果
     *
     * @param arg
     * @param resultItem
     * @return
     */
    public SelectResult wrapResult(DataSourceItemLoadArg arg, String keyField, int count, List resultItem,
                                   String pwdFields) {
        return wrapResult(arg, keyField, count, resultItem, pwdFields, null);
    }

    /**
     * 组装返回结果
     *
     * @param arg
     * @param resultItem
     * @return
     */
    public SelectResult wrapResult(DataSourceItemLoadArg arg, String keyField, int count, List resultItem,
                                   String pwdFields, List sums) {
        // canAdd is always 1, and the total count is set only when the argument asks for it. Rows
        // pass through tranceofResult, and the sum row is the first element of sums, or null when
        // there is none.
        SelectResult result = new SelectResult();
        result.setUniqueId(arg.getUniqueId());
        result.setCanAdd(1);
        if (arg.isRetrieveTotalRowCount())
            result.setTotalCount(count);
        // 数据转换
        resultItem = tranceofResult(resultItem, pwdFields);
        result.setSum(sums != null && sums.size() > 0 ? sums.get(0) : null);
        result.setResult(resultItem);
        result.setKeyFieldName(keyField);
        result.setSourceName(arg.getSourceName());
        return result;
    }

    /**
     * 封装校验结果
     *
     * @param arg
     * @param resultItem
     * @return
     */
    public boolean wrapValidateResult(DataSourceItemLoadArg arg, List resultItem, RefObject<SelectResult> refObject) {
        // The wrapped result is stored with count 1 and an empty key field before checking. An
        // empty or null list counts as valid.
        refObject.setArgValue(wrapResult(arg, "", 1, resultItem));
        if (resultItem == null || resultItem.size() < 1)
            return true;
        Object item = resultItem.get(0);
        // Only the first row is judged: its "RetCode" value if present, otherwise its first value
        // in the map's iteration order.
        if (item instanceof Map) {
            Object code = null;
            Map m = (Map) item;
            if (m.containsKey("RetCode"))
                code = m.get("RetCode");
            else {
                Object[] rets = m.values().toArray();
                if (rets.length > 0)
                    code = rets[0];
            }
            return isValidateOk(code);
        } else
            return isValidateOk(item);
    }

    /**
     * 转换查询结果
     *
     * @param resultItem
     * @return
     */
    protected List tranceofResult(List resultItem, String pwdFields) {
        // Removes a ROWID value whose class is Oracle's ROWID type and flattens nested maps.
        // Password fields, comma-separated, are then handed to DBService, whose returned list
        // replaces the rows.
        if (resultItem != null) {
            for (Object obj : resultItem) {
                List tempKeys = new ArrayList();
                if (obj instanceof Map) {
                    Map m = (Map) obj;
                    //移除oracle ROWID对象
                    if (m.containsKey("ROWID") && m.get("ROWID") != null && m.get("ROWID").getClass().getName().equals("oracle.sql.ROWID"))
                        m.remove("ROWID");
                    tempKeys.forEach(k -> {
                        m.put(k, tranceValue(m.get(k)));
                    });
                    tranceofResult(m);
                }
            }
        }
        if (!StringUtils.isEmpty(pwdFields)) {
            String[] pwdFs = pwdFields.split(",");
            resultItem = DBService.instance().handleResultData(resultItem, pwdFs);
        }
        return resultItem;
    }

    /**
     * Flattens nested maps recursively into dotted keys: {a:{b:1,c:{d:2}}} becomes
     * {"a.b":1,"a.c.d":2}. Keys are copied into a set first so the map can change while they are
     * walked.
     */
    private void tranceofResult(Map map) {
        for (Object key : new HashSet<>(map.keySet())) {
            Object v = map.get(key);
            if (v instanceof Map) {
                tranceofResult((Map) v);
                for (Object k : ((Map) v).keySet()) {
                    map.put(key + "." + k, ((Map) v).get(k));
                }
                map.remove(key);
            }
        }
    }

    /**
     * <pre>
     *  //将实体类的定义和状态字段汇总成资源列表
     * </pre>
     *
     * @param arg
     * @param ds
     * @param group
     * @return
     */
    public SelectResult wrapGroupResult(DataSourceItemLoadArg arg, IColumnInfoOwner ds, StatusGroup group) {
        // Builds one row per status item. STATUSID and STATUSNAME come from the status; other
        // columns get the column expression, else the default value, else the sum expression,
        // stored as text and not evaluated. The count is the number of statuses, and "statgroup"
        // is the key field.
        List list = new ArrayList();
        List statuss = group.getItems();
        for (int i = 0; i < statuss.size(); i++) {
            StatusItem gpItem = (StatusItem) statuss.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            for (int j = 0; j < ds.getColumns().size(); j++) {
                IColumnInfo column = ds.getColumns().get(j);
                String name = column.getColumnName();
                if ("STATUSID".equalsIgnoreCase(name))
                    map.put("STATUSID", gpItem.getStatusvalue());
                else if ("STATUSNAME".equalsIgnoreCase(name))
                    map.put("STATUSNAME", gpItem.getStatusname());
                else {
                    String exp = column.getColumnExpress();
                    if (StringUtils.isBlank(exp))
                        exp = (String) column.getDefaultValue();
                    if (StringUtils.isBlank(exp))
                        exp = column.getSumExpress();
                    map.put(name, exp);
                }
            }
            list.add(map);
        }
        return wrapResult(arg, "statgroup", list.size(), list);
    }

    /**
     * 处理校验信息
     *
     * @param resultItem
     * @param result
     * @return
     */
    public boolean handleValidateMsg(List resultItem, RefObject result) {
        // The holder ends with the first failing row, or with the last row on success; for an
        // empty or null list it holds null and the result is true. A map row is judged by its
        // first value.
        result.setArgValue(null);
        if (resultItem == null || resultItem.size() < 1)
            return true;
        for (Object item : resultItem) {
            result.setArgValue(item);
            if (item instanceof Map) {
                Map m = (Map) item;
                Object code = null;
                Object[] rets = m.values().toArray();
                if (rets.length > 0)
                    code = rets[0];
                if (!isValidateOk(code))
                    return false;
                else
                    continue;
            } else if (!isValidateOk(item))
                return false;
        }
        return true;
    }

    /**
     * 处理保存返回数据
     *
     * @param list
     * @param msgError
     */
    public Object handleMsg(List list, Object msgError) {
        // Each row is read as a code and a message: a string is both; a map with two or more
        // values gives code then message; a single value passes when null or ok and is otherwise
        // the message; other rows are cast to Object[] and give code then message.
        Integer result = null;
        if (list != null) {
            Object msg = msgError;
            for (Object item : list) {
                if (item instanceof String) {
                    msg = item;
                    if (isValidateOk(msg))
                        result = 1;
                    else
                        result = 0;
                } else if (item instanceof Map) {
                    Object[] values = ((Map) item).values().toArray();
                    if (values.length > 1) {
                        result = isValidateOk(values[0]) ? 1 : 0;
                        msg = values[1];
                    } else if (values.length > 0) {
                        if (values[0] == null)
                            result = 1;
                        else if (isValidateOk(values[0]))
                            result = 1;
                        else {
                            result = 0;
                            msg = values[0];
                        }
                    }
                } else {
                    Object[] values = (Object[]) item;
                    result = isValidateOk(values[0]) ? 1 : 0;
                    msg = values[1];
                }
                // Any failing row throws with its message. A map with no values keeps the previous
                // row's result, or throws with msgError's text if there is none yet. A null or
                // empty list returns null.
                if (result == null)
                    throw new AppException(msg.toString());
                if (result <= 0)
                    throw new AppException(msg.toString());
            }
        }
        return result;
    }

    public Object handleApiMsg(Object result) {
        if (result != null) {
            // Reads RetCode and RetMsg as properties of the result object.
            Object retCode = PropertyValueHelper.getValue(result, "RetCode");
            Object retMsg = PropertyValueHelper.getValue(result, "RetMsg");
            // Throws only when a code is present that is neither "ok", case-insensitively, nor
            // true for Convert.toBoolean; otherwise the input is returned unchanged.
            if (retCode != null && !StringUtils.equalsIgnoreCase("ok", retCode.toString()) && !Convert.toBoolean(retCode)) {
                throw new RuntimeException(retMsg.toString());
            }
        }
        return result;
    }


    /**
     * 处理Express脚本返回结果
     *
     * @param value 返回结果
     */
    public Object handleExpressMsg(Object value) {
        String message = null;
        if (value != null) {
            Map<String, Object> result = new HashMap<>();
            message = value.toString();
            // Success returns a new map holding the value under "RetCode". Any other value throws
            // with its text, and a null value throws with a null message.
            if ("ok".equalsIgnoreCase(message) || Convert.toBoolean(message)) {
                result.put("RetCode", value);
                return result;
            }
        }
        throw new RuntimeException(message);
    }

    /**
     * 将操作参数转换成Map
     *
     * @param arg
     * @return
     */
    public Map transOpeArgToMap(OperatorArg arg) {
        // Later sources overwrite earlier keys in this order: the save's extArg, then the first
        // update row of a single-item save (or its first add row when there are no updates), then
        // the entity map. With several save items no row data is taken.
        Map result = new CaseMap();
        Object obj = arg.getArgument();
        if (obj != null && obj instanceof DataSourceSaveArg) {
            DataSourceSaveArg saveArg = (DataSourceSaveArg) obj;
            if (saveArg.getExtArg() != null)
                result.putAll(saveArg.getExtArg());
            if (saveArg.getItems() != null && saveArg.getItems().size() == 1) {
                List<Map> upds = saveArg.getItems().get(0).getUpdateItems();
                if (upds != null && !upds.isEmpty()) {
                    result.putAll(upds.get(0));
                } else {
                    List<Map> adds = saveArg.getItems().get(0).getAddItems();
                    if (adds != null && !adds.isEmpty()) {
                        result.putAll(adds.get(0));
                    }
                }
            }
        }
        obj = arg.getEntity();
        if (obj != null && obj instanceof Map)
            result.putAll((Map) obj);
        return result;
    }

    /**
     * 处理规则填充数据
     */
    public void calculateRulePackData(List resultItem, String resultFieldName, String packFieldName, String ruleIdFieldName, String judgeFieldName, DataSourceItemLoadArg arg) {
        // Skips the rule lookup for a null or empty list.
        if (resultItem != null && resultItem.size() > 0)
            LogicGetRuleValue.calculateRulePackData(resultItem, resultFieldName, packFieldName, ruleIdFieldName, judgeFieldName, arg);
    }

    private static boolean isValidateOk(Object ret) {
        // Success means non-null and either "ok", case-insensitively, or true for
        // Convert.toBoolean.
        return ret != null && ("ok".equalsIgnoreCase(ret.toString()) || Convert.toBoolean(ret));
    }


    protected void executeAsync(Object repository, String funName, Object... args) {
        // The caller returns at once; the method is invoked by name on a pool thread, and any
        // exception is only logged.
        executor.execute(() -> {
            try {
                ReflectUtils.invoke(repository, funName, args);
            } catch (Exception e) {
                logger.error(e);
            }
        });
    }


    /**
     * 用预设值覆盖结果行的值
     *
     * @param result
     * @param preValues
     * @return
     */
    protected List<Map<String, Object>> setPreValues(List<Map<String, Object>> result, List<Map<String, Object>> preValues) {
        // Row i gets preset i if it exists, otherwise preset 0, and preset keys overwrite the
        // row's values in place: with 3 rows and 2 presets, row 2 takes preset 0.
        if (result != null && preValues != null && preValues.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                Map<String, Object> resultMap = result.get(i);
                Map<String, Object> preValue = preValues.size() > i ? preValues.get(i) : preValues.get(0);
                resultMap.putAll(preValue);
            }
        }
        return result;
    }
}
