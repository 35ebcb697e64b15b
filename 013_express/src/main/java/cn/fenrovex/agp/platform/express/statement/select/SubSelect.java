/*
 * Represents a query nested in another statement, usable as a FROM item, an expression or an item
 * list, so it answers three kinds of visitor besides the generic ones. It keeps its own WITH
 * items, a select body, an optional alias and pivot, and a flag for the surrounding brackets. Both
 * printers write the brackets, WITH items and body first, then the alias and pivot outside the
 * brackets. The traversal visits the same parts in that order.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsListVisitor;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.util.List;

/**
 * A bracketed query used as an expression, a FROM item or an IN list.
 */
public class SubSelect extends ASTNodeAccessImpl implements FromItem, Expression, ItemsList {

    private SelectBody selectBody;
    private Alias alias;
    /**
     * Defaults to true; when false, the brackets are left out but the alias and pivot are still
     * printed.
     */
    private boolean useBrackets = true;
    private List<WithItem> withItemsList;
    private Pivot pivot;

    /**
     * Each of the three single-visitor accept overloads hands this node to a different visitor
     * family, matching the three roles the class plays.
     */
    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody body) {
        selectBody = body;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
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
    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public boolean isUseBrackets() {
        return useBrackets;
    }

    public void setUseBrackets(boolean useBrackets) {
        this.useBrackets = useBrackets;
    }

    public List<WithItem> getWithItemsList() {
        return withItemsList;
    }

    public void setWithItemsList(List<WithItem> withItemsList) {
        this.withItemsList = withItemsList;
    }

    @Override
    public <R, C> R accept(ItemsListVisitor<R, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();
        if (useBrackets) {
            retval.append("(");
        }
        // An empty WITH list prints nothing, the same as a null one; when present, the WITH items
        // are written inside the opening bracket, before the body.
        if (withItemsList != null && !withItemsList.isEmpty()) {
            retval.append("WITH ");
            retval.append(PlainSelect.getStringList(withItemsList));
            retval.append(" ");
        }
        retval.append(selectBody);
        if (useBrackets) {
            retval.append(")");
        }
        // The alias text is appended directly after the closing bracket with no blank added here,
        // whereas the pivot gets one.
        if (alias != null) {
            retval.append(alias.toString());
        }
        if (pivot != null) {
            retval.append(" ").append(pivot);
        }
        return retval.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(withItemsList, visitor, context);
        PlainSelect.acceptNode(selectBody, visitor, context);
        PlainSelect.acceptNode(alias, visitor, context);
        PlainSelect.acceptNode(pivot, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 95;
    }

    /**
     * The query body is indented one step inside the brackets.
     */
    @Override
    public void format(ExpressFormat format) {
        if (useBrackets) {
            format.append("(");
        }
        // Only the WITH items and the body are indented. The restore in finally puts the closing
        // bracket, alias and pivot back at the outer position, even when formatting the body
        // throws.
        format.savePosition();
        try {
            format.offsetPosition(1);
            if (withItemsList != null && !withItemsList.isEmpty()) {
                format.appendKey("WITH").appendBlank();
                PlainSelect.formatList(format, withItemsList, true, false);
                // The break line puts the body on its own line below the WITH items, where
                // toString uses a single blank.
                format.appendBreakLine();
            }
            format.append(selectBody);
        } finally {
            format.restorePosition();
        }
        if (useBrackets) {
            format.append(")");
        }
        if (alias != null) {
            format.append(alias);
        }
        if (pivot != null) {
            format.appendBlank().append(pivot);
        }
    }
}
