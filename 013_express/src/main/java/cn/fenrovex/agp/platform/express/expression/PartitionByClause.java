/*
 * Holds the expression list of a PARTITION BY inside an analytic clause. toString and format write
 * the keyword, the expressions separated by commas, and a trailing blank. isEmpty decides for both
 * whether anything is written. Traversal hands the whole ExpressionList to the visitor, not each
 * expression one by one.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * The "PARTITION BY a, b " part inside an analytic OVER (...); empty text when it has no
 * expressions.
 */
public class PartitionByClause extends AbstractExpressNode {
    private ExpressionList partitionExpressionList;

    public ExpressionList getPartitionExpressionList() {
        return partitionExpressionList;
    }

    public void setPartitionExpressionList(ExpressionList partitionExpressionList) {
        this.partitionExpressionList = partitionExpressionList;
    }

    /**
     * Empty when the list object is null, when its expression list is null, or when that list has
     * no entries. All three cases write nothing.
     */
    boolean isEmpty() {
        return partitionExpressionList == null || partitionExpressionList.getExpressions() == null
                || partitionExpressionList.getExpressions().isEmpty();
    }

    void toStringPartitionBy(StringBuilder b) {
        if (isEmpty()) {
            return;
        }
        b.append("PARTITION BY ");
        b.append(PlainSelect.getStringList(partitionExpressionList.getExpressions(), true, false));
        // The trailing blank keeps this text apart from whatever follows it inside the OVER
        // brackets.
        b.append(" ");
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        toStringPartitionBy(b);
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Only null is checked here, so a list with no expressions is still visited although
        // nothing is printed.
        if (partitionExpressionList != null) {
            partitionExpressionList.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 69;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        if (isEmpty()) {
            return;
        }
        format.appendKey("PARTITION BY", BlankType.Right);
        List<Expression> list = partitionExpressionList.getExpressions();
        // Each expression after the first gets a comma and a blank before it, e.g. two expressions
        // "a" and "b" give "PARTITION BY a, b ".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                format.append(",").appendBlank();
            }
            format.append(list.get(i));
        }
        // The trailing blank matches the one toStringPartitionBy adds, so format and toString give
        // the same spacing.
        format.appendBlank();
    }
}
