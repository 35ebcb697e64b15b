/*
 * Leaf expression that carries a raw keyword string and prints it unchanged from toString and
 * format. It has no children, so traversal runs preVisit and then postVisit with nothing in
 * between.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class TimeKeyExpression extends ASTNodeAccessImpl implements Expression {

	/**
	 * Stored verbatim: whatever text is set here is exactly what format appends.
	 */
	private String stringValue;

	public TimeKeyExpression(String stringValue) {
		super();
		this.stringValue = stringValue;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String string) {
		stringValue = string;
	}

	public String toString() {
		// Returns the raw string, so a null value gives a null toString result.
		return getStringValue();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		// No child nodes exist, so postVisit follows immediately.
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 9;
	}

	@Override
	public void format(ExpressFormat format) {
		format.append(getStringValue());
	}

	@Override
	public boolean needBracket() {
		return false;
	}

}
