/*
 * An empty node that contributes nothing to output. format writes nothing and
 * accept(ExpressionVisitor) makes no call. Traversal calls only the pre-visit and the post-visit
 * on this node. accept(ExpressVisitor) still dispatches to visitor.accept, so that visitor must
 * handle this class. toString returns a fixed label, not expression text.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class NotingExpress extends ASTNodeAccessImpl implements Expression {

	public NotingExpress() {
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
		return 150;
	}

	/**
	 * Writes nothing, so formatted output around this node is unchanged.
	 */
	@Override
	public void format(ExpressFormat format) {
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) {
	}

	@Override
	public String toString() {
		return "Nothing express";
	}


	@Override
	public boolean needBracket() {
		return false;
	}
}
