/*
 * Holds the shared pipeline for two-operand arithmetic. handle(Object, Object) first screens
 * illegal and null operands, then filters each value, which parses strings into numbers. It next
 * looks up each side's TypeInfo. If a string is left, it joins the two sides as text; otherwise it
 * picks a common numeric type and calls one of six typed handle overloads that subclasses
 * implement. The context's strict flag decides whether one missing operand ends the calculation
 * with null or is replaced by a default of the other side's type.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.NumHelper;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class ArithmeticBinaryOperation extends BinaryOperation {

    /**
     * Blank text and text that NumHelper cannot turn into a legal number both give null, so
     * callers see one outcome for any unparseable string.
     */
    protected Object stringToNumber(String s) {
        if (isBlank(s)) {
            return null;
        }
        Object value = NumHelper.parseNumber(s);
        if (Constants.isIllegal(value)) {
            return null;
        }
        return value;
    }
    /**
     * Only strings change here: they are parsed, and a failed parse gives null. Other objects pass
     * through unchanged. AddOperation overrides this so that non-numeric strings survive.
     */
    Object filterValue(Object obj, ExpressCalculateContext context) {
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            obj = stringToNumber((String) obj);
            if (Constants.isIllegal(obj)) {
                return null;
            }
        }
        return obj;
    }
    // Type indexes: 5 int, 6 long, 7 float, 8 double, 9 BigInteger, 10 BigDecimal
    protected int getPromotion(TypeInfo lhs,TypeInfo rhs){
        // The wider of the two indexes is the starting point, and some pairs then widen further.
        // int with float stays float, but long with float becomes double. BigInteger with a side
        // whose TypeInfo reports isFloat becomes BigDecimal.
        int lindex = lhs.getTypeIndex();
        int rindex = rhs.getTypeIndex();
        int promotion;
        promotion = lindex >= rindex ? lindex : rindex;
        // An index below byte gives -1, and so does any index above BigDecimal, such as String.
        // Callers treat -1 as "no numeric result".
        if (promotion<TypeInfo.ByteIndex) {
            return -1;
        } else if (promotion<=TypeInfo.IntegerIndex) {
            // byte and short are computed as int, so a Short plus a Byte reaches handle(int, int).
            promotion = TypeInfo.IntegerIndex;
        } else if (promotion==TypeInfo.LongIndex) {
            promotion = TypeInfo.LongIndex;
        } else if (promotion==TypeInfo.FloatIndex) {
            // A float cannot hold every long exactly, so long mixed with float is computed in
            // double: indexes 6 and 7 give 8.
            promotion = (lindex == TypeInfo.LongIndex || rindex == TypeInfo.LongIndex)
                    ? TypeInfo.DoubleIndex : TypeInfo.FloatIndex;
        } else if (promotion==TypeInfo.DoubleIndex) {
            promotion = TypeInfo.DoubleIndex;
        } else if (promotion==TypeInfo.BigIntegerIndex) {
            promotion = (lhs.isFloat() || rhs.isFloat())
                    ? TypeInfo.BigDecimalIndex : TypeInfo.BigIntegerIndex;
        } else if (promotion==TypeInfo.BigDecimalIndex) {
            promotion = TypeInfo.BigDecimalIndex;
        }else{
            return -1;
        }
        return promotion;
    }

    /**
     * Converts both operands with their own TypeInfo converters to the promoted type and calls the
     * matching typed handle. A promotion of -1, or any converter returning null, ends with null.
     * Example: Integer 3 with Long 4 promotes to long, so handle(long, long) receives 3L and 4L.
     */
    protected Object handleWithPromotion(TypeInfo lhs, TypeInfo rhs, Object left, Object right, ExpressCalculateContext context) {
        int promotion = getPromotion(lhs, rhs);
        if (promotion==-1) {
            return null;
        }

        Object lvalue;
        Object rvalue;
        switch (promotion) {
            case TypeInfo.IntegerIndex:
                lvalue = lhs.toInt(left);
                rvalue = rhs.toInt(right);
                if (lvalue != null && rvalue!= null) {
                    return handle((int) lvalue, (int) rvalue, context);
                } else {
                    return null;
                }
            case TypeInfo.LongIndex:
                lvalue = lhs.toLong(left);
                rvalue = rhs.toLong(right);
                if (lvalue != null && rvalue!= null) {
                    return handle((long) lvalue, (long) rvalue, context);
                } else {
                    return null;
                }
            case TypeInfo.FloatIndex:
                lvalue = lhs.toFloat(left);
                rvalue = rhs.toFloat(right);
                if (lvalue != null && rvalue!= null) {
                    return handle((float) lvalue, (float) rvalue, context);
                } else {
                    return null;
                }
            case TypeInfo.DoubleIndex:
                lvalue = lhs.toDouble(left);
                rvalue = rhs.toDouble(right);
                if (lvalue != null && rvalue!= null) {
                    return handle((double) lvalue, (double) rvalue, context);
                } else {
                    return null;
                }
            case TypeInfo.BigIntegerIndex:
                lvalue = lhs.toBigInteger(left);
                rvalue = rhs.toBigInteger(right);
                if (lvalue != null && rvalue != null) {
                    return handle((BigInteger) lvalue, (BigInteger) rvalue, context);
                } else {
                    return null;
                }
            case TypeInfo.BigDecimalIndex:
                lvalue = lhs.toBigDecimal(left);
                rvalue = rhs.toBigDecimal(right);
                if (lvalue != null && rvalue != null) {
                    return handle((BigDecimal) lvalue, (BigDecimal) rvalue, context);
                } else {
                    return null;
                }
            default:
                return null;
        }
    }


    @Override
    protected Object handle(Object left, Object right, ExpressCalculateContext context) {
        // Values that Constants marks as illegal stop here, before any null test or conversion.
        if (Constants.isIllegal(left)
                || Constants.isIllegal(right)) {
            return null;
        }
        boolean lnull = isNull( left, context);
        boolean rnull = isNull( right, context);
        if (lnull && rnull) {
            return null;
        }
        // In strict mode one missing side is enough to give null. In lenient mode the calculation
        // goes on with only the present side.
        if (context.isStrict() && (lnull||rnull)) {
            return null;
        }
        // Filtering runs only on present sides. The illegal and null checks are then repeated
        // because filtering can turn a value into null. For example "abc" in a subtraction becomes
        // null, so in lenient mode "abc" - 3 goes on as if the left side were absent.
        left = lnull?null:filterValue(left,context);
        right = rnull?null:filterValue(right,context);
        if (Constants.isIllegal(left)
                || Constants.isIllegal(right)) {
            return null;
        }
        if (left == null && right == null) {
            return null;
        }
        if (context.isStrict() && (left == null || right == null)) {
            return null;
        }

        // The string flags mark a side that is still a String after filtering. With the base
        // filter that only happens through AddOperation's override.
        TypeInfo lhs = null;
        TypeInfo rhs = null;
        boolean string = false;
        boolean rstring = false;

        // type index 11 is String
        if (left != null) {
            lhs = TypeInfo.getTypeInfo(left.getClass());
            if (lhs == null) {
                return null;
            }
            // A value that is neither numeric nor a String ends the calculation with null.
            if (!lhs.isNumber()) {
                if(lhs.getTypeIndex()!=TypeInfo.StringIndex){
                    return null;
                }
                string = true;
            }
        }
        if (right != null) {
            rhs = TypeInfo.getTypeInfo(right.getClass());
            if (rhs == null) {
                return null;
            }
            if (!rhs.isNumber()) {
                if(rhs.getTypeIndex()!=TypeInfo.StringIndex){
                    return null;
                }
                rstring = true;
            }
            // When only one side is present, the absent side takes the present side's TypeInfo and
            // its getDefault value, so both operands share one type.
            if (lhs == null) {
                lhs = rhs;
                left = lhs.getDefault();
            }
        } else {
            rhs = lhs;
            right = rhs.getDefault();
        }
        // With no string side the numeric path runs. Otherwise both sides are joined by toString,
        // with a null side as empty text, so "a" and Integer 1 give "a1".
        if (!string && !rstring) {
            return handleWithPromotion(lhs, rhs, left, right, context);
        } else {
            return (left == null ? "" : left.toString())
                    + (right == null ? "" : right.toString());
        }
    }
    /**
     * Each overload receives operands already converted to the promoted type. Returning null
     * signals an undefined result, as DivOperation does for a zero divisor.
     */
    protected abstract Object handle(int lhs,int rhs,ExpressCalculateContext ctx);
    protected abstract Object handle(long lhs,long rhs,ExpressCalculateContext ctx);
    protected abstract Object handle(double lhs,double rhs,ExpressCalculateContext ctx);
    protected abstract Object handle(float lhs,float rhs,ExpressCalculateContext ctx);
    protected abstract Object handle(BigInteger lhs,BigInteger rhs,ExpressCalculateContext ctx);
    protected abstract Object handle(BigDecimal lhs,BigDecimal rhs,ExpressCalculateContext ctx);

}
