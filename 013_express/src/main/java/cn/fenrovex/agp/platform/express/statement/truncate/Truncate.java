/*
 * Holds a TRUNCATE TABLE statement: the table, a CASCADE flag and whether a semicolon ended it.
 * toString and format both write the keywords, the table, CASCADE only when the flag is set, and
 * the semicolon last. The traversal visits only the table, between preVisit and postVisit, and
 * skips it when the table is null.
 */
package cn.fenrovex.agp.platform.express.statement.truncate;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

/**
 * TRUNCATE TABLE table [CASCADE].
 */
public class Truncate extends AbstractExpressNode implements Statement {

    private Table table;
    private boolean cascade;
    /**
     * Set through the Statement interface; when true, both printed forms end with ";" directly
     * after the last word, with no space before it.
     */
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

    public void setTable(Table table) {
        this.table = table;
    }

    public boolean getCascade() {
        return cascade;
    }

    public void setCascade(boolean c) {
        cascade = c;
    }

    @Override
    public String toString() {
        // Example: a table printing as t, with cascade and a semicolon, gives "TRUNCATE TABLE t
        // CASCADE;".
        return "TRUNCATE TABLE " + table + (cascade ? " CASCADE" : "") + (hasSemicolon ? ";" : "");
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Constant code that identifies this node class to callers of getNodeType.
        return 119;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("TRUNCATE TABLE").appendBlank().append(table);
        if (cascade) {
            format.appendBlank().appendKey("CASCADE");
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
