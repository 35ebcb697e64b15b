/*
 * Set operator node for EXCEPT. The constructor fixes the SetOperationType handed to SetOperation,
 * and this class adds only its own result-visitor dispatch and node code, inheriting everything
 * else.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList.SetOperationType;

/**
 * The EXCEPT set operator.
 */
public class ExceptOp extends SetOperation {

    public ExceptOp() {
        super(SetOperationType.EXCEPT);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 134;
    }
}
