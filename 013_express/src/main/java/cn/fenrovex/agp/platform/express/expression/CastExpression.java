/*
 * Represents a cast of an operand expression to a column data type, printed in one of two
 * spellings chosen by a flag: CAST(expr AS type) by default, or the postfix expr::type form when
 * the flag is cleared. toString gives the plain text and format gives the same shape through
 * ExpressFormat, with the function name and the keyword styled. Traversal calls the visitor's
 * pre-visit on this node, then visits the operand if there is one, then calls the post-visit.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.create.table.ColDataType;

/**
 * CAST expression
 */
public class CastExpression extends ASTNodeAccessImpl implements Expression {
    /**
     * Operand being cast. It is null after the no-argument constructor, and toString then prints
     * it as "null".
     */
    private Expression leftExpression;
    /**
     * Target type. toString and format both call type.toString() without a check, so it must be
     * set before either is used.
     */
    private ColDataType type;

    public CastExpression()
    {
    }
    
    public CastExpression(Expression expr1, ColDataType type)
    {
        this.leftExpression = expr1;
        this.type = type;
    }
    
    /**
     * Defaults to true, so a node built by either constructor prints as CAST(...) until
     * setUseCastKeyword(false) switches it to the :: form.
     */
    private boolean useCastKeyword = true;

    public ColDataType getType() {
        return type;
    }

    public void setType(ColDataType type) {
        this.type = type;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(Expression expression) {
        leftExpression = expression;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public boolean isUseCastKeyword() {
        return useCastKeyword;
    }

    public void setUseCastKeyword(boolean useCastKeyword) {
        this.useCastKeyword = useCastKeyword;
    }

    @Override
    public String toString() {
        // Example: operand a and a type whose toString is INTEGER give "CAST(a AS INTEGER)" in
        // this branch and "a::INTEGER" in the other.
        if (useCastKeyword) {
        	return "CAST(" + leftExpression + " AS " + type.toString() + ")";
        } else {
        	return leftExpression + "::" + type.toString();
        }
    }

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor,
			C context) {
		visitor.preVisit(this, context);
		// Skipping a null operand lets a node from the no-argument constructor be traversed
		// without failing.
		if (leftExpression != null) {
			leftExpression.accept(visitor, context);
		}
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 40;
	}

	@Override
	public void format(ExpressFormat format) {
		if (useCastKeyword) {
			format.appendFunName("CAST").append("(");
			// The blanks around AS come from explicit appendBlank calls, so the formatted text has
			// the same layout as toString.
			format.append(leftExpression).appendBlank();
			format.appendKey("AS").appendBlank();
			format.append(type.toString()).append(")");
		} else {
			format.append(leftExpression).append("::");
			format.append(type.toString());
		}
	}

	@Override
	public boolean needBracket() {
		return false;
	}
}
