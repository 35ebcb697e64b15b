/*
 * Registers a single handler for types named by class name, which returns CLOB columns as their
 * full text and other columns through toString. Names that fail to load are logged and skipped,
 * and the rest are still registered.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.log.Logger;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.ObjectTypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class ClobTypeHandlerCallback extends ObjectTypeHandler {
    static void register (TypeHandlerRegistry registry, String[] types) {
        ObjectTypeHandler handler = new ClobTypeHandlerCallback();
        for (String type: types) {
            try {
                Class clz = Resources.classForName(type);
                registry.register(clz, handler);
                // The messages are logged under MyBatisCommonQuery's category and not under this
                // class.
                Logger.info(MyBatisCommonQuery.class, "加载类型成功" + type);
            } catch (Exception e) {
                Logger.warn(MyBatisCommonQuery.class, "加载类型出错" + type + "(忽略):" + e.getMessage());
            }
        }
    }

    /**
     * The setObject call runs when the parameter is non-null, binding the value as given.
     */
    public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        if (parameter != null) {
            ps.setObject(i, parameter);
        }
    }

    public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
        Object o = rs.getObject(columnName);
        return getResultString(o);
    }

    public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        Object o = rs.getObject(columnIndex);
        return getResultString(o);
    }

    public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        Object o = cs.getObject(columnIndex);
        return getResultString(o);
    }

    /**
     * Null stays null. A Clob gives its whole text, read from position 1 for its length cast to
     * int. Any other object gives its toString, so an Integer 5 comes back as "5".
     */
    Object getResultString(Object o) throws SQLException {
        if (o == null) {
            return null;
        } else if (o instanceof Clob) {
            Clob clob = (Clob) o;
            return clob.getSubString(1, (int) clob.length());
        } else if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB".equals(o.getClass().getName())){
            try {
                // This wrapper type is matched by name and unwrapped through reflection. If that
                // fails, a warning is logged and the code falls through to the wrapper's toString.
                return tranceWeblogicClob(o);
            } catch (Exception e) {
                Logger.warn(this.getClass(), e);
            }
        }
        return o.toString();
    }

    Object tranceWeblogicClob(Object in) throws Exception {
        // getVendorObj is called reflectively, and its result is cast to Clob and read in full.
        Method method = in.getClass().getMethod("getVendorObj");
        Clob clob = (Clob) method.invoke(in);
        return clob.getSubString(1, (int) clob.length());
    }
}
