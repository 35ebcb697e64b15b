/*
 * Describes Boolean: it reports itself as not a number, and all six numeric conversions return
 * null. toBoolean returns the value unchanged. compare is overridden to test equality only, with
 * no ordering.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.Expression;

public final class BooleanTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return Boolean.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return boolean.class;
    }

    @Override
    public int getTypeIndex() {
        return BooleanIndex;
    }

    @Override
    public Object getDefault() {
        return Boolean.FALSE;
    }

    @Override
    public boolean isNumber() {
        return false;
    }

    @Override
    public boolean isFloat() {
        return false;
    }

    @Override
    public Object toBoolean(Object value) {
        // Returns the same Boolean object without converting it.
        return value;
    }

    @Override
    public Object toBigDecimal(Object value) {
        return null;
    }

    @Override
    public Object toBigInteger(Object value) {
        return null;
    }

    @Override
    public Object toDouble(Object value) {
        return null;
    }

    @Override
    public Object toFloat(Object value) {
        return null;
    }

    @Override
    public Object toLong(Object value) {
        return null;
    }

    @Override
    public Object toInt(Object value) {
        return null;
    }

    @Override
    public Expression toExpression(Object value) {
        // Unboxing cast: value must be a non-null Boolean.
        return new BooleanValue((boolean) value);
    }

    @Override
    public int compare(Object first, Object second) {
        // Returns 0 when the values are equal and -2 otherwise, never 1 or -1. first must not be
        // null.
        return first.equals(second) ? 0 : -2;
    }
}
