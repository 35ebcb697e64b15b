/*
 * Models a range test "left [NOT] BETWEEN start AND end" with three independently settable
 * operands and a NOT flag that starts false. toString builds the plain text, the traversal visits
 * the three operands, and format writes the same tokens through the formatter. Any operand may be
 * null: the traversal skips it, while toString prints it as null.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * "left [NOT] BETWEEN start AND end".
 */
public class Between extends ASTNodeAccessImpl implements Expression {
    private Expression leftExpression;
    /**
     * False by default, so a new node reads as a plain BETWEEN until setNot(true) is called.
     */
    private boolean not = false;
    private Expression betweenExpressionStart;
    private Expression betweenExpressionEnd;

    public Expression getBetweenExpressionEnd() {
        return betweenExpressionEnd;
    }

    public Expression getBetweenExpressionStart() {
        return betweenExpressionStart;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public boolean isNot() {
        return not;
    }

    public void setBetweenExpressionEnd(Expression expression) {
        betweenExpressionEnd = expression;
    }

    public void setBetweenExpressionStart(Expression expression) {
        betweenExpressionStart = expression;
    }

    public void setLeftExpression(Expression expression) {
        leftExpression = expression;
    }

    public void setNot(boolean b) {
        not = b;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // For example, left age, start 18, end 65 with not set gives "age NOT BETWEEN 18 AND 65";
        // the NOT text carries its own trailing blank, so the plain form has no double space.
        return leftExpression + " " + (not ? "NOT " : "") + "BETWEEN " + betweenExpressionStart + " AND "
                + betweenExpressionEnd;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Operands are visited left, start, end, the order in which they appear in the text.
        visitor.preVisit(this, context);
        if (leftExpression != null) {
            leftExpression.accept(visitor, context);
        }
        if (betweenExpressionStart != null) {
            betweenExpressionStart.accept(visitor, context);
        }
        if (betweenExpressionEnd != null) {
            betweenExpressionEnd.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 33;
    }

    @Override
    public void format(ExpressFormat format) {
        // The blank after the left operand is written explicitly, while each keyword takes its
        // spacing from the BlankType passed with it; AND uses BlankType.All because it sits
        // between two operands.
        format.append(leftExpression).appendBlank();
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.appendKey("BETWEEN", BlankType.Right);
        format.append(betweenExpressionStart);
        format.appendKey("AND", BlankType.All);
        format.append(betweenExpressionEnd);
    }
}
