package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList.SetOperationType;

/**
 * The INTERSECT set operator.
 */
public class IntersectOp extends SetOperation {

    public IntersectOp() {
        // The operator type is fixed here. Traversal and printing come from SetOperation, and only
        // the visitor dispatch and the node type are added.
        super(SetOperationType.INTERSECT);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 79;
    }
}
