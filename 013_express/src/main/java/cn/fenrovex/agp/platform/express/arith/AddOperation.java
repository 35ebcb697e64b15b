/*
 * Adds two operands in the common numeric type that ArithmeticBinaryOperation picks. It overrides
 * value filtering so that a string that is not a number stays a string. Such a string then reaches
 * the base class's concatenation branch instead of being parsed to null.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

class AddOperation extends ArithmeticBinaryOperation {

    @Override
    protected Object handle(BigDecimal lhs, BigDecimal rhs, ExpressCalculateContext ctx) {
        return lhs.add(rhs);
    }

    @Override
    protected Object handle(BigInteger lhs, BigInteger rhs, ExpressCalculateContext ctx) {
        return lhs.add(rhs);
    }

    @Override
    protected Object handle(double lhs, double rhs, ExpressCalculateContext ctx) {
        return lhs + rhs;
    }

    @Override
    protected Object handle(float lhs, float rhs, ExpressCalculateContext ctx) {
        return lhs + rhs;
    }

    @Override
    protected Object handle(long lhs, long rhs, ExpressCalculateContext ctx) {
        return lhs + rhs;
    }

    @Override
    protected Object handle(int lhs, int rhs, ExpressCalculateContext ctx) {
        // int and long sums are not widened, so they wrap on overflow: Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return lhs + rhs;
    }

    /**
     * Shared instance of the operation.
     */
    public static final AddOperation instance = new AddOperation();
    @Override
    Object filterValue(Object obj, ExpressCalculateContext context) {
        // Only values that StringUtils.isNumber rates above zero go through the base filter's
        // parsing. For example "12" becomes a number, while "ab" is returned as it is and is later
        // joined as text.
        if (StringUtils.isNumber(obj)>0) {
            return super.filterValue(obj, context);
        }
        return obj;
    }
}
