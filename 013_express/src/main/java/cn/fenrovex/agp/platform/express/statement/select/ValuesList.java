/*
 * Represents a VALUES list used as a FROM item: its rows come from a MultiExpressionList, and an
 * optional alias may carry column names. toString and format both write '(VALUES ', then the rows
 * separated by a comma and a blank, then ')' and the alias. The noBrackets flag decides, for every
 * row, whether that row's expressions are bracketed. Traversal visits each row's expressions in
 * order and then the alias; the column names are plain strings, not nodes, so they are not
 * visited.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MultiExpressionList;

import java.util.Iterator;
import java.util.List;

/**
 * "(VALUES (1, 2), (3, 4)) AS v(a, b)" as a FROM item. With noBrackets the rows are single values
 * printed without brackets.
 */
public class ValuesList extends AbstractExpressNode implements FromItem {

    private Alias alias;
    private MultiExpressionList multiExpressionList;
    private boolean noBrackets = false;
    /**
     * Printed only after an alias; with no alias, the column names are left out even when set.
     */
    private List<String> columnNames;

    public ValuesList() {
    }

    public ValuesList(MultiExpressionList multiExpressionList) {
        this.multiExpressionList = multiExpressionList;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    public MultiExpressionList getMultiExpressionList() {
        return multiExpressionList;
    }

    public void setMultiExpressionList(MultiExpressionList multiExpressionList) {
        this.multiExpressionList = multiExpressionList;
    }

    /**
     * A VALUES list keeps no pivot: the getter always returns null and the setter ignores its
     * argument.
     */
    @Override
    public Pivot getPivot() {
        return null;
    }

    @Override
    public void setPivot(Pivot pivot) {
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public boolean isNoBrackets() {
        return noBrackets;
    }

    public void setNoBrackets(boolean noBrackets) {
        this.noBrackets = noBrackets;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("(VALUES ");
        for (Iterator<ExpressionList> it = multiExpressionList.getExprList().iterator(); it.hasNext();) {
            // The last argument, the inverse of noBrackets, turns row brackets on or off: rows (1)
            // and (3) print as '(1), (3)' by default and as '1, 3' with noBrackets set.
            b.append(PlainSelect.getStringList(it.next().getExpressions(), true, !noBrackets));
            // Using the iterator means the separator is written only between rows, never after the
            // last one.
            if (it.hasNext()) {
                b.append(", ");
            }
        }
        b.append(")");
        if (alias != null) {
            b.append(alias.toString());
            if (columnNames != null) {
                b.append(PlainSelect.getStringList(columnNames, true, true));
            }
        }
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Rows are visited one after another, each row's expressions in order, before the alias.
        if (multiExpressionList != null) {
            for (ExpressionList row : multiExpressionList.getExprList()) {
                PlainSelect.acceptList(row.getExpressions(), visitor, context);
            }
        }
        PlainSelect.acceptNode(alias, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 99;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append("(").appendKey("VALUES").appendBlank();
        // This flag plays the role the iterator plays in toString: the separator goes only between
        // rows.
        boolean first = true;
        for (ExpressionList row : multiExpressionList.getExprList()) {
            if (!first) {
                format.append(",").appendBlank();
            }
            first = false;
            PlainSelect.formatList(format, row.getExpressions(), true, !noBrackets);
        }
        format.append(")");
        if (alias != null) {
            format.append(alias);
            if (columnNames != null) {
                // The column names are added as ready-made text from getStringList rather than
                // being formatted node by node.
                format.append(PlainSelect.getStringList(columnNames, true, true));
            }
        }
    }
}
