/*
 * A CASE expression node with an optional switch operand, a list of WHEN clauses and an optional
 * ELSE. Traversal visits the node, the switch operand, each when clause in list order, the else,
 * and then the node again. toString builds a single line. format lays the expression out through
 * ExpressFormat with a break line between each WHEN condition and its THEN, then restores the
 * saved position afterwards.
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

public class CaseExpression extends ASTNodeAccessImpl implements Expression {
    private Expression switchExpression;
    private List<WhenClause> whenClauses;
    private Expression elseExpression;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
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
        // With no switch operand and no else, this gives "CASE " plus the when list plus " END";
        // an else adds "ELSE expr " before END.
        return "CASE " + (switchExpression != null ? switchExpression + " " : "")
                + PlainSelect.getStringList(whenClauses, false, false)
                + " " + (elseExpression != null ? "ELSE " + elseExpression + " " : "") + "END";
    }

    public <R, C extends VisitorContext>
    R accept(ExpressVisitor<R,C> visitor, C context) {
        return visitor.accept(this, context);
    }
    public <C extends VisitorContext>
    void accept(TraversalVisitor< C> visitor, C context) {
        visitor.preVisit(this, context);
        if (switchExpression != null)
            switchExpression.accept(visitor,context);
        // Null or empty when clause lists are skipped here, but format iterates the list directly
        // and needs it non-null.
        if (whenClauses != null && !whenClauses.isEmpty()) {
            int len = whenClauses.size();
            for (int i = 0; i < len; i++) {
                whenClauses.get(i).accept(visitor,context);
            }
        }
        if (elseExpression != null)
            elseExpression.accept(visitor,context);
        visitor.postVisit(this, context);
    }
    @Override
    public int getNodeType() {
        return 31;
    }

    @Override
    public void format(ExpressFormat format) {
        try {
            format.appendKey("CASE", BlankType.Right);
            // The position saved here is restored in the finally block, so a failure while
            // appending still leaves the format's position as it was.
            format.savePosition();
            format.offsetPosition(5);
            if (switchExpression != null)
                format.append(switchExpression).appendBlank();
            // Each clause emits WHEN in header position, its condition, a break line, then THEN
            // and the result, each followed by a blank.
            for (WhenClause whenClause : whenClauses) {
                format.appendKeyInHeader("WHEN").appendBlank();
                format.append(whenClause.getWhenExpression());
                format.appendBlank();
                format.appendBreakLine();

                format.appendKey("THEN").appendBlank();
                format.append(whenClause.getThenExpression());
                format.appendBlank();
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
