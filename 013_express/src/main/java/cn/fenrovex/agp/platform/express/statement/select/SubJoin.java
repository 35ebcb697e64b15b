/*
 * Holds a bracketed FROM expression: a leading FROM item, the joins that follow it inside the
 * brackets, and an optional alias and pivot written after the closing bracket. toString builds the
 * text itself, while format hands the inner part to PlainSelect.formatFromItem one indentation
 * step deeper. The traversal visits the left item, the joins, the alias and the pivot in printed
 * order.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

/**
 * A bracketed join list used as a FROM item: "(left JOIN b ON ...)".
 */
public class SubJoin extends AbstractExpressNode implements FromItem {

    private FromItem left;
    private Alias alias;
    private Pivot pivot;
    /**
     * May be null, in which case only the left item appears inside the brackets.
     */
    private List<Join> joinList;

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    public FromItem getLeft() {
        return left;
    }

    public void setLeft(FromItem l) {
        left = l;
    }

    public List<Join> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<Join> joinList) {
        this.joinList = joinList;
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
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(left);
        if (joinList != null) {
            for (Join j : joinList) {
                // Each simple join is preceded by ', ' and every other join by a single blank; for
                // example, left 'a' followed by a simple join printing 'b' gives '(a, b)'.
                if (j.isSimple()) {
                    sb.append(", ").append(j);
                } else {
                    sb.append(" ").append(j);
                }
            }
        }
        sb.append(")");
        // The alias and pivot are written after the closing bracket, so in the printed SQL they
        // apply to the bracketed group as a whole.
        if (alias != null) {
            sb.append(alias);
        }
        if (pivot != null) {
            sb.append(" ").append(pivot);
        }
        return sb.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(left, visitor, context);
        PlainSelect.acceptList(joinList, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        PlainSelect.acceptNode(pivot, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 94;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append("(");
        // The position is shifted by one for the inner joins and restored in finally, so the
        // closing bracket, alias and pivot are written at the outer level even if formatting the
        // joins throws.
        format.savePosition();
        try {
            format.offsetPosition(1);
            PlainSelect.formatFromItem(format, left, joinList);
        } finally {
            format.restorePosition();
        }
        format.append(")");
        if (alias != null) {
            format.append(alias);
        }
        if (pivot != null) {
            format.appendBlank().append(pivot);
        }
    }
}
