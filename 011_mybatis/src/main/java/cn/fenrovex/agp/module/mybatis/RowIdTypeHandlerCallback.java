/*
 * Maps driver row-id objects to strings on read and passes values through unchanged on write.
 * register loads each named class by reflection and attaches one shared handler to each class that
 * loads. Every read path funnels into getResultString.
 */
package cn.fenrovex.agp.module.mybatis;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.ObjectTypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

/**
 * The type Row id type handler callback.
 */
class RowIdTypeHandlerCallback extends ObjectTypeHandler {

    /**
     * Register.
     *
     * @param registry the registry
     * @param types the string types
     */
    static void register(TypeHandlerRegistry registry, String[] types) {
        ObjectTypeHandler handler = new RowIdTypeHandlerCallback();
        for (String type : types) {
            try {
                // Any failure to load or register a name is swallowed, so a class absent from the
                // classpath is simply skipped.
                Class clz = Class.forName(type);
                registry.register(clz, handler);
            } catch (Exception e) {
            }
        }
    }

    public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,JdbcType jdbcType) throws SQLException {
       if (parameter!=null){
           // The value goes to the driver with setObject and no type conversion.
           ps.setObject(i,parameter);
       }
    }

    public Object getNullableResult(ResultSet rs, String columnName)throws SQLException {
        Object o = rs.getObject(columnName);
        return  getResultString(o);
    }

    /**
     * SQL NULL gives null, a RowId becomes a string built from its raw bytes, and any other value
     * uses its toString.
     */
    private Object getResultString(Object o) throws SQLException {
        if (o==null)return null;
        if (o instanceof RowId){
            RowId rowId = (RowId) o;
            byte[] bytes = rowId.getBytes();
            // With hibyte 0, each byte becomes the char with that value as its low byte. So bytes
            // 65, 66 give AB, and a negative byte such as -1 maps to char 255.
            return new String(bytes,0,0,bytes.length);
        }else{
            return o.toString();
        }

    }

    public Object getNullableResult(ResultSet rs, int columnIndex)throws SQLException {
        Object o = rs.getObject(columnIndex);
        return getResultString(o);
    }

    public Object getNullableResult(CallableStatement cs, int columnIndex)throws SQLException {
        Object o = cs.getObject(columnIndex);
        return getResultString(o);
    }
}
