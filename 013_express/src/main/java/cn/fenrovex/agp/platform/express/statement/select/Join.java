/*
 * Describes one join of a FROM clause through boolean type flags, a right-hand FromItem, and an ON
 * expression or a USING column list. getJoinType turns the flags into the leading words, and both
 * toString and format use it; a simple join skips all of that and prints only the right item.
 * Traversal walks the right item, the ON expression and the USING columns in that order.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.schema.Column;

import java.util.List;

/**
 * One join of a FROM clause. A simple join is the comma form ("FROM a, b"); the others print
 * their type words, JOIN, the right item and ON or USING.
 */
public class Join extends ASTNodeAccessImpl {

    /**
     * All type flags default to false. Several may be set at once, and getJoinType decides which
     * words actually appear.
     */
    private boolean outer = false;
    private boolean right = false;
    private boolean left = false;
    private boolean natural = false;
    private boolean full = false;
    private boolean inner = false;
    /**
     * When true, toString and format ignore every other flag, the ON expression and the USING
     * list.
     */
    private boolean simple = false;
    private boolean cross = false;
    private boolean semi = false;
    private FromItem rightItem;
    private Expression onExpression;
    /**
     * format writes no USING clause when this is null or empty.
     */
    private List<Column> usingColumns;

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean b) {
        simple = b;
    }

    public boolean isInner() {
        return inner;
    }

    public void setInner(boolean b) {
        inner = b;
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean b) {
        outer = b;
    }

    public boolean isSemi() {
        return semi;
    }

    public void setSemi(boolean b) {
        semi = b;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean b) {
        left = b;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean b) {
        right = b;
    }

    public boolean isNatural() {
        return natural;
    }

    public void setNatural(boolean b) {
        natural = b;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean b) {
        full = b;
    }

    public boolean isCross() {
        return cross;
    }

    public void setCross(boolean cross) {
        this.cross = cross;
    }

    public FromItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(FromItem item) {
        rightItem = item;
    }

    public Expression getOnExpression() {
        return onExpression;
    }

    public void setOnExpression(Expression expression) {
        onExpression = expression;
    }

    public List<Column> getUsingColumns() {
        return usingColumns;
    }

    public void setUsingColumns(List<Column> list) {
        usingColumns = list;
    }

    /**
     * The join words before JOIN, e.g. "LEFT OUTER ".
     */
    private String getJoinType() {
        // Two independent chains each pick at most one word: the first set flag among right,
        // natural, full, left and cross, then the first among outer, inner and semi.
        String type = "";
        if (right) {
            type += "RIGHT ";
        } else if (natural) {
            type += "NATURAL ";
        } else if (full) {
            type += "FULL ";
        } else if (left) {
            type += "LEFT ";
        } else if (cross) {
            type += "CROSS ";
        }
        // Example: left and outer set give LEFT OUTER followed by a blank; right and left both set
        // give only RIGHT from the first chain; no flags give the empty string, so the join prints
        // as plain JOIN.
        if (outer) {
            type += "OUTER ";
        } else if (inner) {
            type += "INNER ";
        } else if (semi) {
            type += "SEMI ";
        }
        return type;
    }

    @Override
    public String toString() {
        if (simple) {
            return "" + rightItem;
        }
        // The ON text is added only when onExpression is set, and the USING part comes from
        // PlainSelect.getFormatedList with the USING keyword.
        return getJoinType() + "JOIN " + rightItem
                + ((onExpression != null) ? " ON " + onExpression : "")
                + PlainSelect.getFormatedList(usingColumns, "USING", true, true);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(rightItem, visitor, context);
        PlainSelect.acceptNode(onExpression, visitor, context);
        PlainSelect.acceptList(usingColumns, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 80;
    }

    /**
     * A non-simple join starts a new header line; the caller writes the comma of a simple join.
     */
    @Override
    public void format(ExpressFormat format) {
        if (simple) {
            format.append(rightItem);
            return;
        }
        // The type words and JOIN are written as one header keyword, e.g. LEFT OUTER JOIN.
        format.appendKeyInHeader(getJoinType() + "JOIN").appendBlank();
        format.append(rightItem);
        // ON and USING are checked independently, so if both are set both clauses are written, ON
        // first.
        if (onExpression != null) {
            format.appendBlank().appendKey("ON").appendBlank();
            format.append(onExpression);
        }
        if (usingColumns != null && !usingColumns.isEmpty()) {
            format.appendBlank().appendKey("USING").appendBlank();
            PlainSelect.formatList(format, usingColumns, true, true);
        }
    }
}
