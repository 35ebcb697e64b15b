/*
 * Registers one shared instance for the given Java types so that DECIMAL results come back without
 * trailing zeros.
 */
package cn.fenrovex.agp.module.mybatis;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BigDecimalTypeHandler;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class BigDecimalTypeHandlerEx extends BigDecimalTypeHandler {
    public static void register(TypeHandlerRegistry registry,Class[] clazzs){
        BigDecimalTypeHandlerEx ex = new BigDecimalTypeHandlerEx();
        for(Class type:clazzs)
            registry.register(type,(TypeHandler)ex);
    }

    @Override
    public BigDecimal getNullableResult(ResultSet rs, String columnName) throws SQLException {
        BigDecimal big = rs.getBigDecimal(columnName);
        // stripTrailingZeros turns 12.500 into 12.5 and 100 into 1E+2, with a scale of -2, so
        // toString of whole numbers can come out in exponent form.
        return (big == null ? null : big.stripTrailingZeros());
    }


    @Override
    public BigDecimal getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        BigDecimal big = rs.getBigDecimal(columnIndex);
        return (big == null ? null : big.stripTrailingZeros());
    }

    @Override
    public BigDecimal getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        BigDecimal big = cs.getBigDecimal(columnIndex);
        return (big == null ? null : big.stripTrailingZeros());
    }
}
