package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList.SetOperationType;

/**
 * The MINUS set operator.
 */
public class MinusOp extends SetOperation {

    public MinusOp() {
        // The operator type is fixed here. Everything but dispatch and node type is inherited from
        // SetOperation.
        super(SetOperationType.MINUS);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 83;
    }
}
