package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * Common contract of every node of the expression and statement trees: typed double dispatch, a
 * pre/post walk over the children, a numeric node type code, parent and tag links, and formatting.
 */
public interface ExpressNode {
    <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context);

    /**
     * Calls preVisit on this node, walks the children in source order, then calls postVisit.
     */
    <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context);

    /**
     * Fixed code per node class (e.g. 13 Parenthesis, 22 EqualsTo, 71 Table).
     */
    int getNodeType();

    /**
     * Link to the enclosing node. Child setters such as BinaryExpression.setLeftExpression only
     * assign their own field, so this link is set separately.
     */
    void setParent(ExpressNode parent);

    ExpressNode getParent();

    /**
     * Slot for data a caller attaches to the node; none of the nodes here read it.
     */
    Object getTag();

    void setTag(Object tag);

    /**
     * True when the node must be put in brackets when it is nested in an operator.
     */
    boolean needBracket();

    /**
     * Writes the node's text into the format, calling its hooks where it has one for this kind.
     */
    void format(ExpressFormat format);
}
