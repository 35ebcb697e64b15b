/*
 * Extends Pivot for the XML form, whose IN part can be ANY, a subquery or the inherited item list.
 * Both renderings choose among them by the same precedence: inAny wins over inSelect, and inSelect
 * wins over the items. The traversal walk visits functions, FOR columns, IN items and the
 * subquery, whichever of these are non-null.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * Oracle "PIVOT XML (... FOR ... IN (ANY | subquery | items))".
 */
public class PivotXml extends Pivot {

    private SelectBody inSelect;
    /**
     * When true, IN prints ANY, and inSelect and the item list are ignored for output, though the
     * walk still visits them.
     */
    private boolean inAny = false;

    public SelectBody getInSelect() {
        return inSelect;
    }

    public void setInSelect(SelectBody inSelect) {
        this.inSelect = inSelect;
    }

    public boolean isInAny() {
        return inAny;
    }

    public void setInAny(boolean inAny) {
        this.inAny = inAny;
    }

    /**
     * Brackets the FOR columns only for two or more columns, the same rule Pivot applies inline.
     */
    private boolean isForColumnsBracketed() {
        return getForColumns() != null && getForColumns().size() > 1;
    }

    @Override
    public String toString() {
        // inAny true gives "ANY". Otherwise a non-null inSelect gives the subquery text, and
        // failing both the items are joined with ", ", e.g. "PIVOT XML (f FOR c IN (x, y))".
        String in = inAny ? "ANY" : inSelect == null ? PlainSelect.getStringList(getInItems()) : inSelect.toString();
        return "PIVOT XML ("
                + PlainSelect.getStringList(getFunctionItems())
                + " FOR " + PlainSelect.getStringList(getForColumns(), true, isForColumnsBracketed())
                + " IN (" + in + "))";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(getFunctionItems(), visitor, context);
        PlainSelect.acceptList(getForColumns(), visitor, context);
        PlainSelect.acceptList(getInItems(), visitor, context);
        PlainSelect.acceptNode(inSelect, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 88;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("PIVOT XML").appendBlank().append("(");
        PlainSelect.formatList(format, getFunctionItems(), true, false);
        format.appendBlank().appendKey("FOR").appendBlank();
        PlainSelect.formatList(format, getForColumns(), true, isForColumnsBracketed());
        format.appendBlank().appendKey("IN").appendBlank().append("(");
        if (inAny) {
            format.appendKey("ANY");
        } else if (inSelect != null) {
            format.append(inSelect);
        } else {
            // Items are written without their own brackets, since the "(" above and the "))" below
            // already enclose them; Pivot instead brackets the list itself.
            PlainSelect.formatList(format, getInItems(), true, false);
        }
        // Closes the IN bracket and then the bracket opened after PIVOT XML.
        format.append("))");
    }
}
