/*
 * Tree node for a null test on one operand, printed as "x IS [NOT] NULL" or, when useIsNull is
 * set, as "x [NOT] ISNULL". getExpression and setExpression read and write the same field as the
 * left-expression accessors, so code working through the single-expression container interface
 * replaces the tested operand.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.expression.SingleExpContainer;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * "left IS [NOT] NULL", or the short form "left [NOT] ISNULL". The single expression of the
 * container is the left operand.
 */
public class IsNullExpression extends ASTNodeAccessImpl implements Expression, SingleExpContainer {
    private Expression leftExpression;
    private boolean not = false;
    /**
     * Chooses the short ISNULL spelling; toString and format both branch on it first.
     */
    private boolean useIsNull = false;

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public boolean isNot() {
        return not;
    }

    public void setLeftExpression(Expression expression) {
        leftExpression = expression;
    }

    public void setNot(boolean b) {
        not = b;
    }

    public boolean isUseIsNull() {
        return useIsNull;
    }

    public void setUseIsNull(boolean useIsNull) {
        this.useIsNull = useIsNull;
    }

    @Override
    public Expression getExpression() {
        return leftExpression;
    }

    @Override
    public void setExpression(Expression exp) {
        leftExpression = exp;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Short form: with not set this gives "a NOT ISNULL", without it "a ISNULL".
        if (useIsNull) {
            return leftExpression + (not ? " NOT" : "") + " ISNULL";
        }
        return leftExpression + " IS " + (not ? "NOT " : "") + "NULL";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // A null operand is skipped, so the pre and post visits still run for an empty node.
        if (leftExpression != null) {
            leftExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 35;
    }

    @Override
    public void format(ExpressFormat format) {
        // The operand comes first in both spellings; only the keywords after it differ.
        format.append(leftExpression);
        if (useIsNull) {
            if (not) {
                format.appendKey("NOT", BlankType.Left);
            }
            format.appendKey("ISNULL", BlankType.Left);
            // Returns early so the long IS ... NULL keywords are not appended as well.
            return;
        }
        // IS asks for blanks on both sides and NOT only on its right, so the result reads "a IS
        // NOT NULL".
        format.appendKey("IS", BlankType.All);
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.appendKey("NULL");
    }
}
