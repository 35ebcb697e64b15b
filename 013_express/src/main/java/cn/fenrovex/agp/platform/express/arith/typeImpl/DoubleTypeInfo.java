/*
 * Describes Double: its primitive is double, it reports itself as a floating number, and its
 * default comes from Constants. Conversions go through Number, so integral targets truncate toward
 * zero, and BigDecimal is built from the decimal string form.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DoubleTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return Double.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return double.class;
    }

    @Override
    public int getTypeIndex() {
        return DoubleIndex;
    }

    @Override
    public Object getDefault() {
        return Constants.ZERO_DOUBLE;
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
        // Truncates before testing, so 0.7 gives false. NaN also gives false, because NaN converts
        // to int 0.
        return ((Number) value).intValue() != 0;
    }

    @Override
    public Object toBigDecimal(Object value) {
        // BigDecimal.valueOf uses Double.toString, so 0.1 becomes 0.1 rather than its full binary
        // expansion.
        return BigDecimal.valueOf(((Number) value).doubleValue());
    }

    @Override
    public Object toBigInteger(Object value) {
        // Truncates through longValue, so 3.9 becomes 3. Magnitudes beyond the long range are
        // clamped to Long.MIN_VALUE or Long.MAX_VALUE.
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
        // Becomes a DoubleValue, the same form used for Float and BigDecimal.
        return new DoubleValue(((Number) value).doubleValue());
    }
}
