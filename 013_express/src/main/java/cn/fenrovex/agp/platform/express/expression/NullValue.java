/*
 * The SQL NULL literal as a leaf node without state: it prints NULL, formats NULL as a keyword,
 * and gives Java null as its calculation value. setUnderlingValue ignores its argument because
 * there is nothing to change, so every instance behaves the same. Traversal calls only the
 * pre-visit and the post-visit on it.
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
 * The NULL value
 */
public class NullValue extends ASTNodeAccessImpl implements Expression,ValueNodeExpress {

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return "NULL";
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
		return 3;
	}

	@Override
	public void format(ExpressFormat format) {
		format.appendKey("NULL");
	}

	@SuppressWarnings("unchecked")
	@Override
	public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
		// A calculation gets Java null here, the same result DateTimeLiteralExpression returns for
		// an unparsable literal.
		return null; 
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setUnderlingValue(Object value) {
		
	}

	@Override
	public boolean needBracket() {		
		return false;
	}
}
