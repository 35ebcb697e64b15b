/*
 * Negates numeric operands. Booleans, dates and times give null. Strings are parsed and then
 * dispatched again, so text such as "-3" is negated as a number.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.NumHelper;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

class NegativeOperation extends ArithmeticUnaryOperation {
    @Override
    protected Object handle(Boolean o, ExpressCalculateContext context) {
        return null;
    }

    @Override
    protected Object handle(Byte o, ExpressCalculateContext context) {
        // Unary minus promotes Byte and Short to int, so Byte -128 gives Integer 128 instead of
        // wrapping.
        return (- o);
    }

    @Override
    protected Object handle(Short o, ExpressCalculateContext context) {
        return (- o);
    }

    @Override
    protected Object handle(Integer o, ExpressCalculateContext context) {
        // Integer.MIN_VALUE and Long.MIN_VALUE negate to themselves, because their positive value
        // does not fit.
        return (- o);
    }

    @Override
    protected Object handle(Long o, ExpressCalculateContext context) {
        return (- o);
    }

    @Override
    protected Object handle(Float o, ExpressCalculateContext context) {
        return - o;
    }

    @Override
    protected Object handle(Double o, ExpressCalculateContext context) {
        if (Double.isNaN(o)) {
            // NaN is returned as the same boxed object; its negation would also be NaN.
            return o;
        }
        return - o;
    }

    @Override
    protected Object handle(BigInteger o, ExpressCalculateContext context) {
        // negate on the big types is exact and cannot overflow.
        return o.negate();
    }

    @Override
    protected Object handle(BigDecimal o, ExpressCalculateContext context) {
        return o.negate();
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
        // The parsed number goes back through handle(Object) on the shared instance, so "-3" gives
        // 3 in whatever numeric type NumHelper produced.
        return instance.handle(NumHelper.parseNumber(o),context);
    }

    /**
     * Shared instance, also used by the String overload for its second dispatch.
     */
    public static final NegativeOperation instance = new NegativeOperation();
}
