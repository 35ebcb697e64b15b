/*
 * Computes remainders in each promoted type. Fractional operands are truncated to integers before
 * the remainder is taken.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;

class ModOperation extends ArithmeticBinaryOperation {
    @Override
    protected Object handle(BigDecimal lhs, BigDecimal rhs, ExpressCalculateContext ctx) {
        // Both sides truncate toward zero and the divisor is made absolute, so the result is never
        // negative: -7.5 mod 2.9 becomes -7 mod 2, which is 1. A divisor that truncates to zero
        // makes BigInteger.mod throw ArithmeticException.
        BigInteger s = rhs.toBigInteger();
        return lhs.toBigInteger().mod(s.abs());
    }

    @Override
    protected Object handle(BigInteger lhs, BigInteger rhs, ExpressCalculateContext ctx) {
        return lhs.mod(rhs.abs());
    }

    @Override
    protected Object handle(double lhs, double rhs, ExpressCalculateContext ctx) {
        // Java % keeps the sign of the left side, so -7 % 3 is -1. The casts run first, so 5.0 %
        // 0.5 becomes 5 % 0, and that throws ArithmeticException.
        return (long) lhs % (long) rhs;
    }

    @Override
    protected Object handle(float lhs, float rhs, ExpressCalculateContext ctx) {
        return (int) lhs % (int) rhs;
    }

    @Override
    protected Object handle(long lhs, long rhs, ExpressCalculateContext ctx) {
        return lhs % rhs;
    }

    @Override
    protected Object handle(int lhs, int rhs, ExpressCalculateContext ctx) {
        return lhs % rhs;
    }

    public static final ModOperation instance = new ModOperation();
}
