/*
 * Represents a KEEP clause with a ranking name, a FIRST or LAST choice and an optional ORDER BY
 * list. toString and format write the same shape. Traversal visits only the order elements, since
 * the name and the choice are plain values.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * Oracle's "KEEP (DENSE_RANK FIRST|LAST ORDER BY ...)" after an aggregate.
 */
public class KeepExpression extends ASTNodeAccessImpl implements Expression {
    /**
     * Written verbatim after the opening parenthesis.
     */
    private String name;
    private List<OrderByElement> orderByElements;
    /**
     * False, the default, prints LAST.
     */
    private boolean first = false;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("KEEP (").append(name);
        // With name DENSE_RANK, first set and one element x, the text is "KEEP (DENSE_RANK FIRST
        // ORDER BY x)"; a null or empty list drops ORDER BY but keeps the blank after FIRST.
        b.append(" ").append(first ? "FIRST" : "LAST").append(" ");
        if (orderByElements != null && !orderByElements.isEmpty()) {
            b.append("ORDER BY ").append(PlainSelect.getStringList(orderByElements, true, false));
        }
        b.append(")");
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // A null list is skipped.
        if (orderByElements != null) {
            for (OrderByElement element : orderByElements) {
                element.accept(visitor, context);
            }
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 60;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // The FIRST or LAST keyword takes a right blank so ORDER BY can follow it directly; order
        // elements are joined by a comma and a blank.
        format.appendKey("KEEP").appendBlank().append("(").append(name).appendBlank();
        format.appendKey(first ? "FIRST" : "LAST", BlankType.Right);
        // The same test as toString, so both forms agree on when ORDER BY appears.
        if (orderByElements != null && !orderByElements.isEmpty()) {
            format.appendKey("ORDER BY", BlankType.Right);
            for (int i = 0; i < orderByElements.size(); i++) {
                if (i > 0) {
                    format.append(",").appendBlank();
                }
                format.append(orderByElements.get(i));
            }
        }
        format.append(")");
    }
}
