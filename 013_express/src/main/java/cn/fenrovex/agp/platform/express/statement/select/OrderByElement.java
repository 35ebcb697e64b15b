/*
 * Holds one sort key of an ORDER BY list and renders it in two ways: toString builds plain text
 * through getSuffix, while format writes keyword tokens into an ExpressFormat. Both apply the same
 * rules for the direction word and the null-ordering words. The traversal walk visits only the
 * expression, between the node's pre-visit and post-visit calls.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * One ORDER BY entry: expression, ASC/DESC and NULLS FIRST/LAST.
 */
public class OrderByElement extends AbstractExpressNode {

    public enum NullOrdering {
        NULLS_FIRST,
        NULLS_LAST
    }

    private Expression expression;
    /**
     * Defaults to ascending. When ascDescPresent is false, an ascending key prints no direction
     * word, so a key written without ASC prints back the same way.
     */
    private boolean asc = true;
    /**
     * Null means no NULLS clause is printed; either enum value adds its matching words after the
     * direction.
     */
    private NullOrdering nullOrdering;
    /**
     * Records whether ASC or DESC was written explicitly. It only matters while asc is true,
     * because a descending key always prints DESC.
     */
    private boolean ascDescPresent = false;

    public boolean isAsc() {
        return asc;
    }

    public NullOrdering getNullOrdering() {
        return nullOrdering;
    }

    public void setNullOrdering(NullOrdering nullOrdering) {
        this.nullOrdering = nullOrdering;
    }

    public void setAsc(boolean b) {
        asc = b;
    }

    public void setAscDescPresent(boolean b) {
        ascDescPresent = b;
    }

    public boolean isAscDescPresent() {
        return ascDescPresent;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Builds the text that follows the expression. For example, asc false with NULLS_LAST gives "
     * DESC NULLS LAST", while asc true, ascDescPresent false and no null ordering give an empty
     * string.
     */
    private String getSuffix() {
        StringBuilder b = new StringBuilder();
        if (!asc) {
            b.append(" DESC");
        } else if (ascDescPresent) {
            b.append(" ASC");
        }
        if (nullOrdering != null) {
            b.append(nullOrdering == NullOrdering.NULLS_FIRST ? " NULLS FIRST" : " NULLS LAST");
        }
        return b.toString();
    }

    @Override
    public String toString() {
        // A null expression is concatenated as the text "null".
        return expression + getSuffix();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(expression, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 85;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(expression);
        // Keeps the same precedence as getSuffix, so text and formatted output agree; each keyword
        // is preceded by a blank.
        if (!asc) {
            format.appendBlank().appendKey("DESC");
        } else if (ascDescPresent) {
            format.appendBlank().appendKey("ASC");
        }
        if (nullOrdering != null) {
            format.appendBlank().appendKey(nullOrdering == NullOrdering.NULLS_FIRST ? "NULLS FIRST" : "NULLS LAST");
        }
    }
}
