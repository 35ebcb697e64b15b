/*
 * Represents a column reference with an optional qualifier table and renders it in two ways.
 * getFullyQualifiedName writes the table's qualified name, while toString and format write the
 * table's alias name whenever it has one. For visitors it is a leaf: traversal calls preVisit and
 * postVisit without descending into the table.
 */
package cn.fenrovex.agp.platform.express.schema;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * A column reference, optionally qualified by a table (or table alias) name. Its table is only a
 * qualifier and is not walked as a child.
 */
public final class Column extends ASTNodeAccessImpl implements Expression, MultiPartName {
    /**
     * A null table means the column is unqualified; the table is never handed to a visitor.
     */
    private Table table;
    private String columnName;

    public Column() {
    }

    public Column(Table table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    public Column(String columnName) {
        this(null, columnName);
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String getFullyQualifiedName() {
        return getName(false);
    }

    /**
     * With aliases set, a qualifier table that has an alias is written by its alias name.
     */
    public String getName(boolean aliases) {
        // With a table aliased o whose qualified name is orders, and the column id, getName(true)
        // gives o.id and getName(false) gives orders.id.
        StringBuilder fqn = new StringBuilder();
        if (table != null) {
            if (aliases && table.getAlias() != null) {
                fqn.append(table.getAlias().getName());
            } else {
                fqn.append(table.getFullyQualifiedName());
            }
        }
        // The dot is added only when qualifier text was written, so a table with an empty
        // qualified name leaves just the column name. A null column name after a qualifier leaves
        // a trailing dot.
        if (fqn.length() > 0) {
            fqn.append('.');
        }
        if (columnName != null) {
            fqn.append(columnName);
        }
        return fqn.toString();
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return getName(true);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Treated as a leaf for traversal: the qualifier table is not visited.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 70;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // Formatting uses the alias form, the same text as toString.
        format.append(getName(true));
    }
}
