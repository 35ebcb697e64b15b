/*
 * Collects a table name, columns, sort fields and filter conditions into a UIDataSource and a
 * DataSourceItemLoadArg. builderSql then passes both objects to ResDataRepositoryImpl.builderSql
 * to produce the SQL. builderParams always returns an empty map, so no separate parameter map
 * accompanies the SQL.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.module.datasource.repository.ResDataRepositoryImpl;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.FilterPart;
import cn.fenrovex.agp.service.model.datasource.ResDictField;
import cn.fenrovex.agp.service.model.datasource.UIDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleDSBuilder implements DBService.ISqlBuilder {
    final UIDataSource ds;
    final DataSourceItemLoadArg arg;
    /**
     * The filter list is created here so that addFilter can append to it directly; the sort list
     * stays null until the first addFieldOrderBy call.
     */
    public SimpleDSBuilder() {
        ds =new UIDataSource();
        arg =new DataSourceItemLoadArg();
        arg.setFilters(new ArrayList<>());
    }
    public void addTable(String tableName) {
        ds.setStorageName(tableName);
    }
    public void addColumn(IColumnInfo columnInfo) {
        // Each column is converted into a ResDictField through SerializeFactory.clone before it is
        // stored.
        ds.getDataColumns().add(SerializeFactory.clone(columnInfo, ResDictField.class));
    }
    public void addFieldOrderBy(IColumnInfo columnInfo) {
        addFieldOrderBy(columnInfo, 0);
    }
    public void addFieldOrderBy(IColumnInfo columnInfo, Integer sortType) {
        if(arg.getSortExpression()==null)
            arg.setSortExpression(new ArrayList<DataSourceItemLoadArg.SortField>());
        arg.getSortExpression().add(new DataSourceItemLoadArg.SortField(columnInfo.getColumnName(), sortType));
    }

    public String builderSql() {
        return resDataRepository.builderSql(ds, arg);
    }
    ResDataRepositoryImpl resDataRepository=new ResDataRepositoryImpl();
    @Override
    public Map<String, Object> builderParams(Object arg) {
        return new HashMap<String, Object>();
    }

    @Override
    public void addFilter(String express) {
        // The raw expression is wrapped in a ResDictField and added with operator 2 and no value,
        // which the check below always accepts.
        addFilter(null,new ResDictField(null, express),2,null);
    }

    @Override
    public void addFilter(String fieldName, IColumnInfo itemInfo, Integer operator, String value) {
        if(!StringUtils.isEmpty(value)){
            //Fri Nov 15 2019 00:00:00 GMT+0800 (中国标准时间)
            Pattern p=Pattern.compile("^\\s*([a-zA-Z]+\\s*[a-zA-Z]+\\s*\\d+\\s*\\d+\\s*\\d+:\\d+:\\d+)\\s*GMT\\s*\\+?\\s*[0-9]+\\s*(\\([\\s\\S]+\\))?\\s*$");
            Matcher m=p.matcher(value);
            // Only a full match counts. Group 1 keeps the weekday, month, day, year and time, and
            // drops the GMT offset and zone name. If Convert.toDateNotLong returns null, the
            // original text is kept.
            if(m.matches()){
                Date dt=Convert.toDateNotLong(m.group(1));
                if(dt!=null)
                    value=Convert.toString(dt);
            }
        }
        if(operator==2||itemInfo!=null)
            arg.getFilters().add(new FilterPart(itemInfo.getColumnExpress(),operator,value));
    }
}
