/*
 * Holds a numeric bind position and writes it back as a colon followed by the number. toString and
 * format give the same text, because format reuses toString. The node has no children, so
 * traversal reaches only the node itself.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * An Oracle numeric bind ":1".
 */
public class NumericBind extends ASTNodeAccessImpl implements Expression {
    /**
     * This stays 0 until setBindId is called, so a new node prints ":0".
     */
    private int bindId;

    public int getBindId() {
        return bindId;
    }

    public void setBindId(int bindId) {
        this.bindId = bindId;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // No blank between the colon and the number, e.g. bindId 3 gives ":3".
        return ":" + bindId;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // A leaf node, so traversal calls only preVisit and postVisit on itself.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 57;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(toString());
    }
}
