/*
 * Holds an UPSERT INTO statement: a target table, optional columns, a source that is either an
 * items list or a select, and optional ON DUPLICATE KEY UPDATE pairs. toString, format and the
 * traversal share one rule: a non-null itemsList wins, and select is used only when itemsList is
 * null. The useValues flag decides whether VALUES is written before the source, useSelectBrackets
 * whether a select source is bracketed, and useDuplicate whether the duplicate-key lists are
 * printed and visited.
 */
package cn.fenrovex.agp.platform.express.statement.upsert;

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
import cn.fenrovex.agp.platform.express.statement.select.Select;

import java.util.List;

/**
 * UPSERT INTO table [(columns)] VALUES ... or a select, with optional ON DUPLICATE KEY UPDATE.
 */
public class Upsert extends AbstractExpressNode implements Statement {

    private Table table;
    private List<Column> columns;
    /**
     * Row source; when non-null it replaces select in printing and in the traversal.
     */
    private ItemsList itemsList;
    /**
     * Defaults to true; it only controls the VALUES keyword, not which source is used, so a select
     * source with this left true is written after VALUES.
     */
    private boolean useValues = true;
    private Select select;
    /**
     * Defaults to true; read only when itemsList is null.
     */
    private boolean useSelectBrackets = true;
    private boolean useDuplicate = false;
    /**
     * Columns for ON DUPLICATE KEY UPDATE, paired by position with duplicateUpdateExpressionList.
     */
    private List<Column> duplicateUpdateColumns;
    private List<Expression> duplicateUpdateExpressionList;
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

    public void setTable(Table name) {
        table = name;
    }

    public Table getTable() {
        return table;
    }

    public void setColumns(List<Column> list) {
        columns = list;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setItemsList(ItemsList list) {
        itemsList = list;
    }

    public ItemsList getItemsList() {
        return itemsList;
    }

    public void setUseValues(boolean useValues) {
        this.useValues = useValues;
    }

    public boolean isUseValues() {
        return useValues;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public Select getSelect() {
        return select;
    }

    public void setUseSelectBrackets(boolean useSelectBrackets) {
        this.useSelectBrackets = useSelectBrackets;
    }

    public boolean isUseSelectBrackets() {
        return useSelectBrackets;
    }

    public void setUseDuplicate(boolean useDuplicate) {
        this.useDuplicate = useDuplicate;
    }

    public boolean isUseDuplicate() {
        return useDuplicate;
    }

    public void setDuplicateUpdateColumns(List<Column> duplicateUpdateColumns) {
        this.duplicateUpdateColumns = duplicateUpdateColumns;
    }

    public List<Column> getDuplicateUpdateColumns() {
        return duplicateUpdateColumns;
    }

    public void setDuplicateUpdateExpressionList(List<Expression> duplicateUpdateExpressionList) {
        this.duplicateUpdateExpressionList = duplicateUpdateExpressionList;
    }

    public List<Expression> getDuplicateUpdateExpressionList() {
        return duplicateUpdateExpressionList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPSERT INTO ");
        // A space follows the table in every case, so the next part, whether columns, VALUES or
        // the source, needs no leading space.
        sb.append(table).append(" ");
        if (columns != null) {
            sb.append(PlainSelect.getStringList(columns, true, true)).append(" ");
        }
        if (useValues) {
            sb.append("VALUES ");
        }
        // Example: itemsList null, a select printing as S and useSelectBrackets true give "(S)";
        // with brackets off the select text follows directly.
        if (itemsList != null) {
            sb.append(itemsList);
        } else {
            if (useSelectBrackets) {
                sb.append("(");
            }
            // A null select with brackets on still prints the empty pair "()".
            if (select != null) {
                sb.append(select);
            }
            if (useSelectBrackets) {
                sb.append(")");
            }
        }
        // The duplicate-key lists are printed only under this flag; lists set while it is false
        // are ignored here and in the traversal.
        if (useDuplicate) {
            sb.append(" ON DUPLICATE KEY UPDATE ");
            sb.append(PlainSelect.getColumnValuesString(duplicateUpdateColumns, duplicateUpdateExpressionList));
        }
        if (hasSemicolon) {
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        PlainSelect.acceptList(columns, visitor, context);
        if (itemsList != null) {
            // The traversal follows the same source choice as printing, so only one of itemsList
            // and select is visited.
            itemsList.accept(visitor, context);
        } else if (select != null) {
            select.accept(visitor, context);
        }
        if (useDuplicate) {
            PlainSelect.acceptList(duplicateUpdateColumns, visitor, context);
            PlainSelect.acceptList(duplicateUpdateExpressionList, visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Constant code that identifies this node class to callers of getNodeType.
        return 112;
    }

    @Override
    public void format(ExpressFormat format) {
        // The statement body is written with the position moved by the key offset and restored in
        // finally; the semicolon is added after the restore.
        format.savePosition();
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            format.appendKeyInHeader("UPSERT").appendBlank().appendKey("INTO").appendBlank();
            format.append(table);
            if (columns != null) {
                format.appendBlank();
                PlainSelect.formatList(format, columns, true, true);
            }
            if (useValues) {
                format.appendBlank().appendKeyInHeader("VALUES").appendBlank();
            } else {
                // Without VALUES, the source starts on a new line instead of after a blank.
                format.appendBreakLine();
            }
            if (itemsList != null) {
                format.append(itemsList);
            } else {
                if (useSelectBrackets) {
                    format.append("(");
                }
                if (select != null) {
                    format.append(select);
                }
                if (useSelectBrackets) {
                    format.append(")");
                }
            }
            if (useDuplicate) {
                format.appendBlank().appendKeyInHeader("ON DUPLICATE KEY UPDATE").appendBlank();
                PlainSelect.formatColumnValues(format, duplicateUpdateColumns, duplicateUpdateExpressionList);
            }
        } finally {
            format.restorePosition();
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
