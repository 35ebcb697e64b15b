/*
 * Carries the arguments for loading one data source item, including paging, filters, sort and
 * group fields, selected fields and parameter maps, and turns them into SQL fragments. The caller
 * passes its own field, order-by, group-by and where fragments in StringBuilders. The getters
 * either hand those back unchanged or return new text built from this request's lists, resolving
 * sort and group names through the map parsed from the field SQL. Filter text comes from a helper
 * class called by reflection, with column data types taken from an IColumnInfoOwner. Named
 * parameter values are looked up in extArgument, then queryData, then a chained resolver.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "DataSourceItemLoadArgBuilder")
public class DataSourceItemLoadArg implements IDataSourceItemLoadArg, IParamerValueResolver {
    /**
     * An instance constant, not static; getPageSize uses it both as the upper bound and as the
     * fallback size.
     */
    final public int MAXPAGESIZE =100000;
    String uniqueId;
    String dataSourceId;
    String sourceName;
    String resId;
    boolean retrieveTotalRowCount;
    int pageIndex;
    int pageSize;
    boolean firstLoad;

    MobileDictionary extArgument;
    MobileDictionary interfaceHeaders;
    MobileDictionary queryData;
    String queryBox;
    List<String> extFilter;
    List<FilterPart> filters;
    boolean isSortAppend;
    boolean isGroupAppend;
    boolean isFilterAppend = true;
    boolean isLogic;
    List<SortField> sortExpression;
    String filterIds;
    List<GroupField> groupFields;
    List<String> selectFields;

    List<DynamicField> dynamicFields;
    List<String> encodeFields;
    boolean noPower;
    boolean noPage;
    boolean fetcheAllTotal;
    boolean async;
    String preActInsId;
    String preSqlId;
    String opType;
    String parentName;
    IParamerValueResolver extArg;

    IColumnInfoOwner dataColumns;

    boolean report;

    Integer cacheValidTime;

    List<Map> logicResult;
    /**
     * Marked transient so Java serialization skips the callback.
     */
    transient Function loadFinishedCallback;

    /**
     * Sets only the three given fields; every other field keeps its initializer or Java default,
     * so isFilterAppend is true.
     */
    public DataSourceItemLoadArg(String uniqueId, String sourceName,MobileDictionary extArgument){
        this.uniqueId=uniqueId;
        this.sourceName=sourceName;
        this.extArgument=extArgument;
    }

    /**
     * Passes every filter, sort field, group field and selected field name through the
     * bad-SQL-character check. A null list is skipped.
     */
    public void checkBadChar() {
        if(filters!=null) {
            for (FilterPart filter : filters) {
                filter.checkBadChar();
            }
        }
        if(sortExpression!=null) {
            for (SortField sort : sortExpression) {
                sort.checkBadChar();
            }
        }
        if(groupFields!=null) {
            for (GroupField group : groupFields) {
                group.checkBadChar();
            }
        }

        if(selectFields!=null) {
            for (String field : selectFields) {
                WebHelper.checkBadSqlChar(field);
            }
        }
    }

    /**
     * Out-of-range sizes are replaced by MAXPAGESIZE and written back to the field, so this getter
     * changes state. Examples: 500 returns 500; 0 or -1 returns 100000; 200000 returns 100000.
     */
    public int getPageSize(){
        int pageSize;
        if(this.pageSize>0 && this.pageSize<=MAXPAGESIZE) {
            pageSize = this.pageSize;
        }else{
            pageSize =MAXPAGESIZE;
            this.pageSize =MAXPAGESIZE;
        }
        return pageSize;
    }

    @Override
    public StringBuilder getFieldSql(IDB db, IResDataDict dict ,StringBuilder fieldSql) {
        List<String> fields=new ArrayList<String>();
        Map<String,String> fieldMap=new CaseMap();
        int dbType=db.getDbVendor();
        if(dict!=null&&selectFields!=null){
            selectFields.forEach((f)->{
                // A name already recorded in fieldMap, as matched by CaseMap's keys, is skipped;
                // the return only leaves this lambda call, like a continue.
                if(fieldMap.containsKey(f))
                    return;
                fieldMap.put(f,null);
                IResDictField dictField=dict.getColumn(f);
                if(dictField!=null) {
                    String fieldText=f;
                    // geometry columns are selected as WKT text, per database vendor
                    if(dictField.isGeometryColumn()||dictField.getDataType()== DataType.Geometry){
                        // Vendor codes 1, 2 and 3 each wrap the column in a different
                        // text-conversion call aliased back to its own name. For example, "shape"
                        // on vendor 1 becomes "ST_ASTEXT(shape) shape". Any other code keeps the
                        // bare name.
                        switch (dbType){
                            case 1:
                                fieldText=String.format("ST_ASTEXT(%1$s) %1$s",f);
                                break;
                            case 2:
                                fieldText=String.format("%1$s.GET_WKT() %1$s",f);
                                break;
                            case 3:
                                fieldText=String.format("%1$s.STAsText() %1$s",f);
                                break;
                            default:
                                break;
                        }
                    }
                    fields.add(fieldText);
                }
            });
        }

        if(fields.isEmpty())
            return  fieldSql;
        else {
            return new StringBuilder(StringUtils.join(",", fields));
        }
    }
    @Override
    public StringBuilder getOrderBySql(StringBuilder orderBy, StringBuilder fieldSql){
        if(sortExpression==null||sortExpression.isEmpty()) {
            return orderBy;
        }
        StringBuilder sb=new StringBuilder();
        if(isSortAppend){
            appendSort(sb,sortExpression,fieldSql);
			if(orderBy.length()>0){
				sb.append(",").append(orderBy);
			}
        }else{
			appendSort(sb,sortExpression,fieldSql);
        }
        return sb;
    }
	/**
	 * Each sort field is checked before any text is built. If fieldSql is null, each field's
	 * toString form is joined directly.
	 */
	private void appendSort(StringBuilder sb,List<SortField> list,StringBuilder fieldSql){
		for(SortField sf:list){
			sf.checkBadChar();
		}
		if(fieldSql==null){
			sb.append(StringUtils.join(",",list));
			return;
		}
		Map<String,String> map= IDataSourceItemLoadArg.toFieldMap(fieldSql);
		List<String> sorts=new ArrayList<String>();
		for(SortField sf:list){
            String exp=map.get(sf.getField());
            // When the map yields an expression that differs from the field name, that expression
            // is sorted with the field's direction. For example, if "cnt" maps to "a.cnt" with
            // sortType 2, the result is "a.cnt desc".
            if(StringUtils.isBlank(exp)||StringUtils.equals(exp,sf.getField())){
                sorts.add(sf.toString());
            }else{
                sorts.add(SortField.toSortString(exp,sf.getSortType()));
            }
		}
		sb.append(StringUtils.join(",",sorts));
	}
    @Override
    public StringBuilder getGroupBySql(StringBuilder groupBy, StringBuilder fieldSql){
        if(groupFields==null||groupFields.isEmpty()) {
            return groupBy;
        }
        StringBuilder sb=new StringBuilder();
        if(isGroupAppend){
            appendGroup(sb,groupFields,fieldSql);
            if(groupBy.length()>0){
                sb.append(",").append(groupBy);
            }
        }else{
            appendGroup(sb,groupFields,fieldSql);
        }
        return sb;
    }

    private void appendGroup(StringBuilder sb,List<GroupField> list,StringBuilder fieldSql){
        for(GroupField gf:list){
            gf.checkBadChar();
        }
        if(fieldSql==null){
            sb.append(StringUtils.join(",",list));
            return;
        }
        Map<String,String> map= IDataSourceItemLoadArg.toFieldMap(fieldSql);
        List<String> groups=new ArrayList<String>();
        for(GroupField gf:list){
            String exp=map.get(gf.getField());
            // Uses the mapped expression when it is non-blank and differs from the name; otherwise
            // it uses the plain field name from toString.
            if(!StringUtils.isBlank(exp)&&!StringUtils.equals(exp,gf.getField())){
                groups.add(map.get(gf.getField()));
            }else{
                groups.add(gf.toString());
            }
        }
        sb.append(StringUtils.join(",",groups));
    }
    @Override
    public StringBuilder getFiltersSql(StringBuilder filterSql, StringBuilder fieldSql, IColumnInfoOwner colOwner){
        return getFiltersSql(filterSql,fieldSql,getColumnTypes(colOwner));
    }
    private StringBuilder getFiltersSql(StringBuilder filterSql, StringBuilder fieldSql,Map types){
        // When isFilterAppend is false, the caller's filterSql is cleared in place before these
        // filters are added; the field defaults to true for the no-arg constructor and builder().
        if(!isFilterAppend){
            filterSql.setLength(0);
        }
        if(filters!=null) {
            for (FilterPart f : filters) {
                getFilterSql(filterSql, fieldSql,types, f);
            }
        }
        return filterSql;
    }
    @Override
    public StringBuilder getFilterSql(StringBuilder filterSql, StringBuilder fieldSql, IColumnInfoOwner colOwner, FilterPart filter){
        return getFilterSql(filterSql,fieldSql,getColumnTypes(colOwner),filter);
    }
    @Override
    public StringBuilder getFilterSql(StringBuilder filterSql, StringBuilder fieldSql, Map types, FilterPart filter){
        String filterStr =createSql(types,fieldSql, filter);
        // A null or empty result from createSql adds nothing, so a filter that converts to no text
        // is skipped rather than leaving a dangling " and ".
        if(filterStr!=null&&!filterStr.isEmpty()) {
            // The separator goes only between conditions, so the first condition in an empty
            // builder gets no leading " and ".
            if (filterSql.length() > 0) {
                filterSql.append(" and ");
            }
            filterSql.append(filterStr);
        }
        return filterSql;
    }
    public String getFilterIdsSql(IColumnInfoOwner colOwner,StringBuilder fieldSql,String keyField){
        return getFilterIdsSql(getColumnTypes(colOwner),fieldSql,keyField);
    }

    /**
     * Maps each column name to the integer value of its data type. Columns whose type is null or
     * has value 0 are left out, so createSql passes a null type for them. A null owner yields an
     * empty map.
     */
    private Map getColumnTypes(IColumnInfoOwner colOwner){
        Map map=new HashMap();
        if(colOwner==null)return  map;
        for(IColumnInfo field: colOwner.getColumns()){
            if(field.getDataType()!=null&&field.getDataType().getValue()!= 0)
                map.put(field.getColumnName(),field.getDataType().getValue());
        }
        return map;
    }
    /**
     * A null or empty filterIds returns "". Otherwise one filter is built on keyField with type
     * code 4 and the whole filterIds string as its value.
     */
    private String getFilterIdsSql(Map types,StringBuilder fieldSql,String keyField){
        if (StringUtils.isEmpty(filterIds)) {
            return "";
        }
        List<FilterPart> fps= new ArrayList<>();
        fps.add(new FilterPart(keyField, 4, filterIds));
        return createSql(types,fieldSql,fps);
    }

    /**
     * Joins the SQL of each filter with " and ". A null or empty list returns "".
     */
    private String createSql(Map types,StringBuilder fieldSql, List<FilterPart> filters) {
        if (filters == null || filters.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (FilterPart fp : filters) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            String sql = createSql(types,fieldSql, fp);
            if (sql != null) {
                sb.append(sql);
            }
        }
        return sb.toString();
    }

    protected String createSql(Map types,StringBuilder fieldSql, FilterPart filter) {
        try {
            // type stays null when no map is given or the field has no entry. Values are cast to
            // Integer, so a map holding other value types fails here.
            DataType type=null;
            if(types!=null&&types.containsKey(filter.getField())){
                type= DataType.valueOf((Integer) types.get(filter.getField()));
            }
            // DbHelper is loaded by name and called by reflection, so this class has no
            // compile-time dependency on it; a missing class or method falls to the catch and
            // raises an exception.
            Class cls = Class.forName("cn.fenrovex.agp.service.core.util.DbHelper");
            return Convert.toString(ReflectUtils.invoke(cls, "toFilterSql", new Object[]{filter.getType(), filter.getField(), filter.getValue(),type }));
        } catch (Exception e) {
            // Any failure, including the Integer cast above, is printed and then rethrown wrapped
            // in a RuntimeException.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    /**
     * Sources are tried in order: extArgument, then queryData, then the chained extArg. The first
     * one that reports a value wins, and false is returned only when none do.
     */
    public boolean resolveParamerValue(String paramerName,String[] paramerNameRange,RefObject refObject) {
        if(IParamerValueResolver.getValue(extArgument,paramerName,paramerNameRange,refObject)){
            return true;
        }
        if(IParamerValueResolver.getValue(getQueryData(),paramerName,paramerNameRange,refObject)){
            return true;
        }
        if(extArg !=null)
            return extArg.resolveParamerValue(paramerName,paramerNameRange,refObject);
        return false;
    }
    /**
     * Blank text is ignored; the list is created on first use, so extFilter stays null until a
     * non-blank filter is added.
     */
    public void addExtFilter(String filter){
        if(StringUtils.isBlank(filter))
            return;
        if(extFilter ==null){
            extFilter =new ArrayList<String>();
        }
        extFilter.add(filter);
    }

    public static DataSourceItemLoadArgBuilder builder() {
        return new DataSourceItemLoadArgBuilder().isFilterAppend(true);
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Setter
    @Getter
    ///加载字段
    public static class GroupField {
        String field;

        /**
         * The bare name is what appendGroup joins when it has no field SQL or no differing mapped
         * expression.
         */
        @Override
        public String toString() {
            return field;
        }

        public void checkBadChar(){
            WebHelper.checkBadSqlChar(field);
        }
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Setter
    @Getter
    ///加载排序字段
    public static class SortField {
        ///字段名称
        String field;
        ///空排前
        boolean nullSort;
        ///1是升序，其他是降序
        Integer sortType;

        /**
         * Leaves nullSort false.
         */
        public SortField(String field,Integer sortType){
            this.field = field;
            this.sortType=sortType;
        }

        @Override
        public String toString() {
            return toSortString(field,sortType);
        }

        public void checkBadChar(){
            WebHelper.checkBadSqlChar(field);
        }

        //1是升序，其他是降序
        public static String toSortString(String field,Integer sortType){
            if(sortType!=null&&sortType==1){
                return field;
            }else{
                return field+" desc";
            }
        }
    }

    @Setter
    @Getter
    public static class DynamicField{
        String field;
        DataType type;
        ColumnRelation relation;
        String relationId;
        public DynamicField(){

        }
        public DynamicField(String field,DataType type,ColumnRelation relation,String relationId){
            this.field = field;
            this.type=type;
            this.relation=relation;
            this.relationId=relationId;
        }

    }
}
