/*
 * Pairs a Function with an optional Alias for use in a PIVOT. toString joins the function text and
 * the alias text with no separator, format appends both nodes in the same order, and traversal
 * visits the function and then the alias.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.expression.Function;

/**
 * A function with an optional alias, as used in PIVOT.
 */
public class FunctionItem extends AbstractExpressNode {

    /**
     * Expected to be set; if it is null, toString shows the text null because of Java string
     * concatenation.
     */
    private Function function;
    private Alias alias;

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public String toString() {
        return function + ((alias != null) ? alias.toString() : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // The function is walked before the alias, the same order as the printed text.
        PlainSelect.acceptNode(function, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 78;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(function);
        // Without an alias nothing follows the function, matching the empty string in toString.
        if (alias != null) {
            format.append(alias);
        }
    }
}
