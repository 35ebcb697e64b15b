/*
 * Holds one WHEN/THEN pair of a CASE as two child expressions and renders it three ways: as plain
 * text via toString, as a visited node via the two visitor accept methods, and as laid-out text
 * via format. Both children are set through setters after construction, and either may be null.
 * The traversal skips a null child, while toString prints it as the text null.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * One "WHEN condition THEN result" branch of a CASE.
 */
public class WhenClause extends ASTNodeAccessImpl implements Expression {
    private Expression whenExpression;
    private Expression thenExpression;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public Expression getThenExpression() {
        return thenExpression;
    }

    public void setThenExpression(Expression thenExpression) {
        this.thenExpression = thenExpression;
    }

    public Expression getWhenExpression() {
        return whenExpression;
    }

    public void setWhenExpression(Expression whenExpression) {
        this.whenExpression = whenExpression;
    }

    @Override
    public String toString() {
        return "WHEN " + whenExpression + " THEN " + thenExpression;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Order is preVisit, the WHEN condition, the THEN result, then postVisit, so a visitor
        // always sees the condition before the result it guards.
        visitor.preVisit(this, context);
        if (whenExpression != null) {
            whenExpression.accept(visitor, context);
        }
        if (thenExpression != null) {
            thenExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 32;
    }

    @Override
    public void format(ExpressFormat format) {
        // WHEN is written with appendKeyInHeader and THEN only after appendBreakLine, so the two
        // halves are placed on separate lines, unlike the single line from toString.
        format.appendKeyInHeader("WHEN").appendBlank();
        format.append(whenExpression).appendBlank();
        format.appendBreakLine();
        format.appendKey("THEN").appendBlank();
        format.append(thenExpression);
    }
}
