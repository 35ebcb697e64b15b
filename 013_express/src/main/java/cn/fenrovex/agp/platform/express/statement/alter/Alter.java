/*
 * Represents an ALTER TABLE statement: a target table and a list of operations kept as raw SQL
 * strings. toString assembles the full statement text, and format simply appends that string, so
 * the formatter has no say in its layout. The ExpressVisitor entry point returns null without
 * calling the visitor. TraversalVisitor sees only the table, because the operation strings are not
 * nodes.
 */
package cn.fenrovex.agp.platform.express.statement.alter;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * ALTER TABLE table op, op, ...; each operation (e.g. "ADD COLUMN c INT") is kept as SQL text.
 */
public class Alter extends AbstractExpressNode implements Statement {

    private Table table;
    private List<String> alterExpressions;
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

    /**
     * ExpressVisitor has no callback for DDL, so nothing is visited and null is returned.
     */
    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return null;
    }

    /**
     * Shared DDL code: the translator treats it as "do not translate".
     */
    @Override
    public int getNodeType() {
        return 120;
    }

    @Override
    public void format(ExpressFormat format) {
        // The whole statement is emitted as one piece of text built by toString.
        format.append(toString());
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addAlterExpression(String alterExpression) {
        // The list is created on the first add. Until then getAlterExpressions returns null, and
        // toString prints no operations.
        if (alterExpressions == null) {
            alterExpressions = new ArrayList<String>();
        }
        alterExpressions.add(alterExpression);
    }

    public List<String> getAlterExpressions() {
        return alterExpressions;
    }

    public void setAlterExpressions(List<String> alterExpressions) {
        this.alterExpressions = alterExpressions;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("ALTER TABLE ");
        // The table must be set before toString or format is called, because a null table throws a
        // NullPointerException on this line.
        b.append(table.getFullyQualifiedName());
        if (alterExpressions != null) {
            // Operations are joined with ", ". For example, ["ADD a INT", "DROP b"] on table t
            // gives "ALTER TABLE t ADD a INT, DROP b".
            b.append(" ").append(String.join(", ", alterExpressions));
        }
        if (hasSemicolon) {
            b.append(";");
        }
        return b.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Only the table is walked. The operation strings are never visited.
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }
}
