/*
 * Keeps a static chained hash table that maps a Class to the TypeInfo describing it. Subclasses
 * report the class they handle and convert values of that class into other numeric forms. register
 * adds a descriptor to the front of its bucket, and both lookups walk that bucket comparing
 * classes with ==. Conversions return Object so that a descriptor can return null when a
 * conversion does not apply.
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.HashHelpers;
import cn.fenrovex.agp.platform.express.expression.Expression;

public abstract class TypeInfo {
    /**
     * Number of buckets. Both register and the lookups take the class hash modulo this value, so
     * all three must keep using the same formula.
     */
    protected static final int nodeLength = HashHelpers.getPrime(1024);
    private static final TypeInfo[] typeInfos = new TypeInfo[nodeLength];
    /**
     * Next descriptor in the same bucket; only register sets it.
     */
    private TypeInfo next;

    public static final void register(final TypeInfo info) {
        // A later registration for the same Class goes in front of the earlier one, so lookups
        // find the later one first.
        int index = info.getType().hashCode() % nodeLength;
        info.next = typeInfos[index];
        typeInfos[index] = info;
    }

    public static final int getTypeIndex(final Class<?> classInfo) {
        // Returns that descriptor's type index code, or -1 when no descriptor matches.
        TypeInfo p = typeInfos[classInfo.hashCode() % nodeLength];
        while (p != null) {
            if (p.getType() == classInfo)
                return p.getTypeIndex();
            p = p.next;
        }
        return -1;
    }

    public static final TypeInfo getTypeInfo(final Class<?> key) {
        // Matches by Class identity, not assignability, and returns null when nothing matches.
        TypeInfo p = typeInfos[key.hashCode() % nodeLength];
        while (p != null) {
            if (p.getType() == key)
                return p;
            p = p.next;
        }
        return null;
    }

    public abstract Class<?> getType();

    /**
     * Primitive counterpart of getType; the big-number descriptors return null.
     */
    public abstract Class<?> getPrimeType();

    public abstract int getTypeIndex();

    public abstract Object getDefault();

    public abstract boolean isNumber();

    public abstract boolean isFloat();

    /**
     * In each converter, value must be an instance of getType. A null return means the conversion
     * does not apply, as in BooleanTypeInfo.
     */
    public abstract Object toBoolean(Object value);

    public abstract Object toBigDecimal(Object value);

    public abstract Object toBigInteger(Object value);

    public abstract Object toDouble(Object value);

    public abstract Object toFloat(Object value);

    public abstract Object toLong(Object value);

    public abstract Object toInt(Object value);

    public abstract Expression toExpression(Object value);

    /**
     * The base version ignores format and uses toString.
     */
    public String toString(Object value, String format) {
        if (value == null)
            return null;
        return value.toString();
    }

    public boolean isCompare() {
        return true;
    }

    public int compare(Object first, Object second) {
        // Passes through whatever compareTo returns, which is not limited to -1, 0 or 1.
        // CompareIllegal is returned only when isCompare is false.
        if (this.isCompare())
            return ((Comparable) first).compareTo(second);
        return Constants.CompareIllegal;
    }

    // 数据类型的定义
    public static final int BooleanIndex        = 1;
    public static final int CharacterIndex      = 2;
    public static final int ByteIndex           = 3;
    public static final int ShortIndex          = 4;
    public static final int IntegerIndex        = 5;
    public static final int LongIndex           = 6;
    public static final int FloatIndex          = 7;
    public static final int DoubleIndex         = 8;
    public static final int BigIntegerIndex     = 9;
    public static final int BigDecimalIndex     = 10;
    public static final int StringIndex         = 11;
    public static final int DateIndex           = 12;
    public static final int TimeIndex           = 13;
    public static final int TimestampIndex      = 14;
    public static final int NullIndex           = 21;
    public static final int IllegalIndex        = 22;
    public static final int UndefineIndex       = 23;
}
