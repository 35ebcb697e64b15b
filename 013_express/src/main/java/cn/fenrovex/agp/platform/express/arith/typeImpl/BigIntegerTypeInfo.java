/*
 * Describes BigInteger: it has no primitive counterpart, its default is BigInteger.ZERO, and it
 * reports itself as a non-float number. Conversions to BigDecimal are exact, while conversions to
 * primitive types keep only the low-order bits.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.LongValue;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BigIntegerTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return BigInteger.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return null;
    }

    @Override
    public int getTypeIndex() {
        return BigIntegerIndex;
    }

    @Override
    public Object getDefault() {
        return BigInteger.ZERO;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isFloat() {
        return false;
    }

    @Override
    public Object toBoolean(Object value) {
        // intValue keeps the low 32 bits, so 2^32 gives 0 and therefore false.
        return ((BigInteger) value).intValue() != 0;
    }

    @Override
    public Object toBigDecimal(Object value) {
        // The result is exact, with scale 0.
        return new BigDecimal((BigInteger) value);
    }

    @Override
    public Object toBigInteger(Object value) {
        return ((BigInteger) value);
    }

    @Override
    public Object toDouble(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    public Object toFloat(Object value) {
        return ((Number) value).floatValue();
    }

    @Override
    public Object toLong(Object value) {
        // Keeps the low 64 bits, so values beyond the long range wrap.
        return ((Number) value).longValue();
    }

    @Override
    public Object toInt(Object value) {
        return ((Number) value).intValue();
    }

    @Override
    public Expression toExpression(Object value) {
        // Becomes a LongValue, the same expression form used for Integer and Long.
        return new LongValue(((Number) value).longValue());
    }
}
