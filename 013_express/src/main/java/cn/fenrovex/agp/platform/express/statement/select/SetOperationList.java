/*
 * Represents several select bodies combined by set operators, followed by optional ORDER BY,
 * LIMIT, OFFSET and FETCH clauses that apply to the combined result. Three parallel lists hold the
 * selects, the operators and the per-select bracket flags, and setBracketsOpsAndSelects is the one
 * setter that fills all three and checks their sizes. toString and format both walk the selects in
 * order, writing operator i-1 before select i, then append the trailing clauses. The traversal
 * visits the nodes in the same order.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

/**
 * Selects joined by UNION/INTERSECT/MINUS/EXCEPT: operation i stands between select i and i+1.
 * brackets.get(i) tells whether select i is printed in brackets (all are when brackets is null).
 */
public class SetOperationList extends AbstractExpressNode implements SelectBody {

    /**
     * These are the four operators a list can join selects with; SetOperation prints the constant
     * name.
     */
    public enum SetOperationType {
        INTERSECT,
        EXCEPT,
        MINUS,
        UNION
    }

    private List<SelectBody> selects;
    private List<SetOperation> operations;
    /**
     * May be left null, which means every select is bracketed; see isBracketed.
     */
    private List<Boolean> brackets;
    private List<OrderByElement> orderByElements;
    private Limit limit;
    private Offset offset;
    private Fetch fetch;

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public List<SelectBody> getSelects() {
        return selects;
    }

    public List<SetOperation> getOperations() {
        return operations;
    }

    public List<Boolean> getBrackets() {
        return brackets;
    }

    public void setBrackets(List<Boolean> brackets) {
        this.brackets = brackets;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    /**
     * Requires exactly one operator fewer than there are selects and one bracket flag per select:
     * three selects need two operators and three flags, otherwise IllegalArgumentException is
     * thrown. The lists are stored as given, not copied.
     */
    public void setBracketsOpsAndSelects(List<Boolean> brackets, List<SelectBody> select, List<SetOperation> ops) {
        this.selects = select;
        this.operations = ops;
        this.brackets = brackets;
        if (select.size() - 1 != ops.size() || select.size() != brackets.size()) {
            throw new IllegalArgumentException("list sizes are not valid");
        }
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public void setOffset(Offset offset) {
        this.offset = offset;
    }

    public Fetch getFetch() {
        return fetch;
    }

    public void setFetch(Fetch fetch) {
        this.fetch = fetch;
    }

    /**
     * Example: with brackets [true, false], select 0 prints as '(a)' and select 1 as plain 'b';
     * with brackets null, both are bracketed.
     */
    private boolean isBracketed(int i) {
        return brackets == null || brackets.get(i);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Example: selects a, b and c with the operators UNION ALL and MINUS and no bracket list
        // give '(a) UNION ALL (b) MINUS (c)'.
        for (int i = 0; i < selects.size(); i++) {
            if (i != 0) {
                buffer.append(" ").append(operations.get(i - 1)).append(" ");
            }
            if (isBracketed(i)) {
                buffer.append("(").append(selects.get(i)).append(")");
            } else {
                buffer.append(selects.get(i));
            }
        }
        // The trailing clauses come after all selects, in the fixed order ORDER BY, LIMIT, OFFSET,
        // FETCH, with no separator added here between them.
        if (orderByElements != null) {
            buffer.append(PlainSelect.orderByToString(orderByElements));
        }
        if (limit != null) {
            buffer.append(limit);
        }
        if (offset != null) {
            buffer.append(offset);
        }
        if (fetch != null) {
            buffer.append(fetch);
        }
        return buffer.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (selects != null) {
            for (int i = 0; i < selects.size(); i++) {
                // The size guard skips an operator the list does not have instead of failing, so
                // traversal still reaches every select.
                if (i != 0 && operations != null && operations.size() >= i) {
                    PlainSelect.acceptNode(operations.get(i - 1), visitor, context);
                }
                PlainSelect.acceptNode(selects.get(i), visitor, context);
            }
        }
        PlainSelect.acceptList(orderByElements, visitor, context);
        PlainSelect.acceptNode(limit, visitor, context);
        PlainSelect.acceptNode(offset, visitor, context);
        PlainSelect.acceptNode(fetch, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 92;
    }

    /**
     * Each operator stands on its own line between the selects.
     */
    @Override
    public void format(ExpressFormat format) {
        for (int i = 0; i < selects.size(); i++) {
            if (i != 0) {
                // the operator starts a line of its own; the written blank makes the next
                // select start another one
                format.appendBlank().appendKeyInHeader(operations.get(i - 1).toString());
                format.append(" ");
            }
            if (isBracketed(i)) {
                format.append("(").append(selects.get(i)).append(")");
            } else {
                format.append(selects.get(i));
            }
        }
        // The position is saved so the trailing clauses can be indented by the key offset. It is
        // restored in finally, so the shift never leaks into whatever is formatted after this
        // list, even when an exception is thrown.
        format.savePosition();
        try {
            format.offsetPosition(format.getKeyOffsetLen());
            // Unlike toString, the formatter prints nothing for an empty ORDER BY list.
            if (orderByElements != null && !orderByElements.isEmpty()) {
                format.appendBlank().appendKeyInHeader("ORDER BY").appendBlank();
                PlainSelect.formatList(format, orderByElements, true, false);
            }
            if (limit != null) {
                format.append(limit);
            }
            if (offset != null) {
                format.append(offset);
            }
            if (fetch != null) {
                format.append(fetch);
            }
        } finally {
            format.restorePosition();
        }
    }
}
