/*
 * Puts the NOT keyword in front of one inner expression for printing, formatting and visiting. The
 * constructor stores the inner expression through the final setter, so a subclass cannot change
 * how it is stored. toString, format and traversal all use the inner expression without a null
 * check, so it must be non-null.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class NotExpression extends ASTNodeAccessImpl implements Expression, SingleExpContainer {
	private Expression expression;

	public NotExpression(Expression expression) {
		setExpression(expression);
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	@Override
	public final void setExpression(Expression expression) {
		this.expression = expression;
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	@Override
	public String toString() {
		// Example: an inner expression printing as a = 1 gives "NOT a = 1". No parentheses are
		// added, so any grouping must come from the inner node.
		return "NOT " + expression.toString();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		// The inner expression is visited between this node's pre-visit and post-visit, so a
		// traversal sees NOT opened before its operand and closed after it.
		expression.accept(visitor, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 28;
	}

	@Override
	public void format(ExpressFormat format) {
		format.appendKey("NOT", BlankType.Right).append(expression);
	}
}
