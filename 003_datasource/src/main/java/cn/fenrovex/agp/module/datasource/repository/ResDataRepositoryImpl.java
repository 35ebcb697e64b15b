/*
 * Builds and runs the SELECT for a data-source item from its resource dictionary and the load
 * argument, and returns the rows with an optional total count. The field list, FROM clause,
 * filter, paging format, GROUP BY and ORDER BY are each built by their own method and joined by
 * BaseViewReposiotry.buildSql. The filter combines the argument's own filters, named UI SQL
 * fragments and the current user's look range from DataSourceService. Expressions in the SQL are
 * substituted with ExpressHelper before each query runs. Requested encrypted columns are then
 * decoded and re-encoded in every returned row.
 */
package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.UpperCaseMap;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.ISqlCoder;
import cn.fenrovex.agp.service.core.util.SecurityHelper;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Repository;

@Repository
public class ResDataRepositoryImpl implements ResDataRepository {

    /**
     * Loads the dictionary by source name (second argument true) and hands it to the two-argument
     * overload.
     */
    @Override
    public SelectResult selectEntity(DataSourceItemLoadArg arg) {
        IResDataDict tableInfo = ResDataDict.getResDataDict(arg.getSourceName(), true);
        return this.selectEntity(tableInfo, arg);
    }

    /**
     * Builds the data query and a count query from the same FROM, filter, paging and GROUP BY
     * pieces. The count query gets no ORDER BY and a null argument. Both have expressions
     * substituted before they run.
     */
    @Override
    public SelectResult selectEntity(IResDataDict tableInfo, DataSourceItemLoadArg arg) {
        IDB db = IDBFactory.createDataBase();
        StringBuilder fieldSql = this.appendFieldSql(tableInfo, arg);
        // The argument can rewrite the field list built from the dictionary, and it gets the
        // database handle to do so.
        fieldSql = arg.getFieldSql(db, tableInfo, fieldSql);
        StringBuilder tableSql = this.appendTableSql(tableInfo, arg);
        StringBuilder filterSql = this.appendFilterSql(tableInfo, fieldSql, arg);
        StringBuilder rowNumSqlFormat = this.appendRowNumSql(tableInfo, arg);
        StringBuilder groupbySql = this.appendGroupBySql(tableInfo, fieldSql, arg);
        StringBuilder orderbySql = appendOrderbySql(tableInfo, fieldSql, arg);
        // Counts over the same FROM, filter, paging and grouping as the data query, with count(1)
        // in place of the field list and an empty ORDER BY.
        StringBuilder countbuilder = buildSql(null, new StringBuilder("count(1)"), tableSql, filterSql, rowNumSqlFormat, groupbySql, new StringBuilder());
        StringBuilder builder = buildSql(arg, fieldSql, tableSql, filterSql, rowNumSqlFormat, groupbySql, orderbySql);
        // No values are bound: both queries run with an empty parameter map, so every value has to
        // be in the SQL text after expression substitution.
        Map params = new HashMap();
        SelectResult result = new SelectResult();
        result.setSourceName(arg.getSourceName());
        List list = null;
        // Stays -1 when no total is requested, so the result's total count reads -1 and not 0.
        Object count = -1;
        Map sumResult = null;
        if (arg.isRetrieveTotalRowCount()) {
            // The ref starts as the raw count SQL, so it holds the unsubstituted text unless
            // ExpressHelper.replace sets a new value.
            RefObject<String> countSqlRef = new RefObject<String>(countbuilder.toString());
            ExpressHelper.replace(countbuilder.toString(), countSqlRef, new Object[]{arg});
            count = db.executeScalar(countSqlRef.toString(), params);
        }
        RefObject<String> sqlRef = new RefObject<String>(builder.toString());
        ExpressHelper.replace(builder.toString(), sqlRef, new Object[]{arg});

        // The row map type depends on the vendor: UpperCaseMap on PostgreSQL, CaseMap on every
        // other vendor.
        java.lang.Class<?> returnType = (DbHelper.getDbVendor(null) == IDB.VendorType.PostgreSQL) ? UpperCaseMap.class : CaseMap.class;
        list = db.select(sqlRef.toString(), params, returnType);

        List<String> encodeFields = new ArrayList<String>();
        // Keeps only the requested fields that exist in the dictionary and are flagged for
        // encryption. Unknown names are dropped without error.
        if (arg.getEncodeFields() != null) {
            arg.getEncodeFields().forEach(
                    field -> {
                        IResDictField dictField = tableInfo.getColumn(field);
                        //存储加密的字段
                        if (dictField != null && dictField.needEncrypt()) {
                            encodeFields.add(field);
                        }
                    }
            );
        }
        if (encodeFields.size() > 0 && list != null) {
            // Skipped when the list is null. Null values in a row are left as they are.
            list.forEach(o -> {
                Map data = (Map) o;
                for (String encodeField : encodeFields) {
                    Object fieldValue = data.get(encodeField);
                    if (fieldValue != null) {
                        // Each stored value is decoded from its secret form and encoded again
                        // before it goes back to the caller.
                        data.put(encodeField, SecurityHelper.encode(SecurityHelper.decodeSecret(fieldValue.toString())));
                    }
                }
            });
        }

        // Every result is marked as allowing add, whatever the user's range says.
        result.setCanAdd(1);
        result.setResult(list);
        result.setSum(sumResult);
        result.setTotalCount(Convert.toInt(count));
        return result;
    }

    /**
     * Gives the same data SQL as selectEntity, but the argument does not rewrite the field list
     * and no expressions are substituted. It returns the raw SQL text without running it.
     */
    public String builderSql(IResDataDict tableInfo, DataSourceItemLoadArg arg) {
        StringBuilder fieldSql = this.appendFieldSql(tableInfo, arg);
        StringBuilder tableSql = this.appendTableSql(tableInfo, arg);
        StringBuilder filterSql = this.appendFilterSql(tableInfo, fieldSql, arg);
        StringBuilder rowNumSqlFormat = this.appendRowNumSql(tableInfo, arg);
        StringBuilder groupbySql = this.appendGroupBySql(tableInfo, fieldSql, arg);
        StringBuilder orderbySql = appendOrderbySql(tableInfo, fieldSql, arg);
        StringBuilder builder = buildSql(arg, fieldSql, tableSql, filterSql, rowNumSqlFormat, groupbySql, orderbySql);
        return builder.toString();
    }

    /**
     * 构造查询字段
     *
     * @param tableInfo 表字典
     * @param arg       查询参数
     * @return 查询字段：返回字段1,字段2,字段3
     */
    private StringBuilder appendFieldSql(IResDataDict tableInfo, DataSourceItemLoadArg arg) {
        StringBuilder fieldSql = new StringBuilder();
        String value = null;
        String name = null;
        // Each column becomes either its bare name or "expression alias". Display columns also get
        // a second entry with the suffix _T.
        for (IColumnInfo field : tableInfo.getColumns()) {
            name = field.getColumnName();
            value = null;
            if (field.isExpressColumn() || field.isVirtualColumn()) {
                value = field.getColumnExpress();
            }
            // Expressions are wrapped in parentheses unless they start with "distinct" (case and
            // leading spaces ignored). DISTINCT must stay at the front of the select list.
            // Example: expression a+b on column TOTAL gives "(a+b) TOTAL ", but "distinct a" gives
            // "distinct a TOTAL ".
            String format = (StringUtils.isEmpty(value) == false && !value.trim().toLowerCase().startsWith("distinct")) ? "(%s) %s " : "%s %s ";
            String part = StringUtils.isEmpty(value) ? name : String.format(format, value, name);
            if (fieldSql.length() > 0) fieldSql.append(",");
            fieldSql.append(part);
            if (DbHelper.needDisplayColumn(field)) {
                String exp = DbHelper.buildDisplayExpress((IResDictField) field);
                // Reuses the column's format, so for a plain column NAME this adds "(display
                // expression) NAME_T ".
                appendField(fieldSql, name + "_T", "(" + exp + ")", format);
            }
        }
        // Two constant columns, both 1, come after the dictionary columns so every row reports
        // update and delete as allowed.
        fieldSql.append(",1 PAM_CANUPD");
        fieldSql.append(",1 PAM_CANDEL");
        return fieldSql;
    }

    private void appendField(StringBuilder fieldSql, String fieldName, String exp, String format) {
        // Adds a comma before the part only when the list already has text, so no leading comma.
        if (exp != null) {
            if (fieldSql.length() > 0) fieldSql.append(",");
            String part = String.format(format, exp, fieldName);
            fieldSql.append(part);
        }
    }

    /**
     * 构造从表名
     *
     * @param tableInfo 表字典
     * @param arg       查询参数
     * @return 表名：返回 表名或者子查询(xxx)表名
     */
    StringBuilder appendTableSql(IResDataDict tableInfo, DataSourceItemLoadArg arg) {
        String table = tableInfo.getStorageName();
        StringBuilder tableSql = new StringBuilder();
        // For a virtual table defined by a select, the fixed filter text is used as a subquery
        // aliased by the storage name. Example: "(select ...) V_ORDERS".
        if (tableInfo.isVirtualTableWithSelect()) {
            tableSql.append("(").append(tableInfo.getFixedFilter()).append(") ");
        }
        tableSql.append(table);
        return tableSql;
    }

    /**
     * 构造分组SQL
     *
     * @param tableInfo 表字典
     * @param fieldSql  查询字段
     * @param arg       查询参数
     * @return 分组SQL
     */
    StringBuilder appendGroupBySql(IResDataDict tableInfo, StringBuilder fieldSql, DataSourceItemLoadArg arg) {
        StringBuilder groupBy = new StringBuilder();
        // The argument builds the GROUP BY from an empty builder and the current field list. The
        // dictionary is not consulted here.
        groupBy = arg.getGroupBySql(groupBy, fieldSql);
        return groupBy;
    }

    /**
     * 构造排序SQL
     *
     * @param tableInfo 表字典
     * @param fieldSql  查询字段
     * @param arg       查询参数
     * @return 排序SQL
     */
    StringBuilder appendOrderbySql(IResDataDict tableInfo, StringBuilder fieldSql, DataSourceItemLoadArg arg) {
        StringBuilder orderBy = new StringBuilder();
        // The argument builds the ORDER BY from an empty builder and the field list. The count
        // query leaves this out.
        orderBy = arg.getOrderBySql(orderBy, fieldSql);
        return orderBy;
    }


    /**
     * 构造过滤条件
     *
     * @param tableInfo 表字典
     * @param fieldSql  查询字段
     * @param arg       查询参数
     * @return 过滤条件:字段1='xxx'and 字段2=
     */
    StringBuilder appendFilterSql(IResDataDict tableInfo, StringBuilder fieldSql, DataSourceItemLoadArg arg) {
        StringBuilder filterSql = new StringBuilder();
        // Starts from the argument's own filters, then appends each further condition with " and "
        // only when text is already present. Example: A=1, ext fragment B=2 and range C=3 give
        // "A=1 and B=2 and C=3".
        filterSql = arg.getFiltersSql(filterSql, fieldSql, tableInfo);
        if (arg.getExtFilter() != null) {
            // Each extra filter is an id of a stored SysUISql fragment. Ids that resolve to
            // nothing are skipped.
            for (String fi : arg.getExtFilter()) {
                SysUISql uiSql = SysUISql.getSysUISql(fi, true);
                if (uiSql != null) {
                    if (filterSql.length() > 0) filterSql.append(" and ");
                    filterSql.append(uiSql.getSqlstr());
                }
            }
        }

        // The look range is resolved for the resource id, or for the source name when the resource
        // id is blank. With no logged-in user the user id is null.
        String resId = StringUtils.isBlank(arg.getResId()) ? arg.getSourceName() : arg.getResId();
        GetUserRangeArgument argument = new GetUserRangeArgument();
        argument.setUserId(AppContext.getCurrentUser() == null ? null : AppContext.getCurrentUser().getId());
        argument.setResId(resId);
        SysUserRange userRange = DataSourceService.instance().getUserRange(argument);
        String range = userRange == null ? null : userRange.getLookPowerRange();
        if (StringUtils.isNotBlank(range)) {
            RefObject<String> rangeObj = new RefObject<String>();
            // Expressions in the range are substituted with the load argument. If replace returns
            // false, the raw range text is appended.
            if (ExpressHelper.replace(range, rangeObj, new Object[]{arg})) {
                range = rangeObj.getArgValue();
            }
            if (filterSql.length() > 0) filterSql.append(" and ");
            filterSql.append(range);
        }
        return filterSql;
    }

    /**
     * 构造行号SQL
     *
     * @param tableInfo 表字典
     * @param arg       查询参数
     * @return 行号SQL格式
     */
    StringBuilder appendRowNumSql(IResDataDict tableInfo, DataSourceItemLoadArg arg) {
        String rowNumSqlFormat = "";
        // Without a key column the format stays empty.
        String keyFieldName = tableInfo.getKeyColumnName();
        if (StringUtils.isEmpty(keyFieldName) == false) {
            // The key is qualified by table name, e.g. storage ORDERS and key ID give ORDERS.ID,
            // for vendors whose row-number SQL needs it.
            String keyFieldHolder = String.format("%s.%s", tableInfo.getStorageName(), keyFieldName);
            int dbVendor = DbHelper.getDbVendor(null);
            // limit 分页格式
            if (dbVendor == IDB.VendorType.MySql) {
                // Positional format that BaseViewReposiotry.buildSql fills in. MySQL pages with a
                // LIMIT clause instead of the ISqlCoder row-number form.
                rowNumSqlFormat = " %3$s %1$s limit %4$s, %8$s ";
            } else {
                rowNumSqlFormat = ISqlCoder.instance().getRowNumSqlFormat(dbVendor, keyFieldName, keyFieldHolder, false);
            }
        }
        return new StringBuilder(rowNumSqlFormat);
    }

    private StringBuilder buildSql(DataSourceItemLoadArg arg, StringBuilder fieldSql, StringBuilder tableSql
            , StringBuilder filterSql, StringBuilder rowNumSqlFormat, StringBuilder groupbySql, StringBuilder orderbySql) {
        // Thin pass-through, so the count and data queries share one assembly routine.
        return BaseViewReposiotry.buildSql(arg,  fieldSql,  tableSql
                ,  filterSql,  rowNumSqlFormat,  groupbySql,  orderbySql);
    }




    /**
     * Static map from string keys to long values, shared by all instances and safe for concurrent
     * access.
     */
    static Map<String, Long> maxUniqueIds = new ConcurrentHashMap<String, Long>();

    @Override
    public String getUniqueId(String keyName, String tableName) {
        // Both arguments are ignored. Each call returns a new UUID from GeneralUtil, not a number
        // derived from the table.
        return GeneralUtil.UUID();
    }

    String getMaxSql(IDB db) {
        // Picks the vendor by a case-insensitive substring of the db type. Each format takes the
        // column as argument 1, the table as argument 2 and a trailing clause as argument 3, and
        // yields the numeric maximum plus one, with nulls counted as 0.
        String dbType = db.getDbType().toLowerCase();
        if (dbType.contains("oracle")) {
            return "select max(to_number(nvl(%1$s,0)))+1 %1$s from %2$s %3$s ";
        } else if (dbType.contains("mysql")) {
            // On MySQL the max is taken over a derived table aliased b, not directly over the
            // table.
            return "select max(convert(ifnull(%1$s,0),SIGNED))+1 %1$s from (select %1$s from %2$s %3$s) b";
        } else {
            // Any vendor that is neither Oracle nor MySQL gets the try_convert/isnull form.
            return "select max(try_convert(int,isnull(%1$s,0)))+1 %1$s from %2$s %3$s ";
        }
    }
}
