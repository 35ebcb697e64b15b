/*
 * Describes Long: its primitive is long, it reports itself as a non-float number, and its default
 * comes from Constants. Big-number conversions are exact. Narrowing to int keeps only the low 32
 * bits, and double may round.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.LongValue;

import java.math.BigDecimal;
import java.math.BigInteger;

public class LongTypeInfo extends TypeInfo {
    @Override
    public Class<?> getType() {
        return Long.class;
    }

    @Override
    public Class<?> getPrimeType() {
        return long.class;
    }

    @Override
    public int getTypeIndex() {
        return LongIndex;
    }

    @Override
    public Object getDefault() {
        return Constants.ZERO_LONG;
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
        // Tests the low 32 bits only, so 4294967296L (2^32) gives 0 and therefore false.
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
        // Rounds above 2^53, so 9007199254740993 becomes 9007199254740992.0.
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
        // Keeps the low 32 bits, so 2^32 + 5 becomes 5.
        return ((Number) value).intValue();
    }

    @Override
    public Expression toExpression(Object value) {
        // Stored as a LongValue without conversion loss.
        return new LongValue(((Number) value).longValue());
    }
}
