/*
 * Represents an integer literal stored only as text. Each numeric getter parses that text on every
 * call, so any parse failure shows up when a value is read, not when it is set. getUnderlingValue
 * gives calculation a Long when the text fits and a BigInteger otherwise.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.math.BigInteger;

/**
 * An integer literal. The text is kept as written, so values beyond long stay exact.
 */
public class LongValue extends ASTNodeAccessImpl implements Expression, ValueNodeExpress {
    private String stringValue;

    /**
     * A leading '+' is dropped.
     */
    public LongValue(String value) {
        String val = value;
        // An empty string fails at charAt(0); "+42" is stored as "42".
        if (val.charAt(0) == '+') {
            val = val.substring(1);
        }
        this.stringValue = val;
    }

    public LongValue(long value) {
        stringValue = String.valueOf(value);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public long getValue() {
        // Throws NumberFormatException for text outside long range, such as 9223372036854775808,
        // one above Long.MAX_VALUE.
        return Long.parseLong(stringValue);
    }

    public BigInteger getBigIntegerValue() {
        return new BigInteger(stringValue);
    }

    public void setValue(long d) {
        stringValue = String.valueOf(d);
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Stores the text as given, with no '+' stripping, unlike the string constructor.
     */
    public void setStringValue(String string) {
        stringValue = string;
    }

    @Override
    public String toString() {
        return getStringValue();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(stringValue);
    }

    /**
     * A Long, or a BigInteger when the literal does not fit in a long.
     */
    @Override
    public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
        // For 9223372036854775808 Long.valueOf fails and the BigInteger path returns the exact
        // value; text that is no integer at all fails again there and the exception reaches the
        // caller.
        try {
            return Long.valueOf(stringValue);
        } catch (NumberFormatException e) {
            return getBigIntegerValue();
        }
    }

    /**
     * Stores the number's text; null is ignored since a literal cannot be empty.
     */
    @Override
    public void setUnderlingValue(Object value) {
        if (value != null) {
            // Nothing is parsed here; a Long or BigInteger stores its digits.
            stringValue = value.toString();
        }
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
