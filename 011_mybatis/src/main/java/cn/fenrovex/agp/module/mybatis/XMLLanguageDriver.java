/*
 * Extends MyBatis's XML language driver so that statement parameters go through
 * DefaultParameterHandlerEx. For the full-SQL query statement, parameter names found in the SQL
 * text first become extra parameter mappings, so their values are bound with the rest.
 * MybatisConfig installs this driver as the factory's default scripting language.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.paramer.ParameterItem;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

public class XMLLanguageDriver extends org.apache.ibatis.scripting.xmltags.XMLLanguageDriver {

    class DefaultParameterHandlerEx extends DefaultParameterHandler {


        /**
         * Kept here because DefaultParameterHandler holds its BoundSql privately, while handleLog
         * needs the parameter mappings.
         */
        BoundSql boundSql;

        public DefaultParameterHandlerEx(MappedStatement mappedStatement, Object parameterObject, BoundSql boundSql) {
            super(mappedStatement, parameterObject, boundSql);
            this.boundSql = boundSql;

        }

        @Override
        public void setParameters(PreparedStatement ps) {
            handleLog(ps);
            super.setParameters(ps);
        }

        /**
         * Forwards each of the four TypeHandler calls unchanged to the wrapped handler.
         */
        class TypeHandlerEx implements TypeHandler {
            final TypeHandler handler;

            public TypeHandlerEx(TypeHandler handler) {
                this.handler = handler;
            }

            @Override
            public void setParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
                handler.setParameter(ps, i, parameter, jdbcType);
            }

            @Override
            public Object getResult(ResultSet rs, String columnName) throws SQLException {
                return handler.getResult(rs, columnName);
            }

            @Override
            public Object getResult(ResultSet rs, int columnIndex) throws SQLException {
                return handler.getResult(rs, columnIndex);
            }

            @Override
            public Object getResult(CallableStatement cs, int columnIndex) throws SQLException {
                return handler.getResult(cs, columnIndex);
            }
        }

        void handleLog(PreparedStatement statement) {

            List<ParameterMapping> parameterMappings = (boundSql == null) ? null : boundSql.getParameterMappings();

            if (parameterMappings != null) {
                for (int i = 0; i < parameterMappings.size(); i++) {

                    ParameterMapping parameterMapping = parameterMappings.get(i);
                    if (parameterMapping.getMode() != ParameterMode.OUT) {
                    }
                }

            }
        }
    }

    /**
     * Only the statement with the exact id MyBatisCommonQuery.selectListByFullSql has mappings
     * added; every statement, that one included, gets a DefaultParameterHandlerEx.
     */
    public ParameterHandler createParameterHandler(MappedStatement mappedStatement, Object parameterObject, BoundSql boundSql) {
        if (mappedStatement.getId().equals("cn.fenrovex.agp.module.mybatis.MyBatisCommonQuery.selectListByFullSql")) {
            String sql = boundSql.getSql();
            // The @@ test skips parsing for SQL without such markers. ParameterItem.pasterExpress
            // then yields the names, and a null or empty result adds nothing.
            if (sql.indexOf("@@") >= 0) {
                List<ParameterItem> items = ParameterItem.pasterExpress(sql);
                if (items != null && items.size() > 0) {
                    for (int i = 0, len = items.size(); i < len; i++) {
                        ParameterItem im = items.get(i);
                        // Each mapping names one item, has mode IN and no explicit handler, so the
                        // builder resolves a handler from the registry for its default Java type.
                        ParameterMapping.Builder bd = new ParameterMapping.Builder(mappedStatement.getConfiguration(), im.getName(), (TypeHandler) null);
                        // Mappings are appended to the BoundSql's own list, after any existing
                        // ones. The default handler binds mapping k to placeholder k+1, so the
                        // order of the items decides which value fills which placeholder.
                        boundSql.getParameterMappings().add(bd.build());
                    }
                }
            }
        }
        return new DefaultParameterHandlerEx(mappedStatement, parameterObject, boundSql);
    }
}
