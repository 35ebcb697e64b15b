/*
 * Supplies the double-dispatch target for item lists. It has one overload per list kind, each
 * taking a context and returning an R.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

public interface ItemsListVisitor<R, C> {
    R visit(SubSelect subSelect, C context);

    R visit(ExpressionList expressionList, C context);

    R visit(MultiExpressionList multiExprList, C context);

    R visit(NamedExpressionList expressionList, C context);
}
