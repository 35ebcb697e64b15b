/*
 * Holds the timeout of a WAIT clause as a primitive long, so an unset value prints as 0. Both
 * printers begin with a blank, so the clause can follow the preceding text directly. There are no
 * child nodes, so traversal is only the pre- and post-visit calls.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * Oracle " WAIT n" after FOR UPDATE.
 */
public class Wait extends AbstractExpressNode {

    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // Example: timeout 5 gives ' WAIT 5', leading blank included.
        return " WAIT " + timeout;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 100;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendBlank().appendKey("WAIT").appendBlank().append(Long.toString(timeout));
    }
}
