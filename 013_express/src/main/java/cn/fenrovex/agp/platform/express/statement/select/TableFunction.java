/*
 * Lets a function call stand as a FROM item by adding the FROM item visitor entry, its own node
 * type and pivot accessors on top of FunctionItem.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;

/**
 * A function call used as a FROM item, e.g. "FROM tf(1) x".
 */
public class TableFunction extends FunctionItem implements FromItem {

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    /**
     * No pivot is kept: the getter always returns null and the setter discards its argument.
     */
    @Override
    public Pivot getPivot() {
        return null;
    }

    @Override
    public void setPivot(Pivot pivot) {
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 96;
    }
}
