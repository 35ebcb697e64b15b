/*
 * Models an INTERVAL term as a parameter expression plus an optional unit string such as YEAR or
 * DAY TO SECOND. Either field may be null: toString prints "null" for a missing parameter and
 * leaves out a missing unit, while format leaves out either one. The unit is stored and printed as
 * given and is never checked. Traversal visits the parameter between this node's pre-visit and
 * post-visit, and only when it is present.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * INTERVAL expression for constructs like
 * "INTERVAL '21' YEAR" or "INTERVAL '2 02:02:02' DAY TO SECOND"
 */
public class IntervalExpression extends ASTNodeAccessImpl implements Expression {
    private Expression parameter = null;
    private String intervalType = null;
    
    public IntervalExpression(Expression parameter, String intervalType)
    {
    	this.parameter = parameter;
    	this.intervalType = intervalType;
    }
    
    public IntervalExpression()
    {
    	
    }

    public Expression getParameter() {
        return parameter;
    }

    public void setParameter(Expression parameter) {
        this.parameter = parameter;
    }

    public String getIntervalType() {
        return intervalType;
    }
    
    public void setIntervalType(String s) {
        this.intervalType = s;
    }

    @Override
    public String toString() {
        // Example: a parameter that prints as '21' with unit YEAR gives "INTERVAL '21' YEAR".
        // Without a unit the result is "INTERVAL '21'".
        return "INTERVAL " + (parameter == null ? "null" : parameter.toString()) +
                (intervalType == null ? "" : " " + intervalType);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor,
			C context) {
		visitor.preVisit(this, context);
		if (parameter != null)
			parameter.accept(visitor, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 42;
	}

	@Override
	public void format(ExpressFormat format) {
		// The keyword is written first in every case, so a node with both fields null still
		// formats as INTERVAL.
		format.appendKey("INTERVAL", BlankType.Right);
		if (parameter != null){
			format.appendBlank();
			format.append(parameter);
		}
		if (intervalType != null){
			// In formatted output the unit is followed by a trailing blank, whereas toString ends
			// at the unit.
			format.appendBlank().append(intervalType).appendBlank();
		}
	}
	
	@Override
	public boolean needBracket() {
		return false;
	}

}
