/*
 * Represents a row value: an optional leading name followed by an expression list, which toString
 * and format print back to back. Visitors reach it through the three accept overloads, and
 * traversal descends into the list.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class RowConstructor extends ASTNodeAccessImpl implements Expression {
	private ExpressionList exprList;
	/**
	 * Null means no leading name, so toString and format emit only the list.
	 */
	private String name = null;

	/**
	 * @return the expression list
	 */
	public ExpressionList getExprList() {
		return exprList;
	}

	public void setExprList(ExpressionList exprList) {
		this.exprList = exprList;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		// The name and the list text are joined with no separator between them.
		return (name != null ? name : "") + exprList.toString();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		// Children are visited only when the list exists and holds at least one expression, so for
		// an empty row postVisit still follows preVisit directly.
		if (exprList != null && !exprList.getExpressions().isEmpty()) {
			exprList.accept(visitor, context);
		}
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 62;
	}

	@Override
	public void format(ExpressFormat format) {
		if (name != null) {
			format.append(name);
		}
		format.append(exprList);
	}

	@Override
	public boolean needBracket() {
		return false;
	}

}
