package cn.fenrovex.agp.platform.core.data;

import java.util.List;

/**
 * The dictionary of a resource (table): its storage, special columns and column list.
 */
public interface IResDataDict extends IColumnInfoOwner {

    String getDBName();

    String getDisplay();

    String getResguid();

    String getParentResid();

    String getKeyColumnName();

    String getPkeyfield();

    Integer getPkvaluemode();

    String getDisplayColumnName();

    String getCodeColumnField();

    String getVersionColumnName();

    String getGeometryColumnName();

    String getLongitudesColumnName();

    String getLatitudesColumnName();

    String getResCardInsId();

    String getFixedFilter();

    String getRedisKey();

    String getSplitField();

    int getEntitytype();

    Integer getNeedverify();

    List<? extends IResDictField> getDataColumns();

    /**
     * The column with the given name (ignoring case); null when there is none.
     */
    IResDictField getColumn(String colName);

    /**
     * The first column whose flags match; null when there is none.
     */
    IResDictField getColumn(ColumnFlags flags);

    /**
     * The same lookup as getColumn, typed as the IColumnInfo view.
     */
    default IColumnInfo getColumnInfo(String colName) {
        return getColumn(colName);
    }

    default IColumnInfo getKeyColumnInfo() {
        // With no key column configured, no lookup is made; a name that matches no column also
        // gives null.
        return getKeyColumnName() == null ? null : getColumn(getKeyColumnName());
    }

    default IColumnInfo getDisplayColumnInfo() {
        return getDisplayColumnName() == null ? null : getColumn(getDisplayColumnName());
    }

    /**
     * Whether changes of this resource go through verification (needverify = 1).
     */
    default boolean isVerifyTable() {
        Integer v = getNeedverify();
        // Null or any value other than 1 means no verification.
        return v != null && v == 1;
    }

    /**
     * A virtual table is a select statement held in the fixed filter, used as a sub-query in
     * place of a stored table.
     */
    default boolean isVirtualTableWithSelect() {
        String sql = getFixedFilter();
        if (sql == null) {
            return false;
        }
        String t = sql.trim();
        // Needs "select" followed by whitespace, so a bare "select" or "selection=1" stays a plain
        // filter; "select * from t" qualifies.
        return t.length() > 6 && t.substring(0, 6).equalsIgnoreCase("select") && Character.isWhitespace(t.charAt(6));
    }
}
