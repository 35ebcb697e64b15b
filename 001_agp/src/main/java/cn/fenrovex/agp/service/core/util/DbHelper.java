package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.sqlbuilder.FilterType;
import cn.fenrovex.agp.platform.express.builder.SqlBuilderHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Static database facade. IDB handles come straight from IDBFactory (DBService.createDB and the
 * SqlService implementation call back into createDB/createDataBase); the other calls go to the
 * DBService bean's SqlService.
 */
public class DbHelper {

    public static IDB createDataBase() {
        return IDBFactory.createDataBase();
    }

    public static IDB createDataBase(String dbName) {
        // Blank, null included, selects the default database.
        return StringUtils.isBlank(dbName) ? IDBFactory.createDataBase() : IDBFactory.createDataBase(dbName);
    }

    public static IDB createDB(String dbName) {
        return createDataBase(dbName);
    }

    public static DBService getDBService() {
        return DBService.instance();
    }

    /**
     * The bean and its SqlService are looked up on every call, never cached here.
     */
    private static DBService.SqlService sqlService() {
        return getDBService().getSqlService();
    }

    /**
     * Vendor code of the named database (the default one when blank): 1 MySQL, 2 Oracle,
     * 3 SQL Server, 6 SQLite, 13 PostgreSQL.
     */
    public static int getDbVendor(String dbName) {
        // Creates an IDB handle only to read its vendor.
        return createDataBase(dbName).getDbVendor();
    }

    public static <T> T mapToEntity(Map map, Class<T> clazz) {
        return BeanHelper.mapToEntity(map, clazz);
    }

    public static boolean hasTable(String dbName, String tableName) {
        return sqlService().hasTable(dbName, tableName);
    }

    public static boolean hasField(String dbName, String tableName, String fieldName) {
        return sqlService().hasField(dbName, tableName, fieldName);
    }

    public static int insert(String dbName, IResDataDict entity, Map<String, Object> fields) {
        return sqlService().insert(dbName, entity, fields);
    }

    public static int insert(String dbName, Object entity, String tableName) {
        return sqlService().insert(dbName, entity, tableName);
    }

    public static int update(String dbName, IResDataDict entity, Object idValue, Map<String, Object> newValues) {
        return sqlService().update(dbName, entity, idValue, newValues);
    }

    public static int delete(String dbName, IResDataDict entity, Object idValue) {
        return sqlService().delete(dbName, entity, idValue);
    }

    public static boolean fillDictionary(String dbName, IResDataDict entity, Object idValue, String[] fields, Map<String, Object> newValues) {
        return sqlService().fillDictionary(dbName, entity, idValue, fields, newValues);
    }

    public static String buildParamHolder(String dbName, String name) {
        return sqlService().buildParamHolder(dbName, name);
    }

    public static String buildParameterName(String dbName, String name) {
        return sqlService().buildParameterName(dbName, name);
    }

    public static Map<String, Object> selectMapOne(String dbName, String sql, Map<String, Object> sqlParams) {
        return sqlService().selectMapOne(dbName, sql, sqlParams);
    }

    public static List selectObjs(String dbName, String sql, Map<String, Object> sqlParams) {
        return sqlService().selectObjs(dbName, sql, sqlParams);
    }

    public static int executeUpdate(String dbName, String sql, Map<String, Object> sqlParams) {
        return sqlService().executeUpdate(dbName, sql, sqlParams);
    }

    public static String executeAnonymousProcedure(String dbName, String procedureName, Map<String, Object> sqlParams) {
        return sqlService().executeAnonymousProcedure(dbName, procedureName, sqlParams);
    }

    /**
     * Bytes of a blob column value (byte[], java.sql.Blob or a stream); null for null.
     */
    public static byte[] bolbToBytes(Object value) {
        if (value == null)
            return null;
        // The array is returned as is, not copied.
        if (value instanceof byte[])
            return (byte[]) value;
        try {
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                // Blob positions start at 1. The int cast limits this to blobs of at most 2^31-1
                // bytes.
                return blob.getBytes(1, (int) blob.length());
            }
            if (value instanceof InputStream) {
                // The stream is closed after reading, so the caller cannot read it again.
                try (InputStream in = (InputStream) value) {
                    return in.readAllBytes();
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("read blob failed", e);
        }
        // Other types, String included, are rejected.
        throw new IllegalArgumentException("not a blob value: " + value.getClass().getName());
    }

    /**
     * SQL condition for one filter. type is a FilterType or its int value, dataType a DataType or
     * its int value (FilterPart and DataSourceItemLoadArg call this by reflection with the int
     * forms). Express returns the field text itself as the condition; In takes a comma separated
     * value list; Equal (and a null type) compares with the value, or tests for null.
     */
    public static String toFilterSql(Object type, Object field, Object value) {
        return toFilterSql(type, field, value, null);
    }

    public static String toFilterSql(Object type, Object field, Object value, Object dataType) {
        // A null type stays null and reaches the equality branch. Any other non-Number object is
        // cast, so a wrong type throws ClassCastException.
        FilterType filterType = type instanceof Number ? FilterType.valueOf(((Number) type).intValue()) : (FilterType) type;
        DataType valueType = dataType instanceof Number ? DataType.valueOf(((Number) dataType).intValue()) : (DataType) dataType;
        String fieldName = field == null ? null : field.toString();
        String text = value == null ? null : value.toString();
        if (filterType == FilterType.Express)
            return StringUtils.isBlank(fieldName) ? text : fieldName;
        if (filterType == FilterType.In) {
            StringBuilder sb = new StringBuilder();
            if (text != null) {
                // Blank items are skipped. With a null data type, "a, ,b" gives "f in ('a','b')".
                for (String item : text.split(",")) {
                    if (item.trim().isEmpty())
                        continue;
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append(toSqlValue(item.trim(), valueType));
                }
            }
            // an empty list matches nothing
            return sb.length() == 0 ? "1=0" : String.format("%s in (%s)", fieldName, sb);
        }
        // Every filter kind other than Express and In is rendered as an equality or a null test.
        if (text == null)
            return String.format("%s is null", fieldName);
        return String.format("%s = %s", fieldName, toSqlValue(text, valueType));
    }

    /**
     * A literal for SQL text: numbers of a numeric type stay bare, everything else is quoted with
     * embedded quotes doubled.
     */
    private static String toSqlValue(String value, DataType dataType) {
        // A null type quotes everything. Numeric text of a type not listed in needQuote stays bare
        // ("12" -> 12); for String it becomes '12', and O'Brien becomes 'O''Brien'.
        if (dataType != null && !needQuote(dataType) && StringUtils.isNum(value))
            return value;
        return "'" + value.replace("'", "''") + "'";
    }

    private static boolean needQuote(DataType dataType) {
        // Types not listed count as numeric, so a new text-like DataType must be added here or its
        // values lose their quotes.
        switch (dataType) {
            case Date:
            case DateTime:
            case Guid:
            case String:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether a "<column>_T" display column can be added for the column: a non-key foreign key or
     * status group column whose related dictionary or status group is found.
     */
    public static boolean needDisplayColumn(IColumnInfo column) {
        // Builds the full expression, with dictionary or status group lookups and a vendor lookup,
        // just to test that it is non-null.
        if (!(column instanceof IResDictField) || !SqlBuilderHelper.needDisplayField(column))
            return false;
        return buildDisplayExpress((IResDictField) column) != null;
    }

    /**
     * SQL expression giving the display text of a relation column: a CASE over the status group
     * items, or a sub-select of the related dictionary's display column (several keys in one cell
     * through ISqlCoder). Null when the relation kind has no fixed display or the related
     * definition is missing.
     */
    public static String buildDisplayExpress(IResDictField field) {
        ColumnRelation relation = field.getRelation();
        if (relation == null)
            return null;
        IResDataDict owner = field.getDataDict();
        String fieldName = SqlBuilderHelper.getFieldName(field);
        // Qualified by the owner's storage name when there is one, e.g. table "t" and field "s"
        // give "t.s".
        String fieldPart = owner != null && !StringUtils.isBlank(owner.getStorageName()) ? owner.getStorageName() + "." + fieldName : fieldName;
        // A field without an owner uses the default database's vendor.
        int dbVendor = getDbVendor(owner == null ? null : owner.getDBName());
        ISqlCoder sqlCoder = ISqlCoder.instance();
        switch (relation) {
            case StatusGroup:
                return buildStatusCase(field, fieldPart, dbVendor);
            case StatusGroupWithMuti: {
                String caseWhen = buildStatusCase(field, fieldPart, dbVendor);
                // The single-value CASE is built first only to check that the group has usable
                // items. The lambda rebuilds it for each part s.
                if (caseWhen == null)
                    return null;
                String exp = sqlCoder.buildMultiStatusDisplayPart(dbVendor, fieldPart, s -> buildStatusCase(field, s, dbVendor));
                return StringUtils.isBlank(exp) ? null : exp;
            }
            case ForeignKeyWithSingle: {
                IResDataDict dict = getRelatedDict(field);
                if (dict == null)
                    return null;
                // The a0 alias qualifies the inner columns, so fieldPart is left to refer to the
                // outer row.
                return String.format("SELECT a0.%s FROM %s a0 WHERE a0.%s = %s", dict.getDisplayColumnName(), dict.getStorageName(),
                        dict.getKeyColumnName(), fieldPart);
            }
            case ForeignKeyWithMuti: {
                IResDataDict dict = getRelatedDict(field);
                if (dict == null)
                    return null;
                String exp = sqlCoder.buildMultiFKDisplayPart(dbVendor, fieldPart, dict.getStorageName(), dict.getKeyColumnName(),
                        dict.getDisplayColumnName());
                return StringUtils.isBlank(exp) ? null : exp;
            }
            default:
                return null;
        }
    }

    private static IResDataDict getRelatedDict(IResDictField field) {
        if (StringUtils.isBlank(field.getRelationId()))
            return null;
        IResDataDict dict = ResDataDict.getResDataDict(field.getRelationId(), true);
        // A dictionary without a display column gives no display, the same as a missing one.
        if (dict == null || StringUtils.isBlank(dict.getDisplayColumnName()))
            return null;
        return dict;
    }

    private static String buildStatusCase(IResDictField field, String fieldPart, int dbVendor) {
        // The relation id names the group; the ref aid is used only when the relation id is blank.
        String groupId = StringUtils.isBlank(field.getRelationId()) ? field.getRefAid() : field.getRelationId();
        if (StringUtils.isBlank(groupId))
            return null;
        StatusGroup group = StatusGroup.getStatusGroup(groupId, true);
        // Without any item that carries a value, the CASE would have no WHEN branch, so none is
        // built.
        if (group == null || group.getItems() == null || group.getItems().isEmpty()
                || group.getItems().stream().allMatch(s -> s.getStatusvalue() == null))
            return null;
        // One non-numeric status value, or an unknown or text column type, quotes every value in
        // the CASE.
        boolean quote = field.getDataType() == null || needQuote(field.getDataType())
                || group.getItems().stream().anyMatch(s -> !StringUtils.isNum(s.getStatusvalue()));
        StringBuilder sb = new StringBuilder("CASE ");
        // Oracle compares a number column with text only after TO_CHAR
        sb.append(dbVendor == IDB.VendorType.Oracle && quote ? "TO_CHAR(" + fieldPart + ")" : fieldPart);
        for (StatusItem item : group.getItems()) {
            // Items without a value are skipped, so null never becomes a WHEN.
            if (item.getStatusvalue() == null)
                continue;
            sb.append(" WHEN ");
            sb.append(quote ? "'" + item.getStatusvalue().replace("'", "''") + "'" : item.getStatusvalue());
            sb.append(" THEN '").append(item.getStatusname() == null ? "" : item.getStatusname().replace("'", "''")).append("'");
        }
        // Unlisted values show the raw column converted to text, so every branch yields text.
        sb.append(" ELSE ").append(ISqlCoder.instance().convertToStringPart(dbVendor, fieldPart)).append(" END");
        return sb.toString();
    }
}
