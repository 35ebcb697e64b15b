/*
 * Holds a date/time literal as its kind keyword plus the raw value text, and parses it into a
 * value only when a calculation asks for one. getUnderlingValue picks a DateTimeHelper parser by
 * kind and turns a parse failure into null. setUnderlingValue ignores its argument, so the stored
 * text changes only through setValue. toString and format print the kind name, a blank, then the
 * value text. The node has no children, so traversal calls only the pre-visit and the post-visit
 * on it.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.Utils.DateTimeHelper;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.text.ParseException;

/**
 * A date/time literal of the form DATE, TIME or TIMESTAMP followed by its value
 * 
 */
public class DateTimeLiteralExpression extends ASTNodeAccessImpl implements Expression,ValueNodeExpress {

    /**
     * Raw literal text exactly as stored. format calls value.toString(), so it must be non-null
     * there.
     */
    private String value;
    /**
     * Chooses both the printed keyword and the parser. toString calls type.name(), so it must be
     * set before printing.
     */
    private DateTime type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DateTime getType() {
        return type;
    }

    public void setType(DateTime type) {
        this.type = type;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return type.name() + " " + value;
    }

	@SuppressWarnings("unchecked")
	@Override
	public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
		// Each kind maps to one parser, and each parser is called with null as its second
		// argument. A null type falls through to the final else and yields null.
		try{
			if (type ==  DateTime.DATE)
				return DateTimeHelper.parseDate(value, null);
			else if (type ==  DateTime.TIMESTAMP)
				return DateTimeHelper.parseTimestamp(value, null);
			else if (type ==  DateTime.TIME)
				return DateTimeHelper.parseTime(value, null);
			else
				return null;
		}
		catch(ParseException pe){
			// A ParseException becomes a null result instead of propagating, so an unparsable
			// literal gives the same result as a missing kind.
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void setUnderlingValue(Object value) {
	}
	
	/**
	 * The kind of date/time literal
	 */
	public enum DateTime
	{
	    DATE, TIME, TIMESTAMP
	}
	

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor,
			C context) {
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 41;
	}

	@Override
	public void format(ExpressFormat format) {
		// Example: kind TIMESTAMP with value text 'v' formats as TIMESTAMP 'v'.
		format.append(type.name()).appendBlank().append(value.toString());
	}

	@Override
	public boolean needBracket() {
		return false;
	}
}
