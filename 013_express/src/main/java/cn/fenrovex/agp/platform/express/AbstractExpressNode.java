/*
 * Base for expression tree nodes: it keeps a parent link and an untyped tag, leaves both accept
 * dispatch forms and the node type code to subclasses, and asks for brackets by default.
 */
package cn.fenrovex.agp.platform.express;

public abstract class AbstractExpressNode implements ExpressNode {
    Object tag = null;
    private ExpressNode parent;
    @Override
    public abstract<R,C extends VisitorContext> R accept(ExpressVisitor<R,C> visitor, C context);
    @Override
    public abstract<C extends VisitorContext>  void accept(TraversalVisitor<C> visitor, C context);
    @Override
    public abstract int getNodeType();

    @Override
    public void setParent(ExpressNode parent) {
        this.parent = parent;
    }
    @Override
    public ExpressNode getParent() {
        return parent;
    }
    @Override
    public Object getTag() {
        return tag;
    }
    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
    /**
     * Returns true for every node unless a subclass overrides it.
     */
    @Override
    public boolean needBracket()
    {
    	return true;
    }
}
