/*
 * Tree node for an IN or NOT IN test whose right side is an item list and whose left side is one
 * expression or an item list. toString, format and the traversal accept all take leftExpression
 * when it is set and fall back to leftItemsList only when it is null. The right-join marker "(+)"
 * is written only after a left expression.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * "left [NOT] IN (items)". The left side is an expression, or an item list for the row form
 * "(a, b) IN (...)"; the left expression wins when both are set.
 */
public class InExpression extends ASTNodeAccessImpl implements Expression {
    private Expression leftExpression;
    private ItemsList leftItemsList;
    private ItemsList rightItemsList;
    private boolean not = false;
    /**
     * Holds a ComparisonOperator join constant; the setter limits it to the range NO_ORACLE_JOIN
     * to ORACLE_JOIN_RIGHT, and only ORACLE_JOIN_RIGHT changes the printed text.
     */
    private int oldOracleJoinSyntax = ComparisonOperator.NO_ORACLE_JOIN;
    private int oraclePriorPosition = ComparisonOperator.NO_ORACLE_PRIOR;

    public InExpression() {
    }

    /**
     * Both setters called here are final, so a subclass cannot change what this constructor
     * stores.
     */
    public InExpression(Expression leftExpression, ItemsList itemsList) {
        setLeftExpression(leftExpression);
        setRightItemsList(itemsList);
    }

    public int getOldOracleJoinSyntax() {
        return oldOracleJoinSyntax;
    }

    public void setOldOracleJoinSyntax(int oldOracleJoinSyntax) {
        // Values outside the constant range are rejected before storing, so the field never holds
        // an out-of-range code; the message carries the rejected value.
        if (oldOracleJoinSyntax < ComparisonOperator.NO_ORACLE_JOIN
                || oldOracleJoinSyntax > ComparisonOperator.ORACLE_JOIN_RIGHT) {
            throw new IllegalArgumentException("unexpected join type for oracle found with IN (type=" + oldOracleJoinSyntax + ")");
        }
        this.oldOracleJoinSyntax = oldOracleJoinSyntax;
    }

    public int getOraclePriorPosition() {
        return oraclePriorPosition;
    }

    public void setOraclePriorPosition(int oraclePriorPosition) {
        this.oraclePriorPosition = oraclePriorPosition;
    }

    public ItemsList getRightItemsList() {
        return rightItemsList;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public final void setRightItemsList(ItemsList list) {
        rightItemsList = list;
    }

    public final void setLeftExpression(Expression expression) {
        leftExpression = expression;
    }

    public ItemsList getLeftItemsList() {
        return leftItemsList;
    }

    public void setLeftItemsList(ItemsList leftItemsList) {
        this.leftItemsList = leftItemsList;
    }

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean b) {
        not = b;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    private String getLeftExpressionString() {
        // Adds "(+)" only for the right-join value, so a column a with ORACLE_JOIN_RIGHT prints as
        // "a(+)".
        return leftExpression + (oldOracleJoinSyntax == ComparisonOperator.ORACLE_JOIN_RIGHT ? "(+)" : "");
    }

    @Override
    public String toString() {
        // With no left expression the left item list is printed instead; "NOT " appears only when
        // the flag is set.
        return (leftExpression == null ? leftItemsList : getLeftExpressionString()) + " "
                + (not ? "NOT " : "") + "IN " + rightItemsList;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Walks the left expression or, when it is null, the left item list, never both, matching
        // what is printed; null parts are skipped so a partly built node can still be walked.
        if (leftExpression != null) {
            leftExpression.accept(visitor, context);
        } else if (leftItemsList != null) {
            leftItemsList.accept(visitor, context);
        }
        if (rightItemsList != null) {
            rightItemsList.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 34;
    }

    @Override
    public void format(ExpressFormat format) {
        // A true result means the format has written this node itself, so the default layout below
        // is skipped.
        if (format.accept(this)) {
            return;
        }
        if (leftExpression != null) {
            format.append(leftExpression);
            if (oldOracleJoinSyntax == ComparisonOperator.ORACLE_JOIN_RIGHT) {
                format.append("(+)");
            }
        } else {
            format.append(leftItemsList);
        }
        // The blank separates the left side from the keywords, each of which asks for a blank on
        // its right, giving "x NOT IN list".
        format.appendBlank();
        if (not) {
            format.appendKey("NOT", BlankType.Right);
        }
        format.appendKey("IN", BlankType.Right);
        format.append(rightItemsList);
    }
}
