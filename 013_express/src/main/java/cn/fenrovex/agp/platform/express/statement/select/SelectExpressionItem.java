/*
 * Holds one select-list expression and its optional alias, printing them back to back as plain
 * text or through an ExpressFormat and walking them for a TraversalVisitor, expression first.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * An expression in a select list with an optional alias.
 */
public class SelectExpressionItem extends ASTNodeAccessImpl implements SelectItem {

    private Expression expression;
    private Alias alias;

    public SelectExpressionItem() {
    }

    /**
     * Leaves the alias null, so printing yields the expression alone.
     */
    public SelectExpressionItem(Expression expression) {
        this.expression = expression;
    }

    public Alias getAlias() {
        return alias;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        // No separator is inserted between the expression and the alias here, so any blank before
        // the alias must come from the alias's own text.
        return expression + ((alias != null) ? alias.toString() : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(expression, visitor, context);
        // The alias is passed on even when it is null; the traversal order, expression then alias,
        // follows the printed order.
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 91;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(expression);
        if (alias != null) {
            format.append(alias);
        }
    }
}
