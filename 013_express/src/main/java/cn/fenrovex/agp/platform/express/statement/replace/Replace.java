/*
 * Renders a REPLACE statement with toString or format and walks it with the traversal accept. Its
 * shape depends on which fields are set: with both columns and expressions the SET form col=value
 * is written, with only columns a bracketed column list. An itemsList, if present, is appended
 * after either, optionally preceded by VALUES. Like Insert, format offsets the position for the
 * statement body and restores it in a finally block before the semicolon.
 */
package cn.fenrovex.agp.platform.express.statement.replace;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * MySQL REPLACE [INTO] table, either "SET col=value, ..." (columns plus expressions) or
 * "[(columns)] [VALUES] items".
 */
public class Replace extends AbstractExpressNode implements Statement {

    private Table table;
    private List<Column> columns;
    private ItemsList itemsList;
    /**
     * Together with non-null columns this selects the SET form; with columns null the printers
     * ignore it, though traversal still visits it.
     */
    private List<Expression> expressions;
    /**
     * Matters only when itemsList is set; true by default.
     */
    private boolean useValues = true;
    /**
     * False by default, so INTO is omitted unless set.
     */
    private boolean useIntoTables = false;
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

    public Table getTable() {
        return table;
    }

    public void setTable(Table name) {
        table = name;
    }

    public boolean isUseIntoTables() {
        return useIntoTables;
    }

    public void setUseIntoTables(boolean useIntoTables) {
        this.useIntoTables = useIntoTables;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public ItemsList getItemsList() {
        return itemsList;
    }

    public void setColumns(List<Column> list) {
        columns = list;
    }

    public void setItemsList(ItemsList list) {
        itemsList = list;
    }

    /**
     * The values of the SET form, parallel to the columns.
     */
    public List<Expression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression> list) {
        expressions = list;
    }

    public boolean isUseValues() {
        return useValues;
    }

    public void setUseValues(boolean useValues) {
        this.useValues = useValues;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder();
        sql.append("REPLACE ");
        if (useIntoTables) {
            sql.append("INTO ");
        }
        sql.append(table);
        // Both lists must be non-null for SET; if only expressions is set, no columns are printed
        // and output moves on to the items.
        if (expressions != null && columns != null) {
            sql.append(" SET ");
            // Runs over columns.size() and reads expressions at the same index, so expressions
            // needs at least as many entries as columns or get throws IndexOutOfBoundsException;
            // extra expressions are not printed. For example, columns printing as a and b with
            // expressions 1 and 2 give SET a=1, b=2, with no comma after the last pair (i = s -
            // 1).
            for (int i = 0, s = columns.size(); i < s; i++) {
                sql.append(columns.get(i)).append("=").append(expressions.get(i));
                sql.append(i < s - 1 ? ", " : "");
            }
        } else if (columns != null) {
            sql.append(" ").append(PlainSelect.getStringList(columns, true, true));
        }
        // The items do not depend on the SET or column choice, so a SET form that also has items
        // prints both.
        if (itemsList != null) {
            if (useValues) {
                sql.append(" VALUES");
            }
            sql.append(" ").append(itemsList);
        }
        if (hasSemicolon) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        PlainSelect.acceptList(columns, visitor, context);
        // All columns are visited before all expressions, not in the printed col=value pairs.
        PlainSelect.acceptList(expressions, visitor, context);
        if (itemsList != null) {
            itemsList.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 118;
    }

    @Override
    public void format(ExpressFormat format) {
        format.savePosition();
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            format.appendKeyInHeader("REPLACE").appendBlank();
            if (useIntoTables) {
                format.appendKey("INTO").appendBlank();
            }
            format.append(table);
            // format uses PlainSelect.formatColumnValues rather than toString's inline loop, so
            // the layout of the SET pairs comes from that helper.
            if (expressions != null && columns != null) {
                format.appendBlank().appendKeyInHeader("SET").appendBlank();
                PlainSelect.formatColumnValues(format, columns, expressions);
            } else if (columns != null) {
                format.appendBlank();
                PlainSelect.formatList(format, columns, true, true);
            }
            if (itemsList != null) {
                if (useValues) {
                    format.appendBlank().appendKeyInHeader("VALUES");
                }
                format.appendBlank().append(itemsList);
            }
        } finally {
            format.restorePosition();
        }
        // The semicolon is added after restorePosition, outside the offset block.
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
