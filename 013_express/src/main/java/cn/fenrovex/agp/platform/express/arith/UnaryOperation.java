/*
 * Base for one-operand operations: handle takes a value plus the evaluation context and returns
 * the result.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

public abstract class UnaryOperation extends Operator {
    public abstract Object handle(Object value, final ExpressCalculateContext context);
}
