/*
 * Binds Double parameters as BigDecimal when no JDBC type is given, and as a plain double when one
 * is.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.utils.Convert;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.ibatis.type.DoubleTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class DoubleTypeHandlerEx extends DoubleTypeHandler {
    public static void register(TypeHandlerRegistry registry,Class[] clazzs){
        DoubleTypeHandlerEx ex = new DoubleTypeHandlerEx();
        for(Class type:clazzs)
            registry.register(type,(TypeHandler)ex);
    }

    @Override
    public void setParameter(PreparedStatement ps, int i, Double parameter, JdbcType jdbcType) throws SQLException {
        if (parameter == null) {
            ps.setNull(i, jdbcType.TYPE_CODE);
        } else {
            if(jdbcType == null){
                // The BigDecimal is built from the value's text form and not from the double
                // itself, so a text of "0.1" gives exactly 0.1 and not the binary expansion.
                BigDecimal bigDecimal = new BigDecimal(Convert.toString(parameter));
                ps.setBigDecimal(i, bigDecimal);
            }else{
                ps.setDouble(i, parameter);
            }

        }
    }
}
