/*
 * Describes Float: its primitive is float, it reports itself as a floating number, and its default
 * comes from Constants. Decimal and double conversions first widen the value to double, which
 * shows the float's binary error, and integral targets truncate.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;

import java.math.BigDecimal;
import java.math.BigInteger;

public class FloatTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return Float.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return float.class;
    }

    @Override
    public int getTypeIndex() {
        return FloatIndex;
    }

    @Override
    public Object getDefault() {
        return Constants.ZERO_FLOAT;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isFloat() {
        return true;
    }

    @Override
    public Object toBoolean(Object value) {
        // Truncates before testing, so 0.5f gives false.
        return ((Number) value).intValue() != 0;
    }

    @Override
    public Object toBigDecimal(Object value) {
        // Widens to double first, so 0.1f becomes 0.10000000149011612 instead of 0.1.
        return BigDecimal.valueOf(((Number) value).doubleValue());
    }

    @Override
    public Object toBigInteger(Object value) {
        // Truncates through longValue, so 2.9f becomes 2.
        return BigInteger.valueOf(((Number) value).longValue());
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
        return ((Number) value).longValue();
    }

    @Override
    public Object toInt(Object value) {
        return ((Number) value).intValue();
    }

    @Override
    public Expression toExpression(Object value) {
        // Widened to double and stored as a DoubleValue.
        return new DoubleValue(((Number) value).doubleValue());
    }
}
