/*
 * Describes java.lang.String values for the expression arithmetic. Each conversion casts the value
 * to String and parses it with NumHelper, in base 10 where a radix applies. A parser result
 * flagged by Constants.isIllegal becomes null, so callers get null rather than an exception for
 * text that does not parse. compare orders two strings as numbers when both parse as doubles and
 * otherwise as text ignoring case, and toExpression maps blank text to a NullValue node.
 */
package cn.fenrovex.agp.platform.express.arith.typeImpl;

import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.NumHelper;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.NullValue;
import cn.fenrovex.agp.platform.express.expression.StringValue;

import java.math.BigDecimal;

public class StringTypeInfo extends TypeInfo {

    @Override
    public Class<?> getType() {
        return String.class;
    }

    @Override
    public Class<?> getPrimeType() {
        // String has no primitive counterpart, so null is returned here.
        return null;
    }

    @Override
    public int getTypeIndex() {
        return StringIndex;
    }

    @Override
    public Object getDefault() {
        // Strings have no default value, so the default is null.
        return null;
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
        Object val = NumHelper.parseBoolean((String) value);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Object toBigDecimal(Object value) {
        try {
            // Any exception from the constructor, such as NumberFormatException for "12a" or one
            // raised for a null value, yields null, which matches the null-on-failure rule of the
            // other conversions.
            return new BigDecimal((String) value);
        } catch (java.lang.Exception e) {
            return null;
        }
    }

    @Override
    public Object toBigInteger(Object value) {
        Object val = NumHelper.parseBigInteger((String) value, 10);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Object toDouble(Object value) {
        Object val = NumHelper.parseDouble((String) value);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Object toFloat(Object value) {
        Object val = NumHelper.parseFloat((String) value);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Object toLong(Object value) {
        Object val = NumHelper.parseLong((String) value, 10);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Object toInt(Object value) {
        Object val = NumHelper.parseInt((String) value, 10);
        return Constants.isIllegal(val) ? null : val;
    }

    @Override
    public Expression toExpression(Object value) {
        // Empty or blank text becomes a NullValue node instead of a StringValue, so "   " behaves
        // like a null in expressions.
        if (StringUtils.isEmptyOrBlank((String) value))
            return new NullValue();
        return new StringValue((String) value);
    }

    @Override
    public int compare(Object first, Object second) {
        String s1 = (String) first;
        String s2 = (String) second;
        // Two blank strings compare equal even when their whitespace differs.
        if (StringUtils.isEmptyOrBlank(s1) && StringUtils.isEmptyOrBlank(s2)) return 0;
        if (s1.equals(s2)) return 0;
        Object num1 = NumHelper.parseDouble(s1);
        Object num2 = NumHelper.parseDouble(s2);
        // Example: "10" and "9" both parse, so Double.compare gives a positive result, whereas a
        // text comparison would put "10" first; "abc" and "ABD" do not parse, so
        // compareToIgnoreCase decides and the result is negative.
        if (Constants.isIllegal(num1) || Constants.isIllegal(num2))
            return s1.compareToIgnoreCase(s2);
        else
            return Double.compare((Double) num1, (Double) num2);
    }
}
