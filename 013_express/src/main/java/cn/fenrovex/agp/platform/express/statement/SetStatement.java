/*
 * Node for a SET statement that assigns an expression to a name. The useEqual flag picks between
 * "name = expr" and "name expr" in both toString and format. Traversal descends into the
 * expression when one is present.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class SetStatement extends AbstractExpressNode implements Statement{

	private String name;
	private Expression expression;
	/**
	 * True writes " = " between name and value; false writes a single blank.
	 */
	private boolean useEqual;
	private boolean hasSemicolon;
	
	public SetStatement(String name,Expression expression) {
		this.name = name;
		this.expression = expression;
	}
	public boolean isUseEqual() {
		return useEqual;
	}
	/**
	 * Returns this so the call can be chained right after the constructor.
	 */
	public SetStatement setUseEqual(boolean useEqual) {
		this.useEqual = useEqual;
		return this;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Expression getExpression() {
		return expression;
	}
	public void setExpression(Expression expression) {
		this.expression = expression;
	}
	/**
	 * Example: name "a", expression "1", useEqual and semicolon set give "SET a = 1;". expression
	 * is dereferenced here, so it must be non-null for toString.
	 */
	public String toString() {
		return "SET " + name
				+ (useEqual?" = " : " ")
				+  expression.toString() + (hasSemicolon?";" : "");
	}

	public void accept(StatementVisitor statementVisitor) {
		statementVisitor.visit(this);
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this,context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		// A null expression is skipped, so the traversal still reaches postVisit.
		if (expression != null) {
			expression.accept(visitor, context);
		}
		visitor.postVisit(this, context);
	}

	public int getNodeType() {
		return 105;
	}
	
	public void setHasSemicolon(boolean hasSemicolon) {
		this.hasSemicolon = hasSemicolon;
	}

	public boolean hasSemicolon() {
		return hasSemicolon;
	}

	@Override
	public void format(ExpressFormat format) {
		format.appendKey("SET");
		format.appendBlank();
		format.append(name);
		// Both branches leave exactly one blank before the expression.
		if(useEqual) {
			format.appendBlank().append("=");
			format.appendBlank();
		}
		else format.appendBlank();
		format.append(expression);
		if (hasSemicolon)
		{
			format.append(";");
		}
		
	}
}
