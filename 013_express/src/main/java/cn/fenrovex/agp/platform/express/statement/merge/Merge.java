/*
 * Holds a MERGE statement: a target table, a source that is either a table or a bracketed
 * sub-select, an optional alias, an ON condition and up to two branch nodes. toString, format and
 * the traversal accept walk these in one order, and all three use insertFirst to place the insert
 * branch before or after the update branch, so any new part must be added to all three at the same
 * point. The branches produce their own leading space or line break, so the merge appends them
 * with no separator.
 */
package cn.fenrovex.agp.platform.express.statement.merge;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

/**
 * MERGE INTO table USING table|(select) alias ON (condition) with WHEN MATCHED / WHEN NOT MATCHED
 * branches, kept in their source order (insertFirst).
 */
public class Merge extends AbstractExpressNode implements Statement {

    private Table table;
    /**
     * When both usingTable and usingSelect are set, the table wins in printing and traversal and
     * the sub-select is ignored.
     */
    private Table usingTable;
    private SubSelect usingSelect;
    private Alias usingAlias;
    /**
     * Both printers wrap it as ON (condition).
     */
    private Expression onCondition;
    private MergeInsert mergeInsert;
    private MergeUpdate mergeUpdate;
    /**
     * False by default, giving WHEN MATCHED before WHEN NOT MATCHED; true reverses them, and a
     * null branch is simply skipped.
     */
    private boolean insertFirst = false;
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

    public Table getUsingTable() {
        return usingTable;
    }

    public void setUsingTable(Table usingTable) {
        this.usingTable = usingTable;
    }

    public SubSelect getUsingSelect() {
        return usingSelect;
    }

    public void setUsingSelect(SubSelect usingSelect) {
        this.usingSelect = usingSelect;
        if (this.usingSelect != null) {
            // the brackets are written by the merge itself
            this.usingSelect.setUseBrackets(false);
        }
    }

    public Alias getUsingAlias() {
        return usingAlias;
    }

    public void setUsingAlias(Alias usingAlias) {
        this.usingAlias = usingAlias;
    }

    public Expression getOnCondition() {
        return onCondition;
    }

    public void setOnCondition(Expression onCondition) {
        this.onCondition = onCondition;
    }

    public MergeInsert getMergeInsert() {
        return mergeInsert;
    }

    public void setMergeInsert(MergeInsert insert) {
        this.mergeInsert = insert;
    }

    public MergeUpdate getMergeUpdate() {
        return mergeUpdate;
    }

    public void setMergeUpdate(MergeUpdate mergeUpdate) {
        this.mergeUpdate = mergeUpdate;
    }

    public boolean isInsertFirst() {
        return insertFirst;
    }

    public void setInsertFirst(boolean insertFirst) {
        this.insertFirst = insertFirst;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MERGE INTO ");
        b.append(table);
        b.append(" USING ");
        if (usingTable != null) {
            b.append(usingTable.toString());
        } else if (usingSelect != null) {
            b.append("(").append(usingSelect.toString()).append(")");
        }
        if (usingAlias != null) {
            b.append(usingAlias.toString());
        }
        b.append(" ON (");
        b.append(onCondition);
        b.append(")");
        // The insert branch is tested twice, before and after the update branch, with opposite
        // insertFirst checks so it prints once when non-null; for example, insertFirst true with
        // both branches gives ON (c) WHEN NOT MATCHED ... WHEN MATCHED ....
        if (insertFirst && mergeInsert != null) {
            b.append(mergeInsert.toString());
        }
        if (mergeUpdate != null) {
            b.append(mergeUpdate.toString());
        }
        if (!insertFirst && mergeInsert != null) {
            b.append(mergeInsert.toString());
        }
        if (hasSemicolon) {
            b.append(";");
        }
        return b.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Visit order matches the printed order, including where insertFirst puts the insert
        // branch, so order-sensitive visitors see the same sequence as the text.
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        if (usingTable != null) {
            usingTable.accept(visitor, context);
        } else if (usingSelect != null) {
            usingSelect.accept(visitor, context);
        }
        // The alias is visited after the source it names.
        if (usingAlias != null) {
            usingAlias.accept(visitor, context);
        }
        if (onCondition != null) {
            onCondition.accept(visitor, context);
        }
        if (insertFirst && mergeInsert != null) {
            mergeInsert.accept(visitor, context);
        }
        if (mergeUpdate != null) {
            mergeUpdate.accept(visitor, context);
        }
        if (!insertFirst && mergeInsert != null) {
            mergeInsert.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 115;
    }

    @Override
    public void format(ExpressFormat format) {
        // Unlike Insert and Replace, no position is saved or offset here; each branch starts with
        // its own line break inside its format.
        format.appendKey("MERGE INTO").appendBlank().append(table);
        format.appendBlank().appendKey("USING").appendBlank();
        // Same source precedence as toString: the table if set, otherwise the bracketed
        // sub-select, and nothing when both are null.
        if (usingTable != null) {
            format.append(usingTable);
        } else if (usingSelect != null) {
            format.append("(").append(usingSelect).append(")");
        }
        if (usingAlias != null) {
            format.append(usingAlias);
        }
        format.appendBlank().appendKey("ON").appendBlank().append("(");
        format.append(onCondition).append(")");
        if (insertFirst && mergeInsert != null) {
            format.append(mergeInsert);
        }
        if (mergeUpdate != null) {
            format.append(mergeUpdate);
        }
        if (!insertFirst && mergeInsert != null) {
            format.append(mergeInsert);
        }
        // The semicolon follows the last branch.
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
