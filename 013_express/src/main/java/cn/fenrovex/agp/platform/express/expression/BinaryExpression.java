package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * An operator with a left and a right operand, written "left OP right", optionally negated with a
 * leading NOT. Subclasses give the operator text, the visitor dispatch and the node type.
 */
public abstract class BinaryExpression extends ASTNodeAccessImpl implements Expression {
    private Expression leftExpression;
    private Expression rightExpression;
    /**
     * NOT covers the whole operation. With it set, EqualsTo(a, b) prints "NOT a = b", NOT before
     * the left operand.
     */
    private boolean not = false;

    public BinaryExpression() {
    }

    public BinaryExpression(Expression leftExpression, Expression rightExpression) {
        this.leftExpression = leftExpression;
        this.rightExpression = rightExpression;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public Expression getRightExpression() {
        return rightExpression;
    }

    public void setLeftExpression(Expression expression) {
        leftExpression = expression;
    }

    public void setRightExpression(Expression expression) {
        rightExpression = expression;
    }

    public void setNot() {
        not = true;
    }

    public void removeNot() {
        not = false;
    }

    public boolean isNot() {
        return not;
    }

    /**
     * The operator as written in SQL, e.g. "+", "=", "AND".
     */
    public abstract String getStringExpression();

    @Override
    public String toString() {
        return (not ? "NOT " : "") + getLeftExpression() + " " + getStringExpression() + " "
                + getRightExpression();
    }

    /**
     * Walks left then right; a missing operand is skipped.
     */
    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (leftExpression != null) {
            leftExpression.accept(visitor, context);
        }
        if (rightExpression != null) {
            rightExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    /**
     * The format's BinaryExpression hook may write the node itself; otherwise the operator name
     * goes through appendOperatorName so a format can rename it.
     */
    @Override
    public void format(ExpressFormat format) {
        // True means the hook has already written the node. Writing anything more would put the
        // node's text in twice.
        if (format.accept(this)) {
            return;
        }
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.append(getLeftExpression());
        // appendOperatorName returns the name to write; appendKey then puts a blank on both sides,
        // e.g. "a + b".
        format.appendKey(format.appendOperatorName(getStringExpression()), BlankType.All);
        format.append(getRightExpression());
    }
}
