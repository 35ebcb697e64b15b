/*
 * Gathers the tables, columns, aliases and filters of a select statement from platform metadata.
 * The addTable overloads build a Table or a bracketed SubSelect, attach a TablePartData tag, and
 * register the item in tableMap and tables. addColumn resolves a column's table from its owner or
 * from the main table and attaches a FieldPartData tag. Condition text is parsed with
 * CCJSqlParserUtil unless it carries <# and #> markers, and tables must be added before their
 * columns, since column resolution looks tables up by name.
 */
package cn.fenrovex.agp.platform.express.builder;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IDataSourceInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBuilderWithAGPConfig extends SelectBuilder {
    /**
     * The paging and vendor settings are only stored here, through setters, and read back by
     * getters.
     */
    private int pagedIndex;
    private int countPerPage;
    private boolean enablePage;
    private boolean retriveRowNumber;
    private VendorType dbVendor;
    private FromItem mainTable;
    /**
     * Keyed by field name and, when one is given, by column alias, so both keys lead to the same
     * Column.
     */
    private CaseMap<String, Column> columnsMap = new CaseMap<String, Column>();
    /**
     * Keyed by table name and also by table alias, so getTable finds an item by either one.
     */
    private CaseMap<String, FromItem> tableMap = new CaseMap<String, FromItem>();
    private List<FromItem> tables = new ArrayList<FromItem>();
    private List<Expression> andFilter = new ArrayList<Expression>();
    /**
     * Created when the first condition carrying <# and #> markers arrives, and null until then.
     */
    private List<String> dynamicFilter;
    /**
     * Set only through setDynamicSqlFilter; nothing in this class fills it.
     */
    private List<String> dynamicSqlFilter;
    private CaseMap<String, Alias> aliasMap = new CaseMap<String, Alias>();

    public Alias getMainTableAlias()
    {
        if (mainTable==null) return null;
        return mainTable.getAlias();
    }
    /**
     * Reads the dictionary from the TablePartData tag that addTable attaches; null when there is
     * no main table.
     */
    public IResDataDict getMainTableDict()
    {
        return (mainTable != null) ? ((TablePartData)mainTable.getTag()).getDict() : null;
    }
    /**
     * Returns the parsed condition, or null when the text holds both markers. Any failure,
     * including a null express reaching indexOf inside the try, is rethrown as
     * SqlBuilderException.
     */
    public Expression handleCondExpress(String express) {
        try {
            // expressions with <# ... #> placeholders are kept aside as dynamic filters
            if ((express.indexOf("<#") >= 0) && (express.indexOf("#>") >= 0)) {
                if (this.dynamicFilter == null) this.dynamicFilter = new ArrayList<String>();
                dynamicFilter.add(express);
                return null;
            }
            return CCJSqlParserUtil.parseCondExpression(express);
        } catch (Exception e) {
            throw new SqlBuilderException("handle where express failed", e);
        }
    }

    /**
     * Text with both markers returns null and is not recorded anywhere. Other text must parse as a
     * Select, or the cast fails and the error is wrapped. Its body is reused inside a bracketed
     * SubSelect so it can stand in a FROM clause.
     */
    public FromItem handleSelectTableExpress(String express) {
        try {
            if ((express.indexOf("<#") >= 0) && (express.indexOf("#>") >= 0)) {
                return null;
            }

            Select selectStatement = (Select) CCJSqlParserUtil.parse(express);
            SubSelect subSelect = new SubSelect();
            subSelect.setSelectBody(selectStatement.getSelectBody());
            subSelect.setUseBrackets(true);
            return subSelect;
        } catch (Exception e) {
            throw new SqlBuilderException("handle select statement failed", e);
        }
    }

    /**
     * Repeated calls with the same name return the same Alias object, so table items that share an
     * alias name share one instance; blank names yield null.
     */
    public Alias getOrCreateAlias(String name) {
        if (StringUtils.isBlank(name)) return null;
        Alias alias = aliasMap.get(name);
        if (alias != null) return alias;
        alias = new Alias(name);
        aliasMap.put(name, alias);
        return alias;
    }

    /**
     * Looks up by table name or by alias; blank and unknown names both give null.
     */
    public FromItem getTable(String name) {
        if (StringUtils.isBlank(name)) return null;
        if (this.tableMap.containsKey(name)) {
            return this.tableMap.get(name);
        }
        return null;
    }

    /**
     * Uses the owner's storage name as the key, or its view name when the storage name is empty.
     */
    public FromItem getTable(IColumnInfoOwner owner) {
        return getTable(SqlBuilderHelper.getTableName(owner));
    }

    /**
     * Registers a table without checking for duplicates and refuses only a second main table.
     * Without selectBody it builds a Table, qualified by schemName when one is given; otherwise
     * the select text becomes a SubSelect. The item is tagged with its tableName and keyed by both
     * name and alias.
     */
    protected FromItem addTable(String tableName, String selectBody, String schemName, String aliasName, boolean isMainTable) {
        if (isMainTable && (mainTable != null)) {
            throw new SqlBuilderException("main table is Exist ");
        }
        FromItem table = null;
        if (StringUtils.isBlank(selectBody)) {
            if (StringUtils.isBlank(schemName)) {
                table = new Table(tableName);
            } else {
                table = new Table(schemName, tableName);
            }
        } else {
            table = this.handleSelectTableExpress(selectBody);
        }
        TablePartData partData = new TablePartData();
        partData.setTableName(tableName);
        table.setTag(partData);
        if (!StringUtils.isBlank(aliasName)) {
            table.setAlias(this.getOrCreateAlias(aliasName));
        }
        tableMap.put(tableName, table);
        if (!StringUtils.isBlank(aliasName)) tableMap.put(aliasName, table);
        tables.add(table);
        if (isMainTable) mainTable = table;
        return table;
    }

    /**
     * A known table name returns the item already registered, ignoring the new alias and
     * main-table flag. Otherwise the table is registered with the dictionary's storage prefix as
     * its schema, and the key column and dictionary are recorded in the tag.
     */
    public FromItem addTable(IResDataDict owner, String selectBody, String aliasName, boolean isMainTable) {
        if (owner == null) return null;
        String tableName = SqlBuilderHelper.getTableName(owner);
        if (StringUtils.isBlank(tableName)) return null;
        if (this.tableMap.containsKey(tableName)) {
            return this.tableMap.get(tableName);
        }
        if (StringUtils.isBlank(aliasName)) {
            aliasName = null;
        }

        String schemName = owner.getStoragePrefix();
        FromItem table = addTable(tableName, selectBody, schemName, aliasName, isMainTable);
        TablePartData data = (TablePartData) table.getTag();
        data.setKeyFieldName(owner.getKeyColumnName());
        data.setDict(owner);
        // A marker-bearing fixed filter goes to the builder's dynamicFilter, and the null that
        // handleCondExpress returns for it is skipped by addDynamicFilter.
        if (!StringUtils.isBlank(owner.getFixedFilter())) {
            String filter = owner.getFixedFilter();
            Expression filterExpress = this.handleCondExpress(filter);
            data.addDynamicFilter(filterExpress);
        }
        return table;
    }

    public FromItem addTable(IDataSourceInfo owner, String aliasName, boolean isMainTable) {
        if (owner == null) return null;
        String tableName = SqlBuilderHelper.getTableName(owner);
        if (StringUtils.isBlank(tableName)) return null;
        if (StringUtils.isBlank(aliasName)) {
            aliasName = null;
        }
        // The alias is checked against the keys of columnsMap before the duplicate-table check, so
        // a clashing alias throws even when the table is already registered.
        if ((!StringUtils.isBlank(aliasName)) && this.columnsMap.containsKey(aliasName)) {
            throw new SqlBuilderException("special alias name " + aliasName + " exist");
        }
        if (this.tableMap.containsKey(tableName)) {
            return this.tableMap.get(tableName);
        }
        String selectBody = null;
        // fetch data mode 2: the table is built from a configured SQL body
        if ((owner.getFetchDataMode() != null) && (owner.getFetchDataMode() == 2)) {
            // The fetcher given to the constructor supplies the SQL text for the source's
            // getsqlid.
            selectBody = fetcher.getSqlBody(owner.getGetsqlid());
        }
        String schemName = owner.getStoragePrefix();
        IResDataDict dataDict = owner.getDict();
        FromItem table = null;
        // With a dictionary, the dictionary overload supplies registration, schema and key column
        // and may return an earlier item; without one, the source's own prefix and key column are
        // used.
        if (dataDict != null) {
            table = addTable(dataDict, selectBody, aliasName, isMainTable);
            if (table == null) return null;
        } else {
            table = addTable(tableName, selectBody, schemName, aliasName, isMainTable);
            TablePartData data = (TablePartData) table.getTag();
            data.setKeyFieldName(owner.getKeyColumnName());
        }
        // Both branches end by linking this data source to the item's tag, replacing any source
        // linked to it earlier.
        TablePartData data = (TablePartData) table.getTag();
        data.setDataSourceInfo(owner);
        return table;
    }

    /**
     * When table is null, the table is looked up from the column's owner, or from the main table's
     * dictionary when there is no owner. The Column gets a table qualifier only if that lookup
     * yields a plain Table. The column is keyed by its field name and alias and tagged with a
     * FieldPartData.
     */
    protected Column addColumn(FromItem table, IColumnInfo columnInfo, String aliasName) {
        Table realTable = null;
        if (table == null) {
            IColumnInfoOwner owner = columnInfo.getColumnOwner();
            if (owner == null) owner = this.getMainTableDict();
            table = this.getTable(owner);
            if (table instanceof Table)
                realTable = (Table) table;
        }
        if (columnInfo == null) return null;
        String fieldName = SqlBuilderHelper.getFieldName(columnInfo);
        if (StringUtils.isBlank(fieldName)) return null;
        Column column = new Column(realTable, fieldName);
        columnsMap.put(fieldName, column);
        FieldPartData data = new FieldPartData();
        data.setColumnInfo(columnInfo);
        data.setFieldName(fieldName);
        column.setTag(data);
        if (!StringUtils.isBlank(aliasName)) {
            // Column aliases are created fresh here rather than through getOrCreateAlias, so they
            // never enter aliasMap.
            Alias aliasObj = new Alias(aliasName, true);
            data.setAlias(aliasObj);
            columnsMap.put(aliasName, column);
        }
        return column;
    }

    /**
     * Adds the column without an alias and discards the result.
     */
    public void addColumn(IColumnInfo columnInfo) {
        this.addColumn(columnInfo, null);
    }

    /**
     * Deduplicates by field name: a column whose field is already present returns the existing
     * Column, even when a different alias is requested. A new alias must not match any key already
     * in columnsMap.
     */
    public Column addColumn(IColumnInfo columnInfo, String aliasName) {
        String fieldName = SqlBuilderHelper.getFieldName(columnInfo);
        if (StringUtils.isBlank(fieldName)) return null;
        if (columnsMap.containsKey(fieldName)) return columnsMap.get(fieldName);
        if (StringUtils.isBlank(aliasName)) aliasName = null;
        if ((!StringUtils.isBlank(aliasName)) && this.columnsMap.containsKey(aliasName)) {
            throw new SqlBuilderException("special alias name " + aliasName + " exist");
        }
        return this.addColumn(null, columnInfo, aliasName);
    }

    /**
     * Set by the constructor and read only for data sources in fetch mode 2.
     */
    private AGPConfigFetcher fetcher;

    public int getPagedIndex() {
        return pagedIndex;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public boolean isEnablePage() {
        return enablePage;
    }

    public boolean isRetriveRowNumber() {
        return retriveRowNumber;
    }

    public VendorType getDbVendor() {
        return dbVendor;
    }

    public FromItem getMainTable() {
        return mainTable;
    }

    public CaseMap<String, Column> getColumnsMap() {
        return columnsMap;
    }

    public CaseMap<String, FromItem> getTableMap() {
        return tableMap;
    }

    public List<FromItem> getTables() {
        return tables;
    }

    public List<Expression> getAndFilter() {
        return andFilter;
    }

    public List<String> getDynamicFilter() {
        return dynamicFilter;
    }

    public List<String> getDynamicSqlFilter() {
        return dynamicSqlFilter;
    }

    public CaseMap<String, Alias> getAliasMap() {
        return aliasMap;
    }

    public AGPConfigFetcher getFetcher() {
        return fetcher;
    }

    public void setPagedIndex(int pagedIndex) {
        this.pagedIndex = pagedIndex;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    public void setEnablePage(boolean enablePage) {
        this.enablePage = enablePage;
    }

    public void setRetriveRowNumber(boolean retriveRowNumber) {
        this.retriveRowNumber = retriveRowNumber;
    }

    public void setDbVendor(VendorType dbVendor) {
        this.dbVendor = dbVendor;
    }

    /**
     * Replaces the main table without tagging it, while getMainTableDict expects the TablePartData
     * tag that addTable supplies.
     */
    public void setMainTable(FromItem mainTable) {
        this.mainTable = mainTable;
    }

    /**
     * Replacing these collections swaps the registries that the add methods read and write.
     */
    public void setColumnsMap(CaseMap<String, Column> columnsMap) {
        this.columnsMap = columnsMap;
    }

    public void setTableMap(CaseMap<String, FromItem> tableMap) {
        this.tableMap = tableMap;
    }

    public void setTables(List<FromItem> tables) {
        this.tables = tables;
    }

    public void setAndFilter(List<Expression> andFilter) {
        this.andFilter = andFilter;
    }

    public void setDynamicFilter(List<String> dynamicFilter) {
        this.dynamicFilter = dynamicFilter;
    }

    public void setDynamicSqlFilter(List<String> dynamicSqlFilter) {
        this.dynamicSqlFilter = dynamicSqlFilter;
    }

    public void setAliasMap(CaseMap<String, Alias> aliasMap) {
        this.aliasMap = aliasMap;
    }

    public void setFetcher(AGPConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * The only constructor; setFetcher can swap the fetcher later.
     */
    public SelectBuilderWithAGPConfig(AGPConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }
}
