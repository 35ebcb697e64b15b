/*
 * Represents a TOP row limit built from a count expression plus two flags, one for brackets around
 * the expression and one for the PERCENT suffix. toString always writes the TOP form. format first
 * offers the node to the ExpressFormat and writes the TOP form only when the format declines. Only
 * the expression is a child node for traversal.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * SQL Server "TOP n", "TOP (expr)" and "TOP ... PERCENT".
 */
public class Top extends AbstractExpressNode {

    /**
     * Both flags default to false, which gives the bare form, for example 'TOP 10'.
     */
    private boolean hasParenthesis = false;
    private boolean isPercentage = false;
    private Expression expression;

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public boolean hasParenthesis() {
        return hasParenthesis;
    }

    public void setParenthesis(boolean hasParenthesis) {
        this.hasParenthesis = hasParenthesis;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setPercentage(boolean percentage) {
        this.isPercentage = percentage;
    }

    @Override
    public String toString() {
        String result = "TOP ";
        if (hasParenthesis) {
            result += "(";
        }
        // Example: expression 10 with both flags set gives 'TOP (10) PERCENT'.
        result += expression;
        if (hasParenthesis) {
            result += ")";
        }
        if (isPercentage) {
            result += " PERCENT";
        }
        return result;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(expression, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 97;
    }

    /**
     * The format may write the row limit its own way (e.g. for a vendor without TOP).
     */
    @Override
    public void format(ExpressFormat format) {
        // A true result means the format has already handled this node, so none of the default
        // text is written.
        if (format.accept(this)) {
            return;
        }
        format.appendKey("TOP").appendBlank();
        if (hasParenthesis) {
            format.append("(");
        }
        format.append(expression);
        if (hasParenthesis) {
            format.append(")");
        }
        if (isPercentage) {
            format.appendBlank().appendKey("PERCENT");
        }
    }
}
