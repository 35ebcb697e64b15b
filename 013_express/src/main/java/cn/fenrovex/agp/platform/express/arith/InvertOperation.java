/*
 * Applies the bitwise complement to numeric operands. Floating and big values are first reduced to
 * an integer. Booleans, dates and times give null, and strings are parsed and dispatched again
 * through the shared instance.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.NumHelper;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

class InvertOperation extends ArithmeticUnaryOperation {
    @Override
    protected Object handle(Boolean o, ExpressCalculateContext context) {
        return null;
    }

    @Override
    protected Object handle(Byte o, ExpressCalculateContext context) {
        // Unary ~ promotes Byte and Short to int, so the result is an Integer: the complement of 5
        // is -6.
        return (~ o);
    }

    @Override
    protected Object handle(Short o, ExpressCalculateContext context) {
        return (~ o);
    }

    @Override
    protected Object handle(Integer o, ExpressCalculateContext context) {
        return (~ o);
    }

    @Override
    protected Object handle(Long o, ExpressCalculateContext context) {
        return (~ o);
    }

    @Override
    protected Object handle(Float o, ExpressCalculateContext context) {
        // intValue truncates toward zero first, so 2.7f becomes 2 and then Integer -3. The Double
        // case does the same through longValue and returns a Long.
        return ~ o.intValue();
    }

    @Override
    protected Object handle(Double o, ExpressCalculateContext context) {
        if (Double.isNaN(o)) {
            // NaN is returned unchanged instead of going through longValue, which would turn it
            // into 0.
            return o;
        }
        return ~ o.longValue();
    }

    @Override
    protected Object handle(BigInteger o, ExpressCalculateContext context) {
        // longValue keeps only the low 64 bits of the value, and for BigDecimal also drops the
        // fraction, before the complement is taken.
        return BigInteger.valueOf(~ o.longValue());
    }

    @Override
    protected Object handle(BigDecimal o, ExpressCalculateContext context) {
        return BigDecimal.valueOf(~ o.longValue());
    }

    @Override
    protected Object handle(Date o, ExpressCalculateContext context) {
        return null;
    }

    @Override
    protected Object handle(Time o, ExpressCalculateContext context) {
        return null;
    }

    @Override
    protected Object handle(Timestamp o, ExpressCalculateContext context) {
        return null;
    }

    @Override
    protected Object handle(String o, ExpressCalculateContext context) {
        // The parsed number goes back through handle(Object) on the shared instance, so the result
        // type is whatever numeric type NumHelper produced.
        return instance.handle(NumHelper.parseNumber(o),context);
    }
    public static final InvertOperation instance = new InvertOperation();
}
