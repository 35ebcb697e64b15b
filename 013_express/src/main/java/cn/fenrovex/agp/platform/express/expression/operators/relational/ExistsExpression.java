/*
 * Models [NOT] EXISTS over one operand held in rightExpression. The SingleExpContainer accessors
 * getExpression and setExpression read and write that same field, so code working through either
 * interface sees one value. toString, the traversal and format each combine the NOT flag with that
 * operand.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.expression.SingleExpContainer;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * "[NOT] EXISTS right"; the single expression of the container is the right operand.
 */
public class ExistsExpression extends ASTNodeAccessImpl implements Expression, SingleExpContainer {
    private Expression rightExpression;
    private boolean not = false;

    public Expression getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(Expression expression) {
        rightExpression = expression;
    }

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean b) {
        not = b;
    }

    @Override
    public Expression getExpression() {
        return rightExpression;
    }

    @Override
    public void setExpression(Expression exp) {
        rightExpression = exp;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public String getStringExpression() {
        // Gives "EXISTS" or "NOT EXISTS"; toString adds a blank and the operand's text after it.
        return (not ? "NOT " : "") + "EXISTS";
    }

    @Override
    public String toString() {
        // A null operand prints as "EXISTS null".
        return getStringExpression() + " " + rightExpression;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // The operand is the only child, and a null one is skipped.
        visitor.preVisit(this, context);
        if (rightExpression != null) {
            rightExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 37;
    }

    @Override
    public void format(ExpressFormat format) {
        // Writes NOT and EXISTS as separate keys, each with BlankType.Right, instead of reusing
        // getStringExpression.
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.appendKey("EXISTS", BlankType.Right);
        format.append(rightExpression);
    }
}
