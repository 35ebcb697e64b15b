/*
 * Holds a decimal literal twice: as a double for calculation and as the text to print. The
 * constructors and every setter update both fields together, so the printed text and the number
 * always come from the same input.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * A decimal literal; the text is kept as written and printed back unchanged.
 */
public class DoubleValue extends ASTNodeAccessImpl implements Expression, ValueNodeExpress {
    private double value;
    private String stringValue;

    /**
     * A leading '+' is dropped.
     */
    public DoubleValue(String value) {
        // An empty string fails at charAt(0). For "+1.50" the stored text is "1.50" and the value
        // is 1.5, so trailing zeros survive printing.
        String val = value;
        if (val.charAt(0) == '+') {
            val = val.substring(1);
        }
        this.value = Double.parseDouble(val);
        this.stringValue = val;
    }

    public DoubleValue(double value) {
        this.value = value;
        // String.valueOf gives Java's own text, e.g. 2.0 for 2.
        this.stringValue = String.valueOf(value);
    }

    /**
     * Uses the float's own shortest text, so 1.1f prints as 1.1 rather than its widened double.
     */
    public DoubleValue(float value) {
        this(Float.toString(value));
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double d) {
        value = d;
        // The written text is replaced, so after setValue(1.5) a literal first written as 1.50
        // prints as 1.5.
        stringValue = String.valueOf(value);
    }

    @Override
    public String toString() {
        return stringValue;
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
        return 2;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(stringValue);
    }

    @Override
    public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
        return value;
    }

    /**
     * Takes any Number or numeric text; null is ignored.
     */
    @Override
    public void setUnderlingValue(Object value) {
        if (value instanceof Number) {
            // Each Number goes through doubleValue, so a long above 2^53 can lose its low digits.
            setValue(((Number) value).doubleValue());
        } else if (value != null) {
            // Other objects are parsed as trimmed text; a NumberFormatException from parseDouble
            // reaches the caller and leaves both fields unchanged.
            setValue(Double.parseDouble(value.toString().trim()));
        }
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
