/*
 * Represents one SELECT query block as a set of optional clause fields, each null or false when
 * absent, and renders it as plain text through toString or as laid-out output through format. Both
 * renderings emit clauses in the same fixed order and print the joins through FOR UPDATE only when
 * a FROM item is present; without one, only a WHERE is still written. The static helpers join
 * lists to text, write lists and assignment pairs into an ExpressFormat, and walk optional
 * children for traversal, and the other select classes here call them. The traversal walk visits
 * every non-null child in clause order between the pre-visit and post-visit calls.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.OracleHierarchicalExpression;
import cn.fenrovex.agp.platform.express.expression.OracleHint;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single SELECT ... FROM ... WHERE ... block. Besides the usual clauses it keeps the SQL Server
 * FOR XML PATH(expr) argument as xmlPathExpress.
 */
public class PlainSelect extends ASTNodeAccessImpl implements SelectBody {

    /**
     * Each nullable field below is a clause or modifier that both renderings print only when it is
     * non-null.
     */
    private Distinct distinct = null;
    private List<SelectItem> selectItems;
    private List<Table> intoTables;
    private FromItem fromItem;
    /**
     * Joins are printed only when fromItem is set, after it, in list order.
     */
    private List<Join> joins;
    /**
     * Printed both with and without a FROM item, since the no-FROM branch still writes WHERE.
     */
    private Expression where;
    private List<Expression> groupByColumnReferences;
    private List<OrderByElement> orderByElements;
    private Expression having;
    private Limit limit;
    private Offset offset;
    private Fetch fetch;
    private OracleHint oracleHint = null;
    private Skip skip;
    /**
     * The two MySQL flags print their keywords after TOP and before the select items, in this
     * order.
     */
    private boolean mySqlSqlCalcFoundRows = false;
    private boolean mySqlSqlNoCache = false;
    private First first;
    private Top top;
    private OracleHierarchicalExpression oracleHierarchical = null;
    /**
     * Only switches ORDER BY to ORDER SIBLINGS BY, so it has no effect when there are no order
     * elements.
     */
    private boolean oracleSiblings = false;
    /**
     * Turns on the FOR UPDATE tail. forUpdateTable adds "OF table" and wait is appended after it,
     * both only while this is true.
     */
    private boolean forUpdate = false;
    private Table forUpdateTable = null;
    /**
     * Wraps the whole rendered block in brackets in both toString and format.
     */
    private boolean useBrackets = false;
    private Wait wait;
    /**
     * Printed after every other clause, even when there is no FROM item.
     */
    private Expression xmlPathExpress;

    public boolean isUseBrackets() {
        return useBrackets;
    }

    public void setUseBrackets(boolean useBrackets) {
        this.useBrackets = useBrackets;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public List<Table> getIntoTables() {
        return intoTables;
    }

    public List<SelectItem> getSelectItems() {
        return selectItems;
    }

    public Expression getWhere() {
        return where;
    }

    public void setFromItem(FromItem item) {
        fromItem = item;
    }

    public void setIntoTables(List<Table> intoTables) {
        this.intoTables = intoTables;
    }

    public void setSelectItems(List<SelectItem> list) {
        selectItems = list;
    }

    /**
     * Creates the list on first use, so items can be added without a prior setSelectItems; new
     * items go after any already present.
     */
    public void addSelectItems(SelectItem... items) {
        if (selectItems == null) {
            selectItems = new ArrayList<SelectItem>();
        }
        selectItems.addAll(Arrays.asList(items));
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public void setJoins(List<Join> list) {
        joins = list;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public void setOffset(Offset offset) {
        this.offset = offset;
    }

    public Fetch getFetch() {
        return fetch;
    }

    public void setFetch(Fetch fetch) {
        this.fetch = fetch;
    }

    public Top getTop() {
        return top;
    }

    public void setTop(Top top) {
        this.top = top;
    }

    public Skip getSkip() {
        return skip;
    }

    public void setSkip(Skip skip) {
        this.skip = skip;
    }

    public First getFirst() {
        return first;
    }

    public void setFirst(First first) {
        this.first = first;
    }

    public Distinct getDistinct() {
        return distinct;
    }

    public void setDistinct(Distinct distinct) {
        this.distinct = distinct;
    }

    public Expression getHaving() {
        return having;
    }

    public void setHaving(Expression expression) {
        having = expression;
    }

    /**
     * The GROUP BY expressions; callers replace entries of this list in place.
     */
    public List<Expression> getGroupByColumnReferences() {
        return groupByColumnReferences;
    }

    public void setGroupByColumnReferences(List<Expression> list) {
        groupByColumnReferences = list;
    }

    /**
     * Creates the list on first use; each call appends one expression, duplicates included.
     */
    public void addGroupByColumnReference(Expression expr) {
        if (groupByColumnReferences == null) {
            groupByColumnReferences = new ArrayList<Expression>();
        }
        groupByColumnReferences.add(expr);
    }

    public OracleHierarchicalExpression getOracleHierarchical() {
        return oracleHierarchical;
    }

    public void setOracleHierarchical(OracleHierarchicalExpression oracleHierarchical) {
        this.oracleHierarchical = oracleHierarchical;
    }

    public boolean isOracleSiblings() {
        return oracleSiblings;
    }

    public void setOracleSiblings(boolean oracleSiblings) {
        this.oracleSiblings = oracleSiblings;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    public Table getForUpdateTable() {
        return forUpdateTable;
    }

    public void setForUpdateTable(Table forUpdateTable) {
        this.forUpdateTable = forUpdateTable;
    }

    public OracleHint getOracleHint() {
        return oracleHint;
    }

    public void setOracleHint(OracleHint oracleHint) {
        this.oracleHint = oracleHint;
    }

    public Wait getWait() {
        return wait;
    }

    public void setWait(Wait wait) {
        this.wait = wait;
    }

    public boolean getMySqlSqlCalcFoundRows() {
        return mySqlSqlCalcFoundRows;
    }

    public void setMySqlSqlCalcFoundRows(boolean mySqlCalcFoundRows) {
        this.mySqlSqlCalcFoundRows = mySqlCalcFoundRows;
    }

    public boolean getMySqlSqlNoCache() {
        return mySqlSqlNoCache;
    }

    public void setMySqlSqlNoCache(boolean sqlNoCacheFlag) {
        this.mySqlSqlNoCache = sqlNoCacheFlag;
    }

    /**
     * The argument of a trailing SQL Server FOR XML PATH(...), or null.
     */
    public Expression getXmlPathExpress() {
        return xmlPathExpress;
    }

    public void setXmlPathExpress(Expression xmlPathExpress) {
        this.xmlPathExpress = xmlPathExpress;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder();
        if (useBrackets) {
            sql.append("(");
        }
        // Modifiers follow SELECT in a fixed order (hint, skip, first, distinct, top, then the
        // MySQL flags), each followed by a blank.
        sql.append("SELECT ");
        if (oracleHint != null) {
            sql.append(oracleHint).append(" ");
        }
        if (skip != null) {
            sql.append(skip).append(" ");
        }
        if (first != null) {
            sql.append(first).append(" ");
        }
        if (distinct != null) {
            sql.append(distinct).append(" ");
        }
        if (top != null) {
            sql.append(top).append(" ");
        }
        if (mySqlSqlCalcFoundRows) {
            sql.append("SQL_CALC_FOUND_ROWS").append(" ");
        }
        if (mySqlSqlNoCache) {
            sql.append("SQL_NO_CACHE").append(" ");
        }
        // A null selectItems list prints nothing here, leaving "SELECT " with its trailing blank.
        sql.append(getStringList(selectItems));
        if (intoTables != null) {
            sql.append(" INTO ");
            sql.append(getStringList(intoTables));
        }
        // Everything from the joins through FOR UPDATE is nested under this check, so those
        // clauses are dropped from the text when fromItem is null.
        if (fromItem != null) {
            sql.append(" FROM ").append(fromItem);
            if (joins != null) {
                for (Join join : joins) {
                    // A simple join follows a comma, as in "FROM a, b"; any other join follows a
                    // single blank.
                    if (join.isSimple()) {
                        sql.append(", ").append(join);
                    } else {
                        sql.append(" ").append(join);
                    }
                }
            }
            if (where != null) {
                sql.append(" WHERE ").append(where);
            }
            if (oracleHierarchical != null) {
                sql.append(oracleHierarchical.toString());
            }
            // getFormatedList yields "" for a null or empty list, so no bare GROUP BY is printed.
            sql.append(getFormatedList(groupByColumnReferences, "GROUP BY"));
            if (having != null) {
                sql.append(" HAVING ").append(having);
            }
            // Likewise prints nothing when there are no order elements, whatever oracleSiblings
            // holds.
            sql.append(orderByToString(oracleSiblings, orderByElements));
            // Limit, offset, fetch and wait are appended with no separator added here.
            if (limit != null) {
                sql.append(limit);
            }
            if (offset != null) {
                sql.append(offset);
            }
            if (fetch != null) {
                sql.append(fetch);
            }
            if (forUpdate) {
                sql.append(" FOR UPDATE");
                if (forUpdateTable != null) {
                    sql.append(" OF ").append(forUpdateTable);
                }
                if (wait != null) {
                    sql.append(wait);
                }
            }
        } else if (where != null) {
            // a select without FROM may still carry a WHERE
            sql.append(" WHERE ").append(where);
        }
        // Sits outside the FROM check and comes after every other clause, but inside the closing
        // bracket when useBrackets is set.
        if (xmlPathExpress != null) {
            sql.append(" FOR XML PATH(").append(xmlPathExpress).append(")");
        }
        if (useBrackets) {
            sql.append(")");
        }
        return sql.toString();
    }

    public static String orderByToString(List<OrderByElement> orderByElements) {
        return orderByToString(false, orderByElements);
    }

    /**
     * Returns "" for a null or empty list. For example, siblings true with elements a and "b DESC"
     * gives " ORDER SIBLINGS BY a, b DESC".
     */
    public static String orderByToString(boolean oracleSiblings, List<OrderByElement> orderByElements) {
        return getFormatedList(orderByElements, oracleSiblings ? "ORDER SIBLINGS BY" : "ORDER BY");
    }

    /**
     * Uses comma separation and no brackets.
     */
    public static String getFormatedList(List<?> list, String expression) {
        return getFormatedList(list, expression, true, false);
    }

    /**
     * The list text led by a blank and the keyword, e.g. " GROUP BY a, b"; an empty or null list
     * gives "".
     */
    public static String getFormatedList(List<?> list, String expression, boolean useComma, boolean useBrackets) {
        String sql = getStringList(list, useComma, useBrackets);
        if (sql.length() > 0) {
            // An empty keyword still gets the leading blank, e.g. list [x] with keyword "" gives "
            // x".
            if (expression.length() > 0) {
                sql = " " + expression + " " + sql;
            } else {
                sql = " " + sql;
            }
        }
        return sql;
    }

    public static String getStringList(List<?> list) {
        return getStringList(list, true, false);
    }

    /**
     * Joins the items' text with ", " (or " " without commas), optionally inside brackets; a null
     * list gives "".
     */
    public static String getStringList(List<?> list, boolean useComma, boolean useBrackets) {
        StringBuilder ans = new StringBuilder();
        String comma = useComma ? ", " : " ";
        if (list != null) {
            // An empty but non-null list with brackets requested gives "()", whereas a null list
            // gives "" even then.
            if (useBrackets) {
                ans.append("(");
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                // Items are rendered through their own text, so a null entry appears as "null".
                ans.append(list.get(i));
                // The separator goes only between items, so [a, b, c] gives "a, b, c" with nothing
                // trailing.
                if (i < len - 1) {
                    ans.append(comma);
                }
            }
            if (useBrackets) {
                ans.append(")");
            }
        }
        return ans.toString();
    }

    /**
     * Formats the nodes separated by "," and a blank (or a blank only), optionally in brackets.
     */
    public static void formatList(ExpressFormat format, List<? extends ExpressNode> list, boolean useComma, boolean useBrackets) {
        // A null list writes nothing, not even the brackets; an empty list with brackets writes
        // "()".
        if (list == null) {
            return;
        }
        if (useBrackets) {
            format.append("(");
        }
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // The separator is written before every item but the first, giving "a, b" with commas
            // and "a b" without.
            if (i > 0) {
                if (useComma) {
                    format.append(",");
                }
                format.appendBlank();
            }
            format.append(list.get(i));
        }
        if (useBrackets) {
            format.append(")");
        }
    }

    /**
     * Formats "col = value" pairs separated by commas, as in UPDATE ... SET.
     */
    public static void formatColumnValues(ExpressFormat format, List<Column> columns, List<Expression> values) {
        // Pairs are matched by index, so values must be non-null and hold at least as many entries
        // as columns. Extra values are ignored, and a shorter list makes get throw
        // IndexOutOfBoundsException.
        if (columns == null) {
            return;
        }
        int len = columns.size();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                format.append(",").appendBlank();
            }
            // Each pair is written as "col = value", with blanks around the equals sign.
            format.append(columns.get(i)).appendBlank().append("=").appendBlank();
            format.append(values.get(i));
        }
    }

    /**
     * Text of "col = value" pairs joined by ", ".
     */
    public static String getColumnValuesString(List<Column> columns, List<Expression> values) {
        // Uses the same index pairing as formatColumnValues: columns [a, b] with values [1, 2]
        // give "a = 1, b = 2", and a null columns list gives "".
        StringBuilder b = new StringBuilder();
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append(columns.get(i)).append(" = ").append(values.get(i));
            }
        }
        return b.toString();
    }

    /**
     * Walks a node list, skipping a null list.
     */
    public static <C extends VisitorContext> void acceptList(List<? extends ExpressNode> list, TraversalVisitor<C> visitor, C context) {
        // Null entries inside the list are skipped as well, so the visitor is never handed a null
        // node.
        if (list != null) {
            for (ExpressNode node : list) {
                if (node != null) {
                    node.accept(visitor, context);
                }
            }
        }
    }

    /**
     * The ordering, FROM item and pivot classes here use this to walk optional children without
     * their own null checks.
     */
    static <C extends VisitorContext> void acceptNode(ExpressNode node, TraversalVisitor<C> visitor, C context) {
        if (node != null) {
            node.accept(visitor, context);
        }
    }

    /**
     * Formats FROM item and joins, simple joins after a comma; the format may take them over.
     */
    public static void formatFromItem(ExpressFormat format, FromItem fromItem, List<Join> joins) {
        // When the format's accept returns true, the format has taken over the FROM item and
        // joins, and nothing more is written here.
        if (format.accept(fromItem, joins)) {
            return;
        }
        format.append(fromItem);
        if (joins != null) {
            for (Join join : joins) {
                // Mirrors toString: a comma and blank before a simple join, a single blank before
                // any other.
                if (join.isSimple()) {
                    format.append(",").appendBlank();
                } else {
                    format.appendBlank();
                }
                format.append(join);
            }
        }
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    /**
     * Children are walked in SQL order: hint, skip, first, distinct, top, items, into, from,
     * joins, where, hierarchy, group by, having, order by, limit, offset, fetch, for update table,
     * wait, xml path.
     */
    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        acceptNode(oracleHint, visitor, context);
        acceptNode(skip, visitor, context);
        acceptNode(first, visitor, context);
        acceptNode(distinct, visitor, context);
        acceptNode(top, visitor, context);
        acceptList(selectItems, visitor, context);
        acceptList(intoTables, visitor, context);
        acceptNode(fromItem, visitor, context);
        acceptList(joins, visitor, context);
        acceptNode(where, visitor, context);
        acceptNode(oracleHierarchical, visitor, context);
        acceptList(groupByColumnReferences, visitor, context);
        acceptNode(having, visitor, context);
        acceptList(orderByElements, visitor, context);
        acceptNode(limit, visitor, context);
        acceptNode(offset, visitor, context);
        acceptNode(fetch, visitor, context);
        // forUpdateTable and wait are visited even when forUpdate is false and neither is printed.
        acceptNode(forUpdateTable, visitor, context);
        acceptNode(wait, visitor, context);
        // xmlPathExpress is visited last, matching its place in the text.
        acceptNode(xmlPathExpress, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // A fixed node type code, distinct from the ones returned by the other select node classes
        // here.
        return 89;
    }

    @Override
    public void format(ExpressFormat format) {
        // The opening bracket is written before savePosition, and the closing one after
        // restorePosition, so both lie outside the saved region.
        if (useBrackets) {
            format.append("(");
        }
        // Clause keywords are right-aligned in a column of the key offset width.
        format.savePosition();
        // The finally block pairs every savePosition with a restorePosition, even if formatting a
        // child throws.
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            // Clause keywords go through appendKeyInHeader, while modifiers and sub-keywords such
            // as OF and ANY use appendKey.
            format.appendKeyInHeader("SELECT").appendBlank();
            if (oracleHint != null) {
                format.append(oracleHint).appendBlank();
            }
            if (skip != null) {
                format.append(skip).appendBlank();
            }
            if (first != null) {
                format.append(first).appendBlank();
            }
            if (distinct != null) {
                format.append(distinct).appendBlank();
            }
            if (top != null) {
                format.append(top).appendBlank();
            }
            if (mySqlSqlCalcFoundRows) {
                format.appendKey("SQL_CALC_FOUND_ROWS").appendBlank();
            }
            if (mySqlSqlNoCache) {
                format.appendKey("SQL_NO_CACHE").appendBlank();
            }
            // Select items are separated by commas without brackets; a null list writes nothing
            // after "SELECT ".
            formatList(format, selectItems, true, false);
            if (intoTables != null) {
                format.appendBlank().appendKeyInHeader("INTO").appendBlank();
                formatList(format, intoTables, true, false);
            }
            if (fromItem != null) {
                format.appendBlank().appendKeyInHeader("FROM").appendBlank();
                // Joins are written by formatFromItem rather than inline, as toString does.
                formatFromItem(format, fromItem, joins);
                if (where != null) {
                    format.appendBlank().appendKeyInHeader("WHERE").appendBlank();
                    format.append(where);
                }
                if (oracleHierarchical != null) {
                    format.append(oracleHierarchical);
                }
                // The empty checks here keep a bare GROUP BY keyword out of the output; toString
                // gets the same effect from getFormatedList returning "".
                if (groupByColumnReferences != null && !groupByColumnReferences.isEmpty()) {
                    format.appendBlank().appendKeyInHeader("GROUP BY").appendBlank();
                    formatList(format, groupByColumnReferences, true, false);
                }
                if (having != null) {
                    format.appendBlank().appendKeyInHeader("HAVING").appendBlank();
                    format.append(having);
                }
                if (orderByElements != null && !orderByElements.isEmpty()) {
                    format.appendBlank().appendKeyInHeader(oracleSiblings ? "ORDER SIBLINGS BY" : "ORDER BY").appendBlank();
                    formatList(format, orderByElements, true, false);
                }
                // Limit, offset, fetch and wait format themselves, with no blank or keyword added
                // here.
                if (limit != null) {
                    format.append(limit);
                }
                if (offset != null) {
                    format.append(offset);
                }
                if (fetch != null) {
                    format.append(fetch);
                }
                if (forUpdate) {
                    format.appendBlank().appendKeyInHeader("FOR UPDATE");
                    if (forUpdateTable != null) {
                        format.appendBlank().appendKey("OF").appendBlank().append(forUpdateTable);
                    }
                    if (wait != null) {
                        format.append(wait);
                    }
                }
            } else if (where != null) {
                format.appendBlank().appendKeyInHeader("WHERE").appendBlank();
                format.append(where);
            }
            // Written outside the FROM check, so it is the last clause before the position is
            // restored.
            if (xmlPathExpress != null) {
                format.appendBlank().appendKeyInHeader("FOR XML PATH").append("(");
                format.append(xmlPathExpress).append(")");
            }
        } finally {
            format.restorePosition();
        }
        if (useBrackets) {
            format.append(")");
        }
    }
}
