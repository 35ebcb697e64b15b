/*
 * Divides in each promoted type. For BigDecimal, BigInteger, long and int, a zero divisor gives
 * null instead of throwing.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

class DivOperation extends ArithmeticBinaryOperation {

    @Override
    protected Object handle(BigDecimal lhs, BigDecimal rhs, ExpressCalculateContext ctx) {
        // signum is used because BigDecimal.equals compares scale, so 0.00 would not equal
        // BigDecimal.ZERO.
        if (rhs.signum() == 0) {
            return null;
        }
        // DECIMAL128 rounds to 34 significant digits. So 1/3 gives a finite result instead of the
        // exception an unbounded divide throws for a non-terminating expansion.
        return lhs.divide(rhs, MathContext.DECIMAL128);
    }

    @Override
    protected Object handle(BigInteger lhs, BigInteger rhs, ExpressCalculateContext ctx) {
        if (rhs.equals(BigInteger.ZERO)) {
            return null;
        }
        // BigInteger and primitive integer division truncate toward zero: 7/2 is 3 and -7/2 is -3.
        return lhs.divide(rhs);
    }

    @Override
    protected Object handle(double lhs, double rhs, ExpressCalculateContext ctx) {
        // Floating division has no zero check: 1.0/0.0 gives Infinity and 0.0/0.0 gives NaN.
        return lhs / rhs;
    }

    @Override
    protected Object handle(float lhs, float rhs, ExpressCalculateContext ctx) {
        return lhs / rhs;
    }

    @Override
    protected Object handle(long lhs, long rhs, ExpressCalculateContext ctx) {
        if (rhs==0L) {
            return null;
        }
        return lhs / rhs;
    }

    @Override
    protected Object handle(int lhs, int rhs, ExpressCalculateContext ctx) {
        if (rhs==0) {
            return null;
        }
        return lhs / rhs;
    }

    public static final DivOperation instance = new DivOperation();
}
