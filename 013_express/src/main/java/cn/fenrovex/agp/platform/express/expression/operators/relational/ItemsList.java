/*
 * Marks a node holding a list of items, which dispatches itself to an ItemsListVisitor with a
 * context.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressNode;

public interface ItemsList extends ExpressNode {
    <R, C> R accept(ItemsListVisitor<R, C> visitor, C context);
}
