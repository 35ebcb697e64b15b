/*
 * Passes values of the named classes through to JDBC unchanged with setObject and getObject. A
 * name that fails to load prints its stack trace and the loop goes on with the next name.
 */
package cn.fenrovex.agp.module.mybatis;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.ObjectTypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

class GeometryTypeHandler extends ObjectTypeHandler {
	static void register(TypeHandlerRegistry registry, String[] types) {
		ObjectTypeHandler handler = new GeometryTypeHandler();
		for (String type: types) {
			try {
				// Uses Class.forName, while ClobTypeHandlerCallback uses MyBatis
				// Resources.classForName, so the two can resolve names through different class
				// loaders.
				Class clz = Class.forName(type);
				registry.register(clz, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
		ps.setObject(i, parameter);
	}

	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		return rs.getObject(columnName);
	}

	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return cs.getObject(columnIndex);
	}
}
