/*
 * Pairs an ExpressionList with an optional Alias. toString joins the list text and the alias text,
 * format appends the two nodes in the same order, and traversal visits the list and then the alias
 * between the pre and post visits.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;

/**
 * An expression list with an optional alias, as used in a multi-column PIVOT IN list.
 */
public class ExpressionListItem extends AbstractExpressNode {

    /**
     * Expected to be set; if it is null, toString shows the text null because of Java string
     * concatenation.
     */
    private ExpressionList expressionList;
    private Alias alias;

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(ExpressionList expressionList) {
        this.expressionList = expressionList;
    }

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // No separator is added between the list and the alias, so any spacing has to come from
        // the Alias text itself.
        return expressionList + ((alias != null) ? alias.toString() : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // The list is walked before the alias, the same order in which they are printed.
        PlainSelect.acceptNode(expressionList, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 135;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(expressionList);
        // A missing alias writes nothing, matching the empty string used in toString.
        if (alias != null) {
            format.append(alias);
        }
    }
}
