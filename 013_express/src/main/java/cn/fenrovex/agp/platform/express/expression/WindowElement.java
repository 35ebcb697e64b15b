/*
 * Models an analytic window frame as a ROWS or RANGE keyword plus either a single WindowOffset
 * bound or a WindowRange with two bounds. Offset takes precedence: toString, the traversal and
 * format each check offset first and fall back to range only when offset is null, so setting both
 * leaves range unused. The child texts begin with a blank, which is why the keyword is joined with
 * no separator, e.g. ROWS followed by " BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW".
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * The frame of an analytic ORDER BY: "ROWS|RANGE" followed by one bound or a BETWEEN range.
 */
public class WindowElement extends AbstractExpressNode {
    public enum Type {
        ROWS,
        RANGE
    }

    private Type type;
    private WindowOffset offset;
    private WindowRange range;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public WindowOffset getOffset() {
        return offset;
    }

    public void setOffset(WindowOffset offset) {
        this.offset = offset;
    }

    public WindowRange getRange() {
        return range;
    }

    public void setRange(WindowRange range) {
        this.range = range;
    }

    @Override
    public String toString() {
        // The type must be set before this call, since its toString seeds the buffer; a frame with
        // neither child prints just ROWS or RANGE.
        StringBuilder buffer = new StringBuilder(type.toString());
        if (offset != null) {
            buffer.append(offset.toString());
        } else if (range != null) {
            buffer.append(range.toString());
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
        if (offset != null) {
            offset.accept(visitor, context);
        } else if (range != null) {
            range.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 72;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // Makes the same offset-over-range choice as toString, with the keyword written through
        // appendKey.
        format.appendKey(type.toString());
        if (offset != null) {
            format.append(offset);
        } else if (range != null) {
            format.append(range);
        }
    }
}
