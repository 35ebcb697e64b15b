/*
 * Models one bound of a window frame from an optional expression and an optional Type. Any
 * non-empty text it produces starts with a blank, so WindowElement and WindowRange can append it
 * right after a keyword. With an expression the bound reads " expr TYPE"; without one, the Type
 * alone picks UNBOUNDED PRECEDING, UNBOUNDED FOLLOWING or CURRENT ROW.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * One bound of a window frame: "expr PRECEDING|FOLLOWING", "UNBOUNDED PRECEDING|FOLLOWING" or
 * "CURRENT ROW". The text starts with a blank.
 */
public class WindowOffset extends AbstractExpressNode {
    public enum Type {
        PRECEDING,
        FOLLOWING,
        CURRENT,
        EXPR
    }

    private Expression expression;
    private Type type;

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Expression case: expression 3 with PRECEDING gives " 3 PRECEDING", and with a null type
        // just " 3".
        if (expression != null) {
            buffer.append(' ').append(expression);
            if (type != null) {
                buffer.append(' ').append(type);
            }
        } else if (type != null) {
            // No expression: PRECEDING and FOLLOWING are printed as UNBOUNDED bounds, CURRENT
            // becomes CURRENT ROW, and EXPR or a null type yield an empty string.
            switch (type) {
                case PRECEDING:
                    buffer.append(" UNBOUNDED PRECEDING");
                    break;
                case FOLLOWING:
                    buffer.append(" UNBOUNDED FOLLOWING");
                    break;
                case CURRENT:
                    buffer.append(" CURRENT ROW");
                    break;
                default:
                    break;
            }
        }
        return buffer.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (expression != null) {
            expression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 73;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        if (expression != null) {
            // The leading appendBlank matches the blank that toString puts before the expression.
            format.appendBlank().append(expression);
            if (type != null) {
                format.appendBlank().appendKey(type.toString());
            }
        } else {
            // Without an expression, the whole keyword text, leading blank included, comes from
            // toString and is written as one key.
            format.appendKey(toString());
        }
    }
}
