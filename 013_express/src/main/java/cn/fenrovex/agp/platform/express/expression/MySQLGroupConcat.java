/*
 * Represents a GROUP_CONCAT call with its expression list, a DISTINCT flag, an optional ORDER BY
 * list and an optional separator. toString and format write the parts in the same order: DISTINCT,
 * the expressions, ORDER BY, SEPARATOR. Traversal visits the expression list and then the order
 * elements; the separator is plain text.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * MySQL "GROUP_CONCAT([DISTINCT] exprs [ORDER BY ...] [SEPARATOR 'x'])". The separator is kept
 * as written, quotes included.
 */
public class MySQLGroupConcat extends ASTNodeAccessImpl implements Expression {
    /**
     * Must be set before printing, since toString and format read its expressions without a null
     * check; only traversal skips a null list.
     */
    private ExpressionList expressionList;
    private boolean distinct = false;
    /**
     * Null or empty leaves ORDER BY out of both printed forms.
     */
    private List<OrderByElement> orderByElements;
    /**
     * Null leaves SEPARATOR out.
     */
    private String separator;

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(ExpressionList expressionList) {
        this.expressionList = expressionList;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GROUP_CONCAT(");
        if (isDistinct()) {
            b.append("DISTINCT ");
        }
        b.append(PlainSelect.getStringList(expressionList.getExpressions(), true, false));
        if (orderByElements != null && !orderByElements.isEmpty()) {
            b.append(" ORDER BY ");
            b.append(PlainSelect.getStringList(orderByElements, true, false));
        }
        if (separator != null) {
            b.append(" SEPARATOR ").append(separator);
        }
        b.append(")");
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Expressions are visited before order elements, matching the printed order.
        visitor.preVisit(this, context);
        if (expressionList != null) {
            expressionList.accept(visitor, context);
        }
        if (orderByElements != null) {
            for (OrderByElement element : orderByElements) {
                element.accept(visitor, context);
            }
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 61;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // For distinct expressions a and b with separator ';', these calls write
        // GROUP_CONCAT(DISTINCT a, b SEPARATOR ';') when each blank is one space.
        format.appendFunName("GROUP_CONCAT").append("(");
        if (distinct) {
            // The right blank separates DISTINCT from the first expression.
            format.appendKey("DISTINCT", BlankType.Right);
        }
        List<Expression> list = expressionList.getExpressions();
        // The list returned by getExpressions is used without a null check.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                format.append(",").appendBlank();
            }
            format.append(list.get(i));
        }
        if (orderByElements != null && !orderByElements.isEmpty()) {
            // BlankType.All puts a blank on both sides, since ORDER BY follows an expression
            // directly.
            format.appendKey("ORDER BY", BlankType.All);
            for (int i = 0; i < orderByElements.size(); i++) {
                if (i > 0) {
                    format.append(",").appendBlank();
                }
                format.append(orderByElements.get(i));
            }
        }
        if (separator != null) {
            // The separator text is appended as stored, quotes and all, right after the keyword's
            // trailing blank.
            format.appendKey("SEPARATOR", BlankType.All).append(separator);
        }
        format.append(")");
    }
}
