/*
 * Orders two operands and returns an ordering value or Constants.CompareIllegal. It reuses the
 * arithmetic promotion, so mixed numeric types are compared in their common type. Equal operands,
 * and two nulls in lenient mode, give 0 at once. Strings that do not parse are compared through
 * TypeInfo.compare only when both sides share a type.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * <p>比较结果定义: 0 表示相等, -2 表示无法比较, 其余为比较值</p>
 */
class CompareOperation extends ArithmeticBinaryOperation {

    public static final CompareOperation instance = new CompareOperation();

    @Override
    protected Object handle(Object left, Object right, ExpressCalculateContext context) {
        if (Constants.isIllegal(left)
                || Constants.isIllegal(right)) {
            return Constants.CompareIllegal;
        }
        // Null handling differs from arithmetic: in lenient mode two nulls count as equal, but a
        // single null still cannot be compared.
        boolean lnull = isNull(left, context);
        boolean rnull = isNull(right, context);
        if (lnull || rnull) {
            if (context.isStrict()) {
                return Constants.CompareIllegal;
            }
            if (lnull && rnull) {
                return 0;
            }
            return Constants.CompareIllegal;
        }
        // Fast path before any parsing, so two Integer 5 give 0. Integer 5 and Long 5 are not
        // equal objects, so that pair goes on to promotion.
        if (left.equals(right)) {
            return 0;
        }
        // The originals are kept because filterValue parses strings. If either side fails to
        // parse, the originals are compared instead. So "abc" against "abd" uses the string
        // TypeInfo, while "abc" against 3 cannot be compared.
        Object l = left;
        Object r = right;
        left = filterValue(left, context);
        right = filterValue(right, context);
        if (left == null || right == null) {
            TypeInfo lhs = TypeInfo.getTypeInfo(l.getClass());
            TypeInfo rhs = TypeInfo.getTypeInfo(r.getClass());
            if (lhs == null || rhs == null) {
                return Constants.CompareIllegal;
            }
            if (lhs == rhs) {
                return lhs.compare(l, r);
            }
            return Constants.CompareIllegal;
        }
        TypeInfo lhs = TypeInfo.getTypeInfo(left.getClass());
        TypeInfo rhs = TypeInfo.getTypeInfo(right.getClass());
        if (lhs == null || rhs == null) {
            return Constants.CompareIllegal;
        }
        // Same type compares directly. Mixed types promote: Integer 3 against Long 5 becomes
        // Long.compare(3L, 5L), which is negative. A promotion of -1 makes handleWithPromotion
        // return null rather than CompareIllegal.
        if (lhs == rhs) {
            return lhs.compare(left, right);
        }
        return handleWithPromotion(lhs, rhs, left, right, context);
    }

    @Override
    protected Object handle(BigDecimal lhs, BigDecimal rhs, ExpressCalculateContext ctx) {
        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare as 0.
        return lhs.compareTo(rhs);
    }

    @Override
    protected Object handle(BigInteger lhs, BigInteger rhs, ExpressCalculateContext ctx) {
        return lhs.compareTo(rhs);
    }

    @Override
    protected Object handle(double lhs, double rhs, ExpressCalculateContext ctx) {
        // Double.compare puts NaN above every other value and -0.0 below 0.0, unlike the <
        // operator.
        return Double.compare(lhs, rhs);
    }

    @Override
    protected Object handle(float lhs, float rhs, ExpressCalculateContext ctx) {
        return Float.compare(lhs, rhs);
    }

    @Override
    protected Object handle(long lhs, long rhs, ExpressCalculateContext ctx) {
        return Long.compare(lhs, rhs);
    }

    @Override
    protected Object handle(int lhs, int rhs, ExpressCalculateContext ctx) {
        return Integer.compare(lhs, rhs);
    }
}
