/*
 * Type handler for STRUCT parameters that only writes. Binding is handed to the
 * DbFunctionProvider.DbParameterHandler passed as the parameter value, and every read path throws
 * UnsupportedOperationException.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.module.db.DbFunctionProvider;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class MybatisStructTypeHandler implements TypeHandler {
    /**
     * One shared instance is registered under JdbcType.STRUCT and also through the registry's
     * handler-only overload.
     */
    static void register(TypeHandlerRegistry registry) {
        MybatisStructTypeHandler handler = new MybatisStructTypeHandler();
        registry.register(JdbcType.STRUCT, handler);
        registry.register(handler);
    }

    @Override
    public void setParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        // The parameter binds itself: it receives the statement, the position, itself and the
        // numeric JDBC type code. Any other value throws UnsupportedOperationException.
        if (parameter instanceof DbFunctionProvider.DbParameterHandler) {
            ((DbFunctionProvider.DbParameterHandler) parameter).prepareStatement(ps, i, parameter, jdbcType.TYPE_CODE);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Object getResult(ResultSet rs, String columnName) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getResult(ResultSet rs, int columnIndex) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getResult(CallableStatement cs, int columnIndex) throws SQLException {
        throw new UnsupportedOperationException();
    }
}
