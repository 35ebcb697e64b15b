/*
 * Describes BigDecimal: it has no primitive counterpart, its default is BigDecimal.ZERO, and it
 * reports itself as a number. Most conversions narrow through Number methods, so fractions and
 * large magnitudes may be lost.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;

import java.math.BigDecimal;

public class BigDecimalTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return BigDecimal.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return null;
    }

    @Override
    public int getTypeIndex() {
        return BigDecimalIndex;
    }

    @Override
    public Object getDefault() {
        return BigDecimal.ZERO;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isFloat() {
        // Returns false, so any code that branches on isFloat handles BigDecimal separately from
        // Float and Double.
        return false;
    }

    @Override
    public Object toBoolean(Object value) {
        // Truncates to int before testing, so 0.5 gives false.
        return ((Number) value).intValue() != 0;
    }

    @Override
    public Object toBigDecimal(Object value) {
        return ((BigDecimal) value);
    }

    @Override
    public Object toBigInteger(Object value) {
        // Drops the fraction, so 2.9 becomes 2.
        return ((BigDecimal) value).toBigInteger();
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
        // Goes through double, so digits beyond double precision are lost in the expression value.
        return new DoubleValue(((Number) value).doubleValue());
    }
}
