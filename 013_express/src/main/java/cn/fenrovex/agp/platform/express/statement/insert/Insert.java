/*
 * Holds an INSERT statement whose fields are filled by setters and read back by three walkers:
 * toString builds one-line SQL, format writes keyword-aware output through ExpressFormat, and the
 * traversal accept visits child nodes in clause order. All three choose the row source the same
 * way: a non-null itemsList wins, otherwise the select is used. The SET and ON DUPLICATE KEY
 * UPDATE lists are printed and visited only while useSet or useDuplicate is true. The returning
 * list is visited whenever it is non-null, even when returningAllColumns makes the printers write
 * * instead.
 */
package cn.fenrovex.agp.platform.express.statement.insert;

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
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;

import java.util.List;

/**
 * INSERT INTO table [(columns)] with VALUES rows, a select, or MySQL's SET form, plus
 * ON DUPLICATE KEY UPDATE and RETURNING.
 */
public class Insert extends AbstractExpressNode implements Statement {

    private Table table;
    private List<Column> columns;
    private ItemsList itemsList;
    /**
     * Printed regardless of the row source; with the default true and a select, both printers
     * write VALUES followed by the select.
     */
    private boolean useValues = true;
    private Select select;
    /**
     * Consulted only when itemsList is null, and then decides the brackets around the select in
     * both printers.
     */
    private boolean useSelectBrackets = true;
    /**
     * Gates both printing and traversal of the duplicate-update column and expression lists.
     */
    private boolean useDuplicate = false;
    private List<Column> duplicateUpdateColumns;
    private List<Expression> duplicateUpdateExpressionList;
    /**
     * Null means no priority word; otherwise the constant's name is printed right after INSERT.
     */
    private InsertModifierPriority modifierPriority = null;
    /**
     * Independent of modifierPriority; IGNORE is written after any priority word.
     */
    private boolean modifierIgnore = false;
    /**
     * When true, both printers write RETURNING * and ignore returningExpressionList.
     */
    private boolean returningAllColumns = false;
    private List<SelectExpressionItem> returningExpressionList = null;
    /**
     * Selects the SET col = value form; setColumns and setExpressionList are printed and visited
     * only while this is true.
     */
    private boolean useSet = false;
    private List<Column> setColumns;
    private List<Expression> setExpressionList;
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

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> list) {
        columns = list;
    }

    /**
     * The VALUES rows (an expression list or a multi-row list), or null when a select is used.
     */
    public ItemsList getItemsList() {
        return itemsList;
    }

    public void setItemsList(ItemsList list) {
        itemsList = list;
    }

    public boolean isUseValues() {
        return useValues;
    }

    public void setUseValues(boolean useValues) {
        this.useValues = useValues;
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

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public boolean isUseSelectBrackets() {
        return useSelectBrackets;
    }

    public void setUseSelectBrackets(boolean useSelectBrackets) {
        this.useSelectBrackets = useSelectBrackets;
    }

    public boolean isUseDuplicate() {
        return useDuplicate;
    }

    public void setUseDuplicate(boolean useDuplicate) {
        this.useDuplicate = useDuplicate;
    }

    public List<Column> getDuplicateUpdateColumns() {
        return duplicateUpdateColumns;
    }

    public void setDuplicateUpdateColumns(List<Column> duplicateUpdateColumns) {
        this.duplicateUpdateColumns = duplicateUpdateColumns;
    }

    public List<Expression> getDuplicateUpdateExpressionList() {
        return duplicateUpdateExpressionList;
    }

    public void setDuplicateUpdateExpressionList(List<Expression> duplicateUpdateExpressionList) {
        this.duplicateUpdateExpressionList = duplicateUpdateExpressionList;
    }

    public InsertModifierPriority getModifierPriority() {
        return modifierPriority;
    }

    public void setModifierPriority(InsertModifierPriority modifierPriority) {
        this.modifierPriority = modifierPriority;
    }

    public boolean isModifierIgnore() {
        return modifierIgnore;
    }

    public void setModifierIgnore(boolean modifierIgnore) {
        this.modifierIgnore = modifierIgnore;
    }

    public void setUseSet(boolean useSet) {
        this.useSet = useSet;
    }

    public boolean isUseSet() {
        return useSet;
    }

    public void setSetColumns(List<Column> setColumns) {
        this.setColumns = setColumns;
    }

    public List<Column> getSetColumns() {
        return setColumns;
    }

    public void setSetExpressionList(List<Expression> setExpressionList) {
        this.setExpressionList = setExpressionList;
    }

    public List<Expression> getSetExpressionList() {
        return setExpressionList;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT ");
        if (modifierPriority != null) {
            sql.append(modifierPriority.name()).append(" ");
        }
        if (modifierIgnore) {
            sql.append("IGNORE ");
        }
        sql.append("INTO ");
        // The table and the column list each carry a trailing space, which separates them from
        // VALUES or SET; ON DUPLICATE KEY UPDATE and RETURNING supply their own leading space
        // instead.
        sql.append(table).append(" ");
        if (columns != null) {
            sql.append(PlainSelect.getStringList(columns, true, true)).append(" ");
        }
        if (useValues) {
            sql.append("VALUES ");
        }
        // A non-null itemsList takes precedence, so a select set alongside it is not printed; for
        // example, with items and useValues true the text reads INSERT INTO t VALUES followed by
        // the items' own text.
        if (itemsList != null) {
            sql.append(itemsList);
        } else {
            if (useSelectBrackets) {
                sql.append("(");
            }
            if (select != null) {
                sql.append(select);
            }
            if (useSelectBrackets) {
                sql.append(")");
            }
        }
        if (useSet) {
            sql.append("SET ");
            sql.append(PlainSelect.getColumnValuesString(setColumns, setExpressionList));
        }
        if (useDuplicate) {
            sql.append(" ON DUPLICATE KEY UPDATE ");
            sql.append(PlainSelect.getColumnValuesString(duplicateUpdateColumns, duplicateUpdateExpressionList));
        }
        if (returningAllColumns) {
            sql.append(" RETURNING *");
        } else if (returningExpressionList != null) {
            sql.append(" RETURNING ").append(PlainSelect.getStringList(returningExpressionList, true, false));
        }
        // The semicolon comes last, after every optional clause.
        if (hasSemicolon) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Children are visited in printed order between preVisit and postVisit: table, columns,
        // rows or select, SET lists, duplicate lists, returning items.
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        PlainSelect.acceptList(columns, visitor, context);
        // Same precedence as the printers: the select is visited only when there is no itemsList.
        if (itemsList != null) {
            itemsList.accept(visitor, context);
        } else if (select != null) {
            select.accept(visitor, context);
        }
        // All SET columns are visited before any SET expression, not column and value pairwise.
        if (useSet) {
            PlainSelect.acceptList(setColumns, visitor, context);
            PlainSelect.acceptList(setExpressionList, visitor, context);
        }
        if (useDuplicate) {
            PlainSelect.acceptList(duplicateUpdateColumns, visitor, context);
            PlainSelect.acceptList(duplicateUpdateExpressionList, visitor, context);
        }
        // Not gated by returningAllColumns, so a leftover returning list is visited even when the
        // printers write *.
        PlainSelect.acceptList(returningExpressionList, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 110;
    }

    @Override
    public void format(ExpressFormat format) {
        // The position is saved and shifted by the key offset so clause keywords line up; the
        // finally block restores it even if appending a child throws, leaving the formatter's
        // position unchanged for later output.
        format.savePosition();
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            // Clause starters (INSERT, VALUES, SET, ON DUPLICATE KEY UPDATE, RETURNING) go through
            // appendKeyInHeader, while the modifiers and INTO use plain appendKey.
            format.appendKeyInHeader("INSERT").appendBlank();
            if (modifierPriority != null) {
                format.appendKey(modifierPriority.name()).appendBlank();
            }
            if (modifierIgnore) {
                format.appendKey("IGNORE").appendBlank();
            }
            format.appendKey("INTO").appendBlank().append(table);
            if (columns != null) {
                format.appendBlank();
                PlainSelect.formatList(format, columns, true, true);
            }
            // Unlike toString, leaving out VALUES starts the rows or select on a new line rather
            // than the same one.
            if (useValues) {
                format.appendBlank().appendKeyInHeader("VALUES").appendBlank();
            } else {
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
            if (useSet) {
                format.appendBlank().appendKeyInHeader("SET").appendBlank();
                PlainSelect.formatColumnValues(format, setColumns, setExpressionList);
            }
            if (useDuplicate) {
                format.appendBlank().appendKeyInHeader("ON DUPLICATE KEY UPDATE").appendBlank();
                PlainSelect.formatColumnValues(format, duplicateUpdateColumns, duplicateUpdateExpressionList);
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
        // Appended after restorePosition, so the semicolon is written outside the offset block.
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
