/*
 * Wraps one inner expression in brackets, with an optional NOT before them. toString and format
 * both write "[NOT ](inner)". Traversal visits the inner expression between the pre and post
 * calls. The NOT flag can only be turned on, never off again.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * An expression in brackets, optionally negated: "[NOT ](expression)". Node type 13, which the
 * evaluator uses to drop a redundant inner pair of brackets.
 */
public class Parenthesis extends ASTNodeAccessImpl implements Expression, SingleExpContainer {
    private Expression expression;
    private boolean not = false;

    /**
     * Leaves the inner expression null until setExpression is called.
     */
    public Parenthesis() {
    }

    public Parenthesis(Expression expression) {
        setExpression(expression);
    }

    @Override
    public Expression getExpression() {
        return expression;
    }

    @Override
    public final void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * There is no way to clear the flag again. A node once negated stays negated.
     */
    public void setNot() {
        this.not = true;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: not set and inner "a = 1" gives "NOT (a = 1)". There is no blank inside the
        // brackets.
        return (not ? "NOT " : "") + "(" + expression + ")";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // The null check lets a node from the no-argument constructor be traversed without a
        // child.
        if (expression != null) {
            expression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 13;
    }

    @Override
    public boolean needBracket() {
        // The node writes its own brackets in format, so no extra pair is asked for.
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.append("(");
        format.append(expression);
        format.append(")");
    }
}
