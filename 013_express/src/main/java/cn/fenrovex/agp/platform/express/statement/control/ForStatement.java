/*
 * Represents a FOR loop block with a loop variable name, the items list it iterates and a body of
 * statements. toString and format produce the same keyword sequence: FOR, the variable, IN, the
 * items, LOOP, the body, then END LOOP. format additionally shifts the body by the key offset and
 * restores the formatter position afterwards. Traversal visits the items list before the body
 * statements.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.Statements;

public class ForStatement extends AbstractExpressNode implements Statement {

    /**
     * Must be set before rendering, because toString and format dereference it directly.
     */
    private ItemsList inItemsList;
    private String varName;
    /**
     * Loop body. It may be null, in which case nothing is written between LOOP and END LOOP.
     */
    private Statements statements;
    public Statements getStatements() {
        return statements;
    }
    public void setStatements(Statements statements) {
        this.statements = statements;
    }
    public ItemsList getInItemsList() {
        return inItemsList;
    }
    public void setInItemsList(ItemsList inItemsList) {
        this.inItemsList = inItemsList;
    }
    public String getVarName() {
        return varName;
    }
    public void setVarName(String varName) {
        this.varName = varName;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (inItemsList != null) {
            inItemsList.accept(visitor, context);
        }
        if (statements != null) {
            statements.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code, distinct from the other statement classes in this package.
        return 127;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    private boolean hasSemicolon;
    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    @Override
    public boolean hasSemicolon() {
        return hasSemicolon;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: variable "i", items text <items>, body text B and the semicolon flag give "FOR
        // i IN <items> LOOP \n B\n END LOOP ;".
        sb.append("FOR ").append(this.varName).append(" IN ").append(this.inItemsList.toString());
        sb.append(" LOOP \n ");
        if(this.statements!=null){
            sb.append(this.statements.toString());
        }
        sb.append("\n END LOOP ");
        if (this.hasSemicolon) {
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public void format(ExpressFormat format){
        // Position is saved so that the body offset applied below is undone in the finally block,
        // even when formatting a child throws.
        format.savePosition();
        try {
            format.appendKey("FOR").appendBlank().append(this.varName).appendBlank().appendKey("IN").appendBlank();
            this.inItemsList.format(format);
            format.appendBlank().appendKey("LOOP").appendBreakLine();
            // Shifts the position by the key offset before the body, so body lines are written at
            // that offset.
            format.offsetPosition(format.getKeyOffsetLen());
            if (this.statements != null) {
                this.statements.format(format);
            }
            format.appendBreakLine().appendKey("END").appendBlank().appendKey("LOOP");
            if (this.hasSemicolon) {
                format.append(";");
            }
            // A trailing line break ends the block so that the next statement starts on a new
            // line; toString writes no such trailing break.
            format.appendBreakLine();
        } finally {
            format.restorePosition();
        }
        
    }
}
