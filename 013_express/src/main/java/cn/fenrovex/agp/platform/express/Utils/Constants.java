/*
 * Holds shared constants: comparison result codes, boxed zero, one and special values for each
 * numeric wrapper and the big-number types, the digit counts of the largest int and long, and the
 * wrapper Class objects. It also holds a single sentinel object, Illegal, which isIllegal tests by
 * reference. The class cannot be instantiated.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

public final class Constants {
    /**
     * 两个比较值的大小
     */

    public static final int CompareGreat = 1;
    /**
     * CompareIllegal is -2, outside the -1..1 range of the other three codes, so it can never be
     * mistaken for a real ordering result.
     */
    public static final int CompareLess = -1;
    public static final int CompareEquals = 0;
    public static final int CompareIllegal = -2;
    /**
     * The private constructor stops instantiation; every member is static.
     */
    private Constants() {
    }

    public static final Character ZERO_CHARACTER = Character.valueOf('\0');
    public static final Byte ZERO_BYTE = Byte.valueOf((byte) 0);
    public static final Byte ONE_BYTE = Byte.valueOf((byte) 1);
    public static final Short ZERO_SHORT = Short.valueOf((short) 0);
    public static final Short ONE_SHORT = Short.valueOf((short) 1);
    public static final Integer ZERO_INT = Integer.valueOf(0);
    public static final Integer ONE_INT = Integer.valueOf(1);
    public static final Long ZERO_LONG = Long.valueOf(0L);
    public static final Long ONE_LONG = Long.valueOf(1L);

    public static final Float ZERO_FLOAT = Float.valueOf(0.0f);
    public static final Float ONE_FLOAT = Float.valueOf(1.0f);
    public static final Float NAN_FLOAT = Float.valueOf(Float.NaN);
    public static final Float POSITIVEINFINITY_FLOAT = Float.valueOf(Float.POSITIVE_INFINITY);//正无穷大
    public static final Float NEGATIVEINFINITY_FLOAT = Float.valueOf(Float.NEGATIVE_INFINITY);//负无穷大
    /**
     * Float.equals compares bit patterns, so POSITIVEZERO_FLOAT equals ZERO_FLOAT but not
     * NEGATIVEZERO_FLOAT, even though +0.0f == -0.0f as primitives.
     */
    public static final Float POSITIVEZERO_FLOAT = Float.valueOf(+0.0f);
    public static final Float NEGATIVEZERO_FLOAT = Float.valueOf(-0.0f);

    public static final Double ZERO_DOUBLE = Double.valueOf(0.0);
    public static final Double ONE_DOUBLE = Double.valueOf(1.0);
    public static final Double NAN_DOUBLE = Double.valueOf(Double.NaN);
    public static final Double POSITIVEINFINITY_DOUBLE = Double.valueOf(Double.POSITIVE_INFINITY);//正无穷大
    public static final Double NEGATIVEINFINITY_DOUBLE = Double.valueOf(Double.NEGATIVE_INFINITY);//负无穷大
    /**
     * As with the Float zeros, Double.equals tells 0.0 and -0.0 apart, so this equals ZERO_DOUBLE
     * but not NEGATIVEZERO_DOUBLE.
     */
    public static final Double POSITIVEZERO_DOUBLE = Double.valueOf(0.0);
    public static final Double NEGATIVEZERO_DOUBLE = Double.valueOf(-0.0);

    public static final BigInteger ZERO_BIGINTEGER = BigInteger.valueOf(0);
    public static final BigInteger ONE_BIGINTEGER = BigInteger.valueOf(1);
    public static final BigDecimal ZERO_BIGDECIMAL = BigDecimal.valueOf(0);
    public static final BigDecimal ONE_BIGDECIMAL = BigDecimal.valueOf(1);
    /**
     * These hold the long range as BigIntegers, from -9223372036854775808 to 9223372036854775807.
     */
    public static final BigInteger MAX_LONG_BIGINT = BigInteger.valueOf(Long.MAX_VALUE);
    public static final BigInteger MIN_LONG_BIGINT = BigInteger.valueOf(Long.MIN_VALUE);
    /**
     * The decimal digit count of the maximum: 2147483647 has 10 digits and 9223372036854775807 has
     * 19. A sign is not counted.
     */
    public static final int MaxIntLength=Integer.toString(Integer.MAX_VALUE).length();
    public static final int MaxLongLength=Long.toString(Long.MAX_VALUE).length();
    public static final Class<?> BooleanClass = Boolean.class;
    public static final Class<?> ByteClass = Byte.class;
    public static final Class<?> ShortClass = Short.class;
    public static final Class<?> IntegerClass = Integer.class;
    public static final Class<?> LongClass = Long.class;
    public static final Class<?> FloatClass = Float.class;
    public static final Class<?> DoubleClass = Double.class;
    public static final Class<?> BigIntegerClass = BigInteger.class;
    public static final Class<?> BigDecimalClass = BigDecimal.class;

    /**
     * The test is by reference, so only the single Illegal instance matches. Any other object,
     * null included, gives false.
     */
    public static boolean isIllegal(final Object val) {
        return val == Illegal;
    }

    public static Object getIllegal() {
        return Illegal;
    }

    public static final IllegalObject Illegal = new IllegalObject();
    /**
     * equals is true only for the Illegal instance itself. clone hands back that same instance
     * rather than copying it, so cloning never makes a second sentinel.
     */
    public static final class IllegalObject implements Serializable{
        public final boolean equals(Object obj){
            return obj == Illegal;
        }
        protected final Object clone() throws CloneNotSupportedException {
            return Illegal;
        }
    }
}
