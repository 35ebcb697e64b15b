/*
 * A literal node that keeps a hex value as the given text, without parsing or validating it. The
 * same string is used as display text, as formatted output and as the calculation value.
 * setUnderlingValue stores any object by its toString form. The node has no children, so traversal
 * calls only the pre-visit and the post-visit on it.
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
 * A hex value
 */
public class HexValue  extends ASTNodeAccessImpl implements Expression,ValueNodeExpress {

    /**
     * May become null through the constructor, through setValue, or through
     * setUnderlingValue(null). toString then returns null.
     */
    private String stringValue;

    public HexValue(String value) {
        stringValue = value;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public String getValue() {
        return stringValue;
    }

    public void setValue(String d) {
        stringValue = d;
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
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor,
			C context) {
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 4;
	}

	@Override
	public void format(ExpressFormat format) {
		format.append(stringValue);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
		// Returns the raw text, not a number. A calculation that needs the numeric value has to
		// convert it itself.
		return stringValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setUnderlingValue(Object value) {
		// Example: setUnderlingValue(255) stores the text "255", and setUnderlingValue(null)
		// clears the value instead of throwing.
		stringValue = value == null ? null : value.toString();
	}
	
	@Override
	public boolean needBracket() {		
		return false;
	}

}
