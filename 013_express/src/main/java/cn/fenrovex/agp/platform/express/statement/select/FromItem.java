package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.Alias;

/**
 * Anything that can stand after FROM or JOIN: a table, a subquery, a sub join, a values list, a
 * table function, a parenthesised item or a bound variable.
 */
public interface FromItem extends ExpressNode {
    /**
     * Separate from the ExpressNode visitors. Each implementation passes itself, so the overload
     * for its own kind is chosen.
     */
    void accept(FromItemVisitor fromItemVisitor);

    Alias getAlias();

    void setAlias(Alias alias);

    Pivot getPivot();

    /**
     * An implementation may refuse a pivot, as ParenthesisFromItem does for any non-null value.
     */
    void setPivot(Pivot pivot);
}
