/*
 * Subtracts the second operand from the first, with one handle overload for each numeric form:
 * BigDecimal, BigInteger, double, float, long and int. Operator.arithmeticOperate reaches it
 * through the shared instance for Operator_Subtract.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;

class SubOperation extends ArithmeticBinaryOperation {
    public static final SubOperation instance = new SubOperation();

    protected Object handle(BigDecimal first, BigDecimal second, final ExpressCalculateContext context) {
        // BigDecimal.subtract keeps the larger of the two scales, so 1.50 minus 0.2 gives 1.30.
        return first.subtract(second);
    }

    protected Object handle(BigInteger first, BigInteger second, final ExpressCalculateContext context) {
        return first.subtract(second);
    }

    protected Object handle(double first, double second, final ExpressCalculateContext context) {
        // Follows IEEE rules, so NaN or infinite operands give NaN or infinity instead of an
        // exception.
        return first - second;
    }

    protected Object handle(float first, float second, final ExpressCalculateContext context) {
        return first - second;
    }

    protected Object handle(long first, long second, final ExpressCalculateContext context) {
        // Wraps silently on overflow, as Java long arithmetic does.
        return first - second;
    }

    protected Object handle(int first, int second, final ExpressCalculateContext context) {
        // Wraps on overflow too: Integer.MIN_VALUE minus 1 gives Integer.MAX_VALUE.
        return first - second;
    }
}
