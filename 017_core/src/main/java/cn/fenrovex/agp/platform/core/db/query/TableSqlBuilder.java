package cn.fenrovex.agp.platform.core.db.query;

import cn.fenrovex.agp.platform.core.db.IDB;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Builds single-table INSERT, UPDATE and SELECT text with named parameters.
 */
public class TableSqlBuilder {

    public TableSqlBuilder() {
    }

    /**
     * insert into table (c1, c2) values (holder1, holder2); params receives each value under its
     * parameter name.
     */
    public String buildInsertCommand(IDB db, String tableName, Map<String, Object> values, Map<String, Object> params) {
        return buildInsert(tableName, values, db::buildParamHolder, db::buildParameterName, params);
    }

    /**
     * update table set c1 = holder1, ... [where where]; params receives each value under its
     * parameter name.
     */
    public String buildUpdateCommand(IDB db, String tableName, Map<String, Object> values, String where, Map<String, Object> params) {
        return buildUpdate(tableName, values, where, db::buildParamHolder, db::buildParameterName, params);
    }

    /**
     * select f1, f2 from table [where where]; no fields selects *. The column list is plain
     * SQL that every supported dbType accepts.
     */
    public String buildSelectCommand(String tableName, List<String> fields, String where, String dbType) {
        StringBuilder sb = new StringBuilder("select ");
        if (fields == null || fields.isEmpty()) {
            sb.append('*');
        } else {
            sb.append(String.join(", ", fields));
        }
        sb.append(" from ").append(tableName);
        appendWhere(sb, where);
        return sb.toString();
    }

    static String buildInsert(String tableName, Map<String, Object> values, Function<String, String> holder,
                              Function<String, String> paramName, Map<String, Object> params) {
        StringBuilder cols = new StringBuilder();
        StringBuilder holders = new StringBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (cols.length() > 0) {
                cols.append(", ");
                holders.append(", ");
            }
            cols.append(e.getKey());
            holders.append(holder.apply(e.getKey()));
            if (params != null) {
                params.put(paramName.apply(e.getKey()), e.getValue());
            }
        }
        return "insert into " + tableName + " (" + cols + ") values (" + holders + ")";
    }

    static String buildUpdate(String tableName, Map<String, Object> values, String where, Function<String, String> holder,
                              Function<String, String> paramName, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder("update ").append(tableName).append(" set ");
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(e.getKey()).append(" = ").append(holder.apply(e.getKey()));
            if (params != null) {
                params.put(paramName.apply(e.getKey()), e.getValue());
            }
        }
        appendWhere(sb, where);
        return sb.toString();
    }

    private static void appendWhere(StringBuilder sb, String where) {
        if (where != null && !where.trim().isEmpty()) {
            sb.append(" where ").append(where.trim());
        }
    }
}
