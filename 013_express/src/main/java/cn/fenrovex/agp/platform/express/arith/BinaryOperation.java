/*
 * Base for two-operand operators: a single handle method takes both raw operands and the
 * evaluation context.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

public abstract class BinaryOperation extends Operator {
    protected abstract Object handle(Object lhs, Object rhs, ExpressCalculateContext context);
}
