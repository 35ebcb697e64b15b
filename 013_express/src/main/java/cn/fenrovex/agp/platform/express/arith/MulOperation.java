/*
 * Multiplies in the numeric type that the base class's promotion picks for the two operands.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;

class MulOperation  extends ArithmeticBinaryOperation {

    @Override
    protected Object handle(BigDecimal lhs, BigDecimal rhs, ExpressCalculateContext ctx) {
        // BigDecimal multiplication is exact and its scale is the sum of the scales: 1.5 times
        // 2.25 is 3.375.
        return lhs.multiply(rhs);
    }

    @Override
    protected Object handle(BigInteger lhs, BigInteger rhs, ExpressCalculateContext ctx) {
        return lhs.multiply(rhs);
    }

    @Override
    protected Object handle(double lhs, double rhs, ExpressCalculateContext ctx) {
        return lhs * rhs;
    }

    @Override
    protected Object handle(float lhs, float rhs, ExpressCalculateContext ctx) {
        return lhs * rhs;
    }

    @Override
    protected Object handle(long lhs, long rhs, ExpressCalculateContext ctx) {
        // Primitive products wrap on overflow; for example 65536 times 65536 as int gives 0.
        return lhs * rhs;
    }

    @Override
    protected Object handle(int lhs, int rhs, ExpressCalculateContext ctx) {
        return lhs * rhs;
    }

    public static final MulOperation instance = new MulOperation();
}
