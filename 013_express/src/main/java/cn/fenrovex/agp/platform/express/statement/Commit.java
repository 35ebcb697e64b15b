/*
 * Leaf node for a COMMIT statement, with an optional trailing semicolon. It has no children, so
 * both visitor forms do nothing beyond dispatching to this node.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class Commit extends AbstractExpressNode implements Statement {
	
	/**
	 * Set by the parser or builder; when true, both renderings end with ";".
	 */
	private boolean hasSemicolon;
	
	public void accept(StatementVisitor statementVisitor) {
		statementVisitor.visit(this);
	}

	public void setHasSemicolon(boolean hasSemicolon) {
		this.hasSemicolon = hasSemicolon;
	}

	public boolean hasSemicolon() {
		return hasSemicolon;
	}
 
	
	/**
	 * Gives "COMMIT;" or "COMMIT".
	 */
	public String toString() {
		return "COMMIT" + (hasSemicolon?";" : "");
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this,context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		// Has no child nodes, so postVisit directly follows preVisit.
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	public int getNodeType() {
		return 104;
	}

	@Override
	public void format(ExpressFormat format) {
		// Unlike Block, no line break is written after the keyword.
		format.appendKey("COMMIT");
		if (hasSemicolon)
		{
			format.append(";");
		}
	}
}
