/*
 * Models a BETWEEN frame from two WindowOffset bounds, printing " BETWEEN", then start, then "
 * AND", then end. No blank is added after BETWEEN or AND because each bound's text already begins
 * with one. For example, start 1 PRECEDING and end CURRENT ROW give " BETWEEN 1 PRECEDING AND
 * CURRENT ROW".
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * A window frame " BETWEEN start AND end"; the text starts with a blank.
 */
public class WindowRange extends AbstractExpressNode {
    private WindowOffset start;
    private WindowOffset end;

    public WindowOffset getEnd() {
        return end;
    }

    public void setEnd(WindowOffset end) {
        this.end = end;
    }

    public WindowOffset getStart() {
        return start;
    }

    public void setStart(WindowOffset start) {
        this.start = start;
    }

    @Override
    public String toString() {
        // A null bound is concatenated as the text null.
        return " BETWEEN" + start + " AND" + end;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Visits start before end, skipping a null bound.
        visitor.preVisit(this, context);
        if (start != null) {
            start.accept(visitor, context);
        }
        if (end != null) {
            end.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 74;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // WindowOffset.format writes its own leading blank, so none is added after the BETWEEN or
        // AND keys.
        format.appendBlank().appendKey("BETWEEN").append(start);
        format.appendBlank().appendKey("AND").append(end);
    }
}
