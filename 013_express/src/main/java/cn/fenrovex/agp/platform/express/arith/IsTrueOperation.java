/*
 * Turns one operand into a truth value. Numbers are true when nonzero, a Boolean passes through,
 * strings are decided by NumHelper.parseBoolean, and date and time values give null.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.NumHelper;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

class IsTrueOperation extends ArithmeticUnaryOperation {

    @Override
    protected Object handle(Boolean o, ExpressCalculateContext context) {
        return o;
    }

    @Override
    protected Object handle(Byte o, ExpressCalculateContext context) {
        // The cast unboxes the value so that it is compared numerically with 0, not as an object.
        return !(0 == (byte) o);
    }

    @Override
    protected Object handle(Short o, ExpressCalculateContext context) {
        return !(0 == (short) o);
    }

    @Override
    protected Object handle(Integer o, ExpressCalculateContext context) {
        return !(0 == (int) o);
    }

    @Override
    protected Object handle(Long o, ExpressCalculateContext context) {
        return !(0 == (long) o);
    }

    @Override
    protected Object handle(Float o, ExpressCalculateContext context) {
        // intValue truncates first, so Float 0.5 counts as false. Double is compared directly, so
        // 0.5 there counts as true.
        return !(0 == o.intValue());
    }

    @Override
    protected Object handle(Double o, ExpressCalculateContext context) {
        // NaN needs an explicit false: NaN is unequal to 0, so without this check it would count
        // as true.
        if (Double.isNaN(o)) {
            return Boolean.FALSE;
        }
        return !(0 == (double) o);
    }

    @Override
    protected Object handle(BigInteger o, ExpressCalculateContext context) {
        // BigInteger is tested through longValue and BigDecimal through doubleValue, so BigDecimal
        // 0.001 is true.
        return !(0 == o.longValue());
    }

    @Override
    protected Object handle(BigDecimal o, ExpressCalculateContext context) {
        return !(0 == o.doubleValue());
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
        return NumHelper.parseBoolean(o);
    }

    public static final IsTrueOperation instance = new IsTrueOperation();
}
