/*
 * Models a PIVOT clause attached to a FROM item: aggregate function items, the FOR columns, the IN
 * list and an optional alias. The IN list lives in one of two fields, and getInItems picks the one
 * in use, so toString, format and the traversal walk all read the same list. Both renderings apply
 * the same bracketing rule: the FOR columns get brackets only when there are two or more, and the
 * IN list always gets them.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Column;

import java.util.List;

/**
 * "PIVOT (functions FOR columns IN (items)) alias"; the IN items are either single expressions
 * or expression lists.
 */
public class Pivot extends AbstractExpressNode {

    private List<FunctionItem> functionItems;
    private List<Column> forColumns;
    /**
     * getInItems reads this list whenever it is non-null and then ignores multiInItems.
     */
    private List<SelectExpressionItem> singleInItems;
    /**
     * Used for output and traversal only while singleInItems is null.
     */
    private List<ExpressionListItem> multiInItems;
    private Alias alias;

    public List<SelectExpressionItem> getSingleInItems() {
        return singleInItems;
    }

    public void setSingleInItems(List<SelectExpressionItem> singleInItems) {
        this.singleInItems = singleInItems;
    }

    public List<ExpressionListItem> getMultiInItems() {
        return multiInItems;
    }

    public void setMultiInItems(List<ExpressionListItem> multiInItems) {
        this.multiInItems = multiInItems;
    }

    public List<FunctionItem> getFunctionItems() {
        return functionItems;
    }

    public void setFunctionItems(List<FunctionItem> functionItems) {
        this.functionItems = functionItems;
    }

    public List<Column> getForColumns() {
        return forColumns;
    }

    public void setForColumns(List<Column> forColumns) {
        this.forColumns = forColumns;
    }

    /**
     * Returns singleInItems when set, otherwise multiInItems, which may also be null. The list
     * helpers called with it treat null as "write nothing".
     */
    public List<? extends ExpressNode> getInItems() {
        return singleInItems == null ? multiInItems : singleInItems;
    }

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // With forColumns [a] the text is " FOR a", and with [a, b] it is " FOR (a, b)"; a null
        // list prints nothing after FOR.
        return "PIVOT ("
                + PlainSelect.getStringList(functionItems)
                + " FOR " + PlainSelect.getStringList(forColumns, true, forColumns != null && forColumns.size() > 1)
                + " IN " + PlainSelect.getStringList(getInItems(), true, true)
                + ")"
                + (alias != null ? alias.toString() : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Children are walked in text order: functions, FOR columns, IN items, then the alias.
        PlainSelect.acceptList(functionItems, visitor, context);
        PlainSelect.acceptList(forColumns, visitor, context);
        PlainSelect.acceptList(getInItems(), visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 87;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("PIVOT").appendBlank().append("(");
        // Function items are separated by commas without brackets, because the opening bracket was
        // already written after PIVOT.
        PlainSelect.formatList(format, functionItems, true, false);
        format.appendBlank().appendKey("FOR").appendBlank();
        PlainSelect.formatList(format, forColumns, true, forColumns != null && forColumns.size() > 1);
        format.appendBlank().appendKey("IN").appendBlank();
        // The IN items always get their own brackets here, so the closing ")" on the next line
        // ends the bracket opened after PIVOT.
        PlainSelect.formatList(format, getInItems(), true, true);
        format.append(")");
        if (alias != null) {
            format.append(alias);
        }
    }
}
