/*
 * Gives a no-op base for ItemsListVisitor in which every overload returns null, so subclasses
 * override only the list kinds they handle.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

public class ItemsListVisitorAdapter<R, C> implements ItemsListVisitor<R, C> {
    public R visit(SubSelect subSelect, C context) {
        return null;
    }

    public R visit(ExpressionList expressionList, C context) {
        return null;
    }

    /**
     * Sends each inner list through visit(ExpressionList), so a subclass that overrides only that
     * overload still sees every row; the per-row results are dropped.
     */
    public R visit(MultiExpressionList multiExprList, C context) {
        for (ExpressionList list : multiExprList.getExprList()) {
            visit(list, context);
        }
        return null;
    }

    public R visit(NamedExpressionList expressionList, C context) {
        return null;
    }
}
