/*
 * Wraps a single expression list as one expression node and delegates toString and format to that
 * list. Traversal visits the list only when it is set and non-empty, between preVisit and
 * postVisit on this node.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class ValueListExpression extends ASTNodeAccessImpl implements Expression {
	/**
	 * Starts null until setExpressionList is called; toString and format pass it on directly.
	 */
	private ExpressionList expressionList = null;

	/**
	 * @return the expressionList
	 */
	public ExpressionList getExpressionList() {
		return expressionList;
	}

	/**
	 * @param expressionList
	 *            the expressionList to set
	 */
	public void setExpressionList(ExpressionList expressionList) {
		this.expressionList = expressionList;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return expressionList.toString();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		// An empty list is treated like a missing one, so no children are visited.
		if (expressionList != null && !expressionList.getExpressions().isEmpty()) {
			expressionList.accept(visitor, context);
		}
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 10;
	}

	@Override
	public void format(ExpressFormat format) {
		// Appends the list as a single unit and adds no brackets here; needBracket also reports
		// false.
		format.append(this.expressionList);
	}

	@Override
	public boolean needBracket() {
		return false;
	}
}
