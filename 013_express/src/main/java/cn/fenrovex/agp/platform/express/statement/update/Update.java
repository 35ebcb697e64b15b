/*
 * Holds an UPDATE statement and prints, formats and walks it. The SET part takes one of two shapes
 * chosen by useSelect: when false, columns and expressions are paired by position into "col =
 * value" items; when true, the columns are set from a bracketed subquery in select. After SET come
 * an optional FROM item with its joins, WHERE, ORDER BY, LIMIT and RETURNING, in the same fixed
 * order in toString, format and the traversal. All three read the same fields, so a value set
 * through a setter is both printed and visited without further calls.
 */
package cn.fenrovex.agp.platform.express.statement.update;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;

import java.util.List;

/**
 * UPDATE tables SET col = value, ... (or SET (cols) = (select)) [FROM ... joins] [WHERE]
 * [ORDER BY] [LIMIT] [RETURNING]. Columns and expressions are parallel lists.
 */
public class Update extends AbstractExpressNode implements Statement {

    /**
     * Target tables, written in list order before SET.
     */
    private List<Table> tables;
    private Expression where;
    private List<Column> columns;
    /**
     * Values for SET when useSelect is false; the entry at index i is the value for the column at
     * index i, so both lists must keep the same order.
     */
    private List<Expression> expressions;
    private FromItem fromItem;
    private List<Join> joins;
    /**
     * Subquery for the SET (cols) = (select) shape; printed and visited only when useSelect is
     * true.
     */
    private Select select;
    /**
     * Defaults to true; only the select shape reads it, to wrap or not wrap the column list in
     * brackets.
     */
    private boolean useColumnsBrackets = true;
    private boolean useSelect = false;
    private List<OrderByElement> orderByElements;
    private Limit limit;
    /**
     * When true, RETURNING * is written and returningExpressionList is not printed, though the
     * traversal still visits that list.
     */
    private boolean returningAllColumns = false;
    private List<SelectExpressionItem> returningExpressionList = null;
    private boolean hasSemicolon;

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    @Override
    public boolean hasSemicolon() {
        return hasSemicolon;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    public List<Table> getTables() {
        return tables;
    }

    public Expression getWhere() {
        return where;
    }

    public void setTables(List<Table> list) {
        tables = list;
    }

    public void setWhere(Expression expression) {
        where = expression;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public void setColumns(List<Column> list) {
        columns = list;
    }

    public void setExpressions(List<Expression> list) {
        expressions = list;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public void setJoins(List<Join> joins) {
        this.joins = joins;
    }

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public boolean isUseColumnsBrackets() {
        return useColumnsBrackets;
    }

    public void setUseColumnsBrackets(boolean useColumnsBrackets) {
        this.useColumnsBrackets = useColumnsBrackets;
    }

    public boolean isUseSelect() {
        return useSelect;
    }

    public void setUseSelect(boolean useSelect) {
        this.useSelect = useSelect;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public boolean isReturningAllColumns() {
        return returningAllColumns;
    }

    public void setReturningAllColumns(boolean returningAllColumns) {
        this.returningAllColumns = returningAllColumns;
    }

    public List<SelectExpressionItem> getReturningExpressionList() {
        return returningExpressionList;
    }

    public void setReturningExpressionList(List<SelectExpressionItem> returningExpressionList) {
        this.returningExpressionList = returningExpressionList;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("UPDATE ");
        b.append(PlainSelect.getStringList(tables, true, false)).append(" SET ");
        if (!useSelect) {
            // Example: columns a and b with expressions 1 and b + 1 give "a = 1, b = b + 1", as
            // the round-trip test expects.
            b.append(PlainSelect.getColumnValuesString(columns, expressions));
        } else {
            if (useColumnsBrackets) {
                b.append("(");
            }
            b.append(PlainSelect.getStringList(columns));
            if (useColumnsBrackets) {
                b.append(")");
            }
            b.append(" = ");
            // The subquery always gets its own brackets; useColumnsBrackets only affects the
            // column side, giving either (a, b) = (SELECT ...) or a, b = (SELECT ...).
            b.append("(").append(select).append(")");
        }
        if (fromItem != null) {
            b.append(" FROM ").append(fromItem);
            if (joins != null) {
                for (Join join : joins) {
                    // A simple join continues the FROM list after a comma; any other join, such as
                    // INNER JOIN ... ON, follows after a single space.
                    if (join.isSimple()) {
                        b.append(", ").append(join);
                    } else {
                        b.append(" ").append(join);
                    }
                }
            }
        }
        if (where != null) {
            b.append(" WHERE ").append(where);
        }
        if (orderByElements != null) {
            b.append(PlainSelect.orderByToString(orderByElements));
        }
        if (limit != null) {
            // The limit is appended with no separator, so any space before it has to come from the
            // Limit's own text.
            b.append(limit);
        }
        if (returningAllColumns) {
            b.append(" RETURNING *");
        } else if (returningExpressionList != null) {
            b.append(" RETURNING ").append(PlainSelect.getStringList(returningExpressionList, true, false));
        }
        if (hasSemicolon) {
            b.append(";");
        }
        return b.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(tables, visitor, context);
        PlainSelect.acceptList(columns, visitor, context);
        // Only the branch chosen by useSelect is visited; a select or expression list left set on
        // the other branch is skipped.
        if (useSelect) {
            if (select != null) {
                select.accept(visitor, context);
            }
        } else {
            PlainSelect.acceptList(expressions, visitor, context);
        }
        if (fromItem != null) {
            fromItem.accept(visitor, context);
        }
        PlainSelect.acceptList(joins, visitor, context);
        if (where != null) {
            where.accept(visitor, context);
        }
        PlainSelect.acceptList(orderByElements, visitor, context);
        if (limit != null) {
            limit.accept(visitor, context);
        }
        PlainSelect.acceptList(returningExpressionList, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Constant code that identifies this node class to callers of getNodeType.
        return 111;
    }

    @Override
    public void format(ExpressFormat format) {
        // Everything but the semicolon is written with the position moved by the format's key
        // offset; the finally block restores it even if a part throws, and the semicolon is added
        // after the restore.
        format.savePosition();
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            format.appendKeyInHeader("UPDATE").appendBlank();
            PlainSelect.formatList(format, tables, true, false);
            format.appendBlank().appendKeyInHeader("SET").appendBlank();
            if (!useSelect) {
                PlainSelect.formatColumnValues(format, columns, expressions);
            } else {
                // The column list goes through formatList with useColumnsBrackets as the last
                // flag, the same bracket choice toString makes by hand.
                PlainSelect.formatList(format, columns, true, useColumnsBrackets);
                format.appendBlank().append("=").appendBlank().append("(");
                format.append(select).append(")");
            }
            if (fromItem != null) {
                format.appendBlank().appendKeyInHeader("FROM").appendBlank();
                // formatFromItem receives the joins together with the FROM item, so the FROM text
                // and its joins are laid out in one call instead of by the loop used in toString.
                PlainSelect.formatFromItem(format, fromItem, joins);
            }
            if (where != null) {
                format.appendBlank().appendKeyInHeader("WHERE").appendBlank();
                format.append(where);
            }
            // An empty element list is treated like null here, so no bare ORDER BY keyword is
            // written.
            if (orderByElements != null && !orderByElements.isEmpty()) {
                format.appendBlank().appendKeyInHeader("ORDER BY").appendBlank();
                PlainSelect.formatList(format, orderByElements, true, false);
            }
            if (limit != null) {
                format.append(limit);
            }
            if (returningAllColumns) {
                format.appendBlank().appendKeyInHeader("RETURNING").appendBlank().append("*");
            } else if (returningExpressionList != null) {
                format.appendBlank().appendKeyInHeader("RETURNING").appendBlank();
                PlainSelect.formatList(format, returningExpressionList, true, false);
            }
        } finally {
            format.restorePosition();
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
