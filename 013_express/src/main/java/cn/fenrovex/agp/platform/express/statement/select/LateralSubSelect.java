/*
 * Implements a FROM item made of the LATERAL keyword and a SubSelect, plus the alias and pivot
 * that every FromItem carries. The FromItemVisitor callback, the result visitor and the traversal
 * visitor each dispatch to their own handler, and traversal walks the subselect, the alias and the
 * pivot in that order. toString and format write the keyword and the subselect, then the alias and
 * the pivot when present.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * "LATERAL (subquery)" as a FROM item.
 */
public class LateralSubSelect extends AbstractExpressNode implements FromItem {

    private SubSelect subSelect;
    private Alias alias;
    private Pivot pivot;

    public void setSubSelect(SubSelect subSelect) {
        this.subSelect = subSelect;
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        // Double dispatch: the LateralSubSelect overload of the visitor is chosen by the static
        // type of this.
        fromItemVisitor.visit(this);
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    @Override
    public String toString() {
        // The subselect text follows LATERAL directly, as does the alias text, while a pivot is
        // set apart by one blank.
        return "LATERAL" + subSelect
                + ((alias != null) ? alias.toString() : "")
                + ((pivot != null) ? " " + pivot : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(subSelect, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        PlainSelect.acceptNode(pivot, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 81;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("LATERAL");
        format.append(subSelect);
        if (alias != null) {
            format.append(alias);
        }
        // Same layout as toString: only the pivot gets an explicit blank before it.
        if (pivot != null) {
            format.appendBlank().append(pivot);
        }
    }
}
