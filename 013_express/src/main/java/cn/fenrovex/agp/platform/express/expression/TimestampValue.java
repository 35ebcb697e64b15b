/*
 * Holds a timestamp literal as a java.sql.Timestamp and writes it back in the {ts '...'} escape
 * form. Text is parsed with Timestamp.valueOf after DateValue.unquote, both in the constructor and
 * in setUnderlingValue. setUnderlingValue also takes any java.util.Date, and null.
 * getUnderlingValue hands the stored Timestamp to calculation, and format writes the same text as
 * toString.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.sql.Timestamp;

/**
 * A timestamp literal, written in JDBC escape form {ts 'yyyy-mm-dd hh:mm:ss.f'}.
 */
public class TimestampValue extends ASTNodeAccessImpl implements Expression, ValueNodeExpress {
    private Timestamp value;

    /**
     * Takes the literal text, with or without its enclosing quotes.
     */
    public TimestampValue(String value) {
        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
        // IllegalArgumentException for other text, such as a date with no time part.
        this.value = Timestamp.valueOf(DateValue.unquote(value));
    }

    public Timestamp getValue() {
        return value;
    }

    public void setValue(Timestamp d) {
        value = d;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Timestamp.toString always prints at least one fraction digit, so a value with no
        // fraction comes out with ".0" before the closing quote.
        return "{ts '" + value + "'}";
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
        return 8;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(toString());
    }

    @Override
    public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
        // Returns the stored Timestamp object, not its text.
        return value;
    }

    /**
     * Takes a java.util.Date (any subclass) or the literal text; null clears the value.
     */
    @Override
    public void setUnderlingValue(Object value) {
        if (value == null) {
            this.value = null;
        } else if (value instanceof java.util.Date) {
            // getTime gives whole milliseconds, so when the source is itself a Timestamp, any
            // nanoseconds below one millisecond are dropped.
            this.value = new Timestamp(((java.util.Date) value).getTime());
        } else {
            // Other objects are read through their text, which must fit the Timestamp.valueOf form
            // after unquoting.
            this.value = Timestamp.valueOf(DateValue.unquote(value.toString()));
        }
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
