/*
 * Reads date columns as text, parses them with DateUtil.stringToDate, and falls back to the
 * standard DateTypeHandler when reading or parsing throws.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.utils.DateUtil;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.ibatis.type.DateTypeHandler;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class DateTypeHandlerEx extends DateTypeHandler {
    public static void register(TypeHandlerRegistry registry, Class[] clazzs) {
        DateTypeHandlerEx ex = new DateTypeHandlerEx();
        for (Class type : clazzs)
            registry.register(type, (TypeHandler) ex);
    }

    @Override
    public Date getNullableResult(ResultSet rs, String columnName) throws SQLException {
        try {
            String result = rs.getString(columnName);
            return DateUtil.stringToDate(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from parsing, prints a stack trace and reads the column
            // again with the parent's handling.
            return super.getNullableResult(rs, columnName);
        }
    }


    @Override
    public Date getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        try {
            String result = rs.getString(columnIndex);
            return DateUtil.stringToDate(result);
        } catch (Exception e) {
            e.printStackTrace();
            return super.getNullableResult(rs, columnIndex);
        }
    }

    @Override
    public Date getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        try {
            String result = cs.getString(columnIndex);
            return DateUtil.stringToDate(result);
        } catch (Exception e) {
            e.printStackTrace();
            return super.getNullableResult(cs, columnIndex);
        }
    }


}
