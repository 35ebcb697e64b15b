/*
 * Holds the ORDER BY elements and the optional window frame of an analytic clause. toString and
 * format write the same sequence: the keyword, the elements separated by commas, then the frame
 * after a blank. When isEmpty is true, both write nothing, and that rule holds the frame back too.
 * Traversal visits the elements in list order, then the frame.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;

import java.util.List;

/**
 * The "ORDER BY ... [frame]" part inside an analytic OVER (...); empty text when it has no
 * elements.
 */
public class OrderByClause extends AbstractExpressNode {
    private List<OrderByElement> orderByElements;
    private WindowElement windowElement;

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public WindowElement getWindowElement() {
        return windowElement;
    }

    public void setWindowElement(WindowElement windowElement) {
        this.windowElement = windowElement;
    }

    /**
     * A null list and an empty list both count as empty, so callers need not check for null first.
     */
    boolean isEmpty() {
        return orderByElements == null || orderByElements.isEmpty();
    }

    /**
     * Appends into the caller's builder, so the text can be added to a larger string. toString
     * passes a fresh builder.
     */
    void toStringOrderByElements(StringBuilder b) {
        if (isEmpty()) {
            return;
        }
        b.append("ORDER BY ");
        // Elements are separated by ", ". Two elements "a" and "b DESC" with frame "ROWS UNBOUNDED
        // PRECEDING" give "ORDER BY a, b DESC ROWS UNBOUNDED PRECEDING".
        for (int i = 0; i < orderByElements.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(orderByElements.get(i).toString());
        }
        // The frame is reached only after the empty check, so a frame with no elements is never
        // written.
        if (windowElement != null) {
            b.append(' ').append(windowElement);
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        toStringOrderByElements(b);
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Traversal checks only for null. An empty list still lets the window element be visited,
        // even though format would print nothing.
        if (orderByElements != null) {
            for (OrderByElement element : orderByElements) {
                element.accept(visitor, context);
            }
        }
        if (windowElement != null) {
            windowElement.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 68;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // Same empty rule as toStringOrderByElements, so format and toString agree on when nothing
        // is written.
        if (isEmpty()) {
            return;
        }
        format.appendKey("ORDER BY", BlankType.Right);
        for (int i = 0; i < orderByElements.size(); i++) {
            if (i > 0) {
                format.append(",").appendBlank();
            }
            format.append(orderByElements.get(i));
        }
        if (windowElement != null) {
            format.appendBlank().append(windowElement);
        }
    }
}
