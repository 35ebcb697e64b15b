/*
 * Represents a CASE node with an optional switch expression, a list of WHEN clauses and an
 * optional ELSE expression, all set through setters. Each output walks the same parts in the same
 * order. toString builds a one-line text. The TraversalVisitor overload walks the children between
 * preVisit and postVisit. format writes through an ExpressFormat. The ExpressVisitor overload
 * hands the whole node to the visitor, which decides how to use the parts.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * The code-style CASE: the same parts as CaseExpression (optional switch, WHEN/THEN clauses,
 * optional ELSE), but evaluated without rewriting the tree (see CaseCalculate). It prints as a
 * plain CASE.
 */
public class CaseCodeExpression extends ASTNodeAccessImpl implements Expression {
    /**
     * Null leaves the switch out of every output, so the text goes straight from CASE to the first
     * WHEN clause.
     */
    private Expression switchExpression;
    /**
     * May be null; traversal and format then skip the clauses.
     */
    private List<WhenClause> whenClauses;
    private Expression elseExpression;

    /**
     * ExpressionVisitor has no overload for this node, so nothing is called.
     */
    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
    }

    public Expression getSwitchExpression() {
        return switchExpression;
    }

    public void setSwitchExpression(Expression switchExpression) {
        this.switchExpression = switchExpression;
    }

    public Expression getElseExpression() {
        return elseExpression;
    }

    public void setElseExpression(Expression elseExpression) {
        this.elseExpression = elseExpression;
    }

    public List<WhenClause> getWhenClauses() {
        return whenClauses;
    }

    public void setWhenClauses(List<WhenClause> whenClauses) {
        this.whenClauses = whenClauses;
    }

    @Override
    public String toString() {
        return "CASE " + (switchExpression != null ? switchExpression + " " : "")
                + PlainSelect.getStringList(whenClauses, false, false)
                + " " + (elseExpression != null ? "ELSE " + elseExpression + " " : "") + "END";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Children are visited switch first, then the clauses, then else, which is the order they
        // are printed, so a visitor meets them as they read.
        visitor.preVisit(this, context);
        if (switchExpression != null) {
            switchExpression.accept(visitor, context);
        }
        if (whenClauses != null) {
            for (WhenClause whenClause : whenClauses) {
                whenClause.accept(visitor, context);
            }
        }
        if (elseExpression != null) {
            elseExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 65;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("CASE", BlankType.Right);
        // The saved position is restored in the finally block, so an exception while appending a
        // child cannot leave the shifted position on the shared format.
        format.savePosition();
        try {
            // 5 is the width of "CASE " just written: four letters for the keyword plus its right
            // blank.
            format.offsetPosition(5);
            if (switchExpression != null) {
                format.append(switchExpression).appendBlank();
            }
            if (whenClauses != null) {
                for (WhenClause whenClause : whenClauses) {
                    format.append(whenClause).appendBlank();
                }
            }
            if (elseExpression != null) {
                format.appendKeyInHeader("ELSE").appendBlank();
                format.append(elseExpression).appendBlank();
            }
            format.appendKeyInHeader("END");
        } finally {
            format.restorePosition();
        }
    }
}
