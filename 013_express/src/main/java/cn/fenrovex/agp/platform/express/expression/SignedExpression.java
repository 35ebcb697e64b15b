/*
 * Puts a one-character unary sign before one inner expression. The constructor goes through
 * setSign, so only '+', '-' and '~' are taken, and any other character raises
 * IllegalArgumentException. toString and format both write the sign directly before the inner
 * text, with no blank. Traversal visits the inner expression between pre and post.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * A unary sign before an expression: '+', '-' or the bitwise '~'.
 */
public class SignedExpression extends ASTNodeAccessImpl implements Expression, SingleExpContainer {
    private char sign;
    private Expression expression;

    public SignedExpression(char sign, Expression expression) {
        // Goes through setSign rather than the field, so the constructor applies the same check as
        // later changes.
        setSign(sign);
        setExpression(expression);
    }

    public char getSign() {
        return sign;
    }

    public final void setSign(char sign) {
        this.sign = sign;
        // indexOf returns -1 for any character not in "+-~", e.g. '*' or '!' throws.
        if ("+-~".indexOf(sign) == -1) {
            throw new IllegalArgumentException("illegal sign character, only + - ~ allowed");
        }
    }

    @Override
    public Expression getExpression() {
        return expression;
    }

    @Override
    public final void setExpression(Expression expression) {
        this.expression = expression;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // A char plus a String gives string concatenation, e.g. '-' and inner "x" give "-x", and
        // '~' and "(a + 1)" give "~(a + 1)".
        return getSign() + expression.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Only traversal checks for null, so a node whose inner expression is null can be visited.
        if (expression != null) {
            expression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 14;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // The sign is turned into a one-character string. The inner expression then follows with
        // no blank, as in toString.
        format.append(String.valueOf(sign));
        format.append(expression);
    }
}
