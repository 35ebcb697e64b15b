/*
 * Describes Integer: its primitive is int, it reports itself as a non-float number, and its
 * default comes from Constants. Conversions to long and to the big types are exact. float may
 * round, and expressions use the long form.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.LongValue;

import java.math.BigDecimal;
import java.math.BigInteger;

public class IntegerTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return Integer.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return int.class;
    }

    @Override
    public int getTypeIndex() {
        return IntegerIndex;
    }

    @Override
    public Object getDefault() {
        return Constants.ZERO_INT;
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
        // Any nonzero value is true, including -3.
        return ((Number) value).intValue() != 0;
    }

    @Override
    public Object toBigDecimal(Object value) {
        // Exact, with scale 0.
        return BigDecimal.valueOf(((Number) value).longValue());
    }

    @Override
    public Object toBigInteger(Object value) {
        return BigInteger.valueOf(((Number) value).longValue());
    }

    @Override
    public Object toDouble(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    public Object toFloat(Object value) {
        // Rounds for magnitudes above 2^24, so 16777217 becomes 16777216.0f.
        return ((Number) value).floatValue();
    }

    @Override
    public Object toLong(Object value) {
        return ((Number) value).longValue();
    }

    @Override
    public Object toInt(Object value) {
        return ((Number) value).intValue();
    }

    @Override
    public Expression toExpression(Object value) {
        // Widened to long, so Integer and Long share the LongValue form.
        return new LongValue(((Number) value).longValue());
    }
}
