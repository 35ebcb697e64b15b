/*
 * Abstract base declaring two callbacks, each taking a node and a context.
 */
package cn.fenrovex.agp.platform.express;

public abstract class TraversalVisitor<C extends VisitorContext> {
    public abstract void preVisit(ExpressNode node, C context);

    public abstract void postVisit(ExpressNode node,C context);
}
