/*
 * Represents a DELETE statement: the FROM table, optional tables listed before FROM, joins, a
 * WHERE condition, ORDER BY and LIMIT. Unlike the DDL nodes, it passes itself to ExpressVisitor
 * and lays itself out clause by clause in format. toString produces a flat single-string form.
 * TraversalVisitor walks the parts in the same order they are printed. format wraps the clauses in
 * a saved position, which is restored before the semicolon is written.
 */
package cn.fenrovex.agp.platform.express.statement.delete;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * DELETE [tables] FROM table [joins] [WHERE] [ORDER BY] [LIMIT]; the table list before FROM is
 * the multi-table form of MySQL.
 */
public class Delete extends AbstractExpressNode implements Statement {

    private Table table;
    private List<Table> tables;
    private List<Join> joins;
    private Expression where;
    private Limit limit;
    private List<OrderByElement> orderByElements;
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

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public Table getTable() {
        return table;
    }

    public Expression getWhere() {
        return where;
    }

    public void setTable(Table name) {
        table = name;
    }

    public void setWhere(Expression expression) {
        where = expression;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public void setJoins(List<Join> joins) {
        this.joins = joins;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("DELETE");
        if (tables != null && !tables.isEmpty()) {
            // Tables named before FROM select the multi-table form. For example, a list holding t1
            // gives "DELETE t1 FROM t1 ...".
            b.append(" ").append(PlainSelect.getStringList(tables));
        }
        b.append(" FROM ").append(table);
        if (joins != null) {
            for (Join join : joins) {
                // A join whose isSimple() is true is written after a comma, like an entry in a
                // FROM list. Any other join is written after a space, as in " JOIN t2 ON ...".
                if (join.isSimple()) {
                    b.append(", ").append(join);
                } else {
                    b.append(" ").append(join);
                }
            }
        }
        if (where != null) {
            b.append(" WHERE ").append(where);
        }
        // No space is added here before the ORDER BY or LIMIT text. Unlike format, an empty order
        // list is still passed on, because only null is checked.
        if (orderByElements != null) {
            b.append(PlainSelect.orderByToString(orderByElements));
        }
        if (limit != null) {
            b.append(limit);
        }
        if (hasSemicolon) {
            b.append(";");
        }
        return b.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Children are visited in print order: the pre-FROM tables, the FROM table, the joins, the
        // WHERE condition, the ORDER BY elements and finally the limit.
        PlainSelect.acceptList(tables, visitor, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        PlainSelect.acceptList(joins, visitor, context);
        if (where != null) {
            where.accept(visitor, context);
        }
        PlainSelect.acceptList(orderByElements, visitor, context);
        if (limit != null) {
            limit.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 109;
    }

    @Override
    public void format(ExpressFormat format) {
        // The position is saved before the clauses and restored in finally, so the offset below is
        // undone even if formatting a child throws.
        format.savePosition();
        try {
            // The position is shifted by format.getKeyOffsetLen() for every clause below, until
            // the finally block restores it.
            format.offsetPosition(format.getKeyOffsetLen());
            format.appendKeyInHeader("DELETE");
            if (tables != null && !tables.isEmpty()) {
                format.appendBlank();
                PlainSelect.formatList(format, tables, true, false);
                // In the multi-table form, FROM goes through appendKeyInHeader, the same call used
                // for WHERE and ORDER BY.
                format.appendBlank().appendKeyInHeader("FROM").appendBlank();
            } else {
                // "DELETE FROM" stays on one line
                format.appendBlank().appendKey("FROM").appendBlank();
            }
            // The FROM table and its joins are handed to shared formatting code together. The
            // isSimple branch used in toString is not repeated here.
            PlainSelect.formatFromItem(format, table, joins);
            if (where != null) {
                format.appendBlank().appendKeyInHeader("WHERE").appendBlank();
                format.append(where);
            }
            // An empty ORDER BY list is skipped here, whereas toString checks only for null.
            if (orderByElements != null && !orderByElements.isEmpty()) {
                format.appendBlank().appendKeyInHeader("ORDER BY").appendBlank();
                PlainSelect.formatList(format, orderByElements, true, false);
            }
            if (limit != null) {
                format.append(limit);
            }
        } finally {
            format.restorePosition();
        }
        // The semicolon is appended after the position is restored, so it falls outside the offset
        // clauses.
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
