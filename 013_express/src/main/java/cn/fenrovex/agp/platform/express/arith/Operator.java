/*
 * Acts as the static entry point for expression arithmetic. Its static initializer fills the
 * TypeInfo registry with descriptors for eight types: Boolean, Integer, Long, Float, Double,
 * String, BigInteger and BigDecimal. The helpers then pass values either to a shared operation
 * singleton's handle or to the TypeInfo found for the value's runtime class. Conversion helpers
 * return null when the value is null or its class has no descriptor, so callers must read null as
 * "cannot convert". The registry is filled when Operator is initialized, and using any subclass
 * initializes Operator first. A direct TypeInfo lookup made before that sees an empty table.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.typeImpl.BigDecimalTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.BigIntegerTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.BooleanTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.DoubleTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.FloatTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.IntegerTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.LongTypeInfo;
import cn.fenrovex.agp.platform.express.arith.typeImpl.StringTypeInfo;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

public abstract class Operator {

    /**
     * Operation codes read by arithmeticOperate. Codes 6 to 11 all go through one CompareOperation
     * call and differ only in how its int result is read.
     */
    public static final int Operator_Add = 1;
    public static final int Operator_Subtract = 2;
    public static final int Operator_Multiply = 3;
    public static final int Operator_Divide = 4;
    public static final int Operator_Mod = 5;
    // 等于、不等于
    public static final int Operator_Equals = 6;
    public static final int Operator_NotEquals = 7;

    // 大于、大于等于、小于、小于等于
    public static final int Operator_Great = 8;
    public static final int Operator_GreatOrEquals = 9;
    public static final int Operator_Less = 10;
    public static final int Operator_LessOrEquals = 11;

    /**
     * 字符串连接
     */
    public static final int Operator_Concat = 12;

    static {
        // Runs once, when the class is initialized. Each register call adds its descriptor to the
        // front of a hash bucket, which makes these classes findable through getTypeInfo.
        TypeInfo.register(new BooleanTypeInfo());
        TypeInfo.register(new IntegerTypeInfo());
        TypeInfo.register(new LongTypeInfo());
        TypeInfo.register(new FloatTypeInfo());
        TypeInfo.register(new DoubleTypeInfo());
        TypeInfo.register(new StringTypeInfo());
        TypeInfo.register(new BigIntegerTypeInfo());
        TypeInfo.register(new BigDecimalTypeInfo());
    }

    /**
     * Treats null, the illegal sentinel (matched by reference) and blank strings as null; context
     * is not read. For example "  " gives true, while "0" and the number 0 give false.
     */
    public static boolean isNull(Object value, final ExpressCalculateContext context) {
        if (value == null || value == Constants.getIllegal())
            return true;
        if (value instanceof String) {
            return isBlank((String) value);
        }
        return false;
    }

    // 根据类型获取类型信息
    public static final TypeInfo getTypeInfo(final Class<?> cls) {
        // Matches the exact Class, so primitive classes such as int.class and subclasses of
        // registered types return null.
        return TypeInfo.getTypeInfo(cls);
    }

    // 判断一个字符串是否为空字符串
    public static final boolean isBlank(String value) {
        // The sentinel check is by reference, like in isNull. Any other string is blank only if
        // every char is whitespace, so "\t \n" gives true and " a " gives false.
        if (value == null || value.isEmpty() || value == Constants.getIllegal())
            return true;
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (!Character.isWhitespace(c))
                return false;
        }
        return true;
    }

    public static boolean isTrue(Object value, final ExpressCalculateContext context) {
        // A null result from IsTrueOperation maps to false; any other result is cast to boolean.
        Object val = IsTrueOperation.instance.handle(value, context);
        if (val == null)
            return false;
        return (boolean) val;
    }

    public static boolean isNotTrue(Object value, final ExpressCalculateContext context) {
        // A null result also gives false here, so when truthiness is unknown both isTrue and
        // isNotTrue return false.
        Object val = IsTrueOperation.instance.handle(value, context);
        if (val == null)
            return false;
        return !(boolean) val;
    }

    //判断是否等于
    public static boolean isEquals(Object first, Object second, final ExpressCalculateContext context) {
        // CompareOperation returns an int code, or null when the pair cannot be compared, which
        // counts as not equal.
        Object ret = CompareOperation.instance.handle(first, second, context);
        if (ret == null)
            return false;
        return ((int) ret) == 0;
    }

    public static boolean isNotEquals(Object first, Object second, final ExpressCalculateContext context) {
        Object ret = CompareOperation.instance.handle(first, second, context);
        if (ret == null)
            return false;
        // Only a result of exactly 1 or -1 counts as unequal; any other nonzero code gives false.
        int val = (int) ret;
        return val == 1 || val == -1;
    }

    public static Object toBoolean(Object first) {
        if (first == null)
            return null;
        // Conversions pick the descriptor from the value's runtime class; an unregistered class
        // gives null rather than an exception.
        TypeInfo info = TypeInfo.getTypeInfo(first.getClass());
        if (info == null)
            return null;
        return info.toBoolean(first);
    }

    public static String toString(Object first, String format) {
        if (first == null)
            return null;
        TypeInfo info = TypeInfo.getTypeInfo(first.getClass());
        // Unlike the other conversions, an unregistered class falls back to Object.toString
        // instead of null, and in that case the format is ignored.
        if (info == null)
            return first.toString();
        return info.toString(first, format);
    }

    public static Object toInteger(Object first) {
        if (first == null)
            return null;
        TypeInfo info = TypeInfo.getTypeInfo(first.getClass());
        if (info == null)
            return null;
        return info.toInt(first);
    }

    public static Object toLong(Object first) {
        if (first == null)
            return null;
        TypeInfo info = TypeInfo.getTypeInfo(first.getClass());
        if (info == null)
            return null;
        return info.toLong(first);
    }

    public static Object toDouble(Object first) {
        // Uses isNull instead of a plain null check, so blank strings give null before any lookup.
        // The null context is fine because isNull does not read it.
        if (isNull(first, null))
            return null;
        TypeInfo info = TypeInfo.getTypeInfo(first.getClass());
        if (info == null)
            return null;
        return info.toDouble(first);
    }

    // 负号
    public static Object negative(Object value, final ExpressCalculateContext context) {
        return NegativeOperation.instance.handle(value, context);
    }

    // 非号
    public static Object invert(Object value, final ExpressCalculateContext context) {
        return InvertOperation.instance.handle(value, context);
    }

    // 双目运算
    public static Object arithmeticOperate(final ExpressCalculateContext context, int opType, boolean reverse, Object first, Object second) {
        // Order matters: first is the left operand, so for subtraction the result is first minus
        // second. reverse only affects the comparison codes, and an unknown opType returns null.
        switch (opType) {
            case Operator_Add: { // 加
                return AddOperation.instance.handle(first, second, context);
            }
            case Operator_Subtract: { // 减
                return SubOperation.instance.handle(first, second, context);
            }
            case Operator_Multiply: { // 乘
                return MulOperation.instance.handle(first, second, context);
            }
            case Operator_Divide: { // 除
                return DivOperation.instance.handle(first, second, context);
            }
            case Operator_Mod: { // 模
                return ModOperation.instance.handle(first, second, context);
            }
            case Operator_Equals:
            case Operator_NotEquals:
                // 大于、大于等于、小于、小于等于
            case Operator_Great:
            case Operator_GreatOrEquals:
            case Operator_Less:
            case Operator_LessOrEquals: {
                // A null comparison result returns false before reverse is applied, so an
                // incomparable pair gives false even when reverse is set.
                Object ret = CompareOperation.instance.handle(first, second, context);
                if (ret == null) {
                    return false;
                } else {
                    int cmp = (int) ret;
                    boolean result = false;
                    switch (opType) {
                        case Operator_Equals:
                            result = cmp == 0;
                            break;
                        case Operator_NotEquals:
                            // cmp values other than 0, 1 or -1 make every case below false,
                            // including NotEquals.
                            result = (cmp == 1) || (cmp == -1);
                            break;
                        case Operator_Great:
                            result = (cmp == 1);
                            break;
                        case Operator_GreatOrEquals:
                            // Example: cmp 0 or 1 gives true for GreatOrEquals, and cmp -1 gives
                            // false.
                            result = (cmp == 0) || (cmp == 1);
                            break;
                        case Operator_Less:
                            result = (cmp == -1);
                            break;
                        case Operator_LessOrEquals:
                            result = (cmp == 0) || (cmp == -1);
                            break;
                        default:
                            return false;
                    }
                    // reverse negates the chosen test; for example Great with cmp 1 and reverse
                    // set returns false.
                    if (reverse) {
                        result = !result;
                    }
                    return result;
                }
            }
            case Operator_Concat: { // 连接
                // If either operand is null the result is null; otherwise the two toString values
                // are joined, so 1 and "a" give "1a".
                if (first != null && second != null) {
                    return ((first == null) ? "" : first.toString()) + ((second == null) ? "" : second.toString());
                } else {
                    return null;
                }
            }
            default:
                return null;
        }
    }
}
