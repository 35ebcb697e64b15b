/*
 * Wraps another FROM item in brackets with an optional alias, and is itself a FromItem, so it can
 * stand wherever a table or subquery can. Both renderings put the inner item between the brackets
 * and the alias after the closing one. The traversal walk visits the inner item and then the
 * alias, and the pivot accessors report and accept only null.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * A FROM item in brackets: "(item) alias".
 */
public class ParenthesisFromItem extends AbstractExpressNode implements FromItem {

    /**
     * The bracketed item. When it is null, toString prints "(null)" and the traversal walk skips
     * it.
     */
    private FromItem fromItem;
    private Alias alias;

    public ParenthesisFromItem() {
    }

    public ParenthesisFromItem(FromItem fromItem) {
        setFromItem(fromItem);
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    /**
     * Declared final, so the call from the constructor cannot reach an override in a subclass.
     */
    public final void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    @Override
    public String toString() {
        // The alias text goes directly after the closing bracket, with no separator added here.
        return "(" + fromItem + ")" + (alias != null ? alias.toString() : "");
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    /**
     * A bracketed item carries no pivot of its own.
     */
    @Override
    public Pivot getPivot() {
        return null;
    }

    /**
     * Only null is accepted, since a bracketed item carries no pivot.
     */
    @Override
    public void setPivot(Pivot pivot) {
        if (pivot != null) {
            throw new UnsupportedOperationException("a parenthesised FROM item takes no pivot");
        }
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // The inner item is walked before the alias, the same order in which they appear in the
        // text.
        PlainSelect.acceptNode(fromItem, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // A fixed node type code, distinct from the ones returned by the other select node classes
        // here.
        return 86;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append("(").append(fromItem).append(")");
        if (alias != null) {
            format.append(alias);
        }
    }
}
