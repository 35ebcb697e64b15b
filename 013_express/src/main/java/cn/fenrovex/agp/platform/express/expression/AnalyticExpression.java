/*
 * Models an analytic function call and renders it two ways, as plain text through toString and
 * through an ExpressFormat, with both following the same order of parts. The partition and order
 * parts live in two clause objects that are created once and never replaced: the partition,
 * order-by and window accessors read and write through them instead of holding their own fields.
 * Both renderings, and the traversal, always include these two clauses, and the clauses decide
 * their own text. The remaining parts are optional and are null or false when absent.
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

import java.util.List;

/**
 * An analytic (window) function: "name([DISTINCT] expr[, offset[, default]] | *) [IGNORE NULLS]
 * [KEEP (...)] OVER|WITHIN GROUP ([PARTITION BY ...] [ORDER BY ... [frame]])". The PARTITION BY
 * and ORDER BY parts are child nodes of their own.
 */
public class AnalyticExpression extends ASTNodeAccessImpl implements Expression {
    /**
     * Final and created with the object, so setOrderByElements and setWindowElement change the
     * contents of this clause and never replace it. The window frame is kept here, which is why it
     * prints inside the ORDER BY part.
     */
    private final OrderByClause orderBy = new OrderByClause();
    private final PartitionByClause partitionBy = new PartitionByClause();
    private String name;
    private Expression expression;
    private Expression offset;
    private Expression defaultValue;
    private boolean allColumns = false;
    private KeepExpression keep = null;
    /**
     * Defaults to OVER; any type other than WITHIN_GROUP also prints as OVER.
     */
    private AnalyticType type = AnalyticType.OVER;
    private boolean distinct = false;
    private boolean ignoreNulls = false;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        // Dispatch for the untyped ExpressionVisitor; the typed ExpressVisitor goes through the
        // generic accept below.
        expressionVisitor.visit(this);
    }

    public List<OrderByElement> getOrderByElements() {
        return orderBy.getOrderByElements();
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        orderBy.setOrderByElements(orderByElements);
    }

    public KeepExpression getKeep() {
        return keep;
    }

    public void setKeep(KeepExpression keep) {
        this.keep = keep;
    }

    public ExpressionList getPartitionExpressionList() {
        return partitionBy.getPartitionExpressionList();
    }

    public void setPartitionExpressionList(ExpressionList partitionExpressionList) {
        partitionBy.setPartitionExpressionList(partitionExpressionList);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public Expression getOffset() {
        return offset;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    public Expression getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression defaultValue) {
        this.defaultValue = defaultValue;
    }

    public WindowElement getWindowElement() {
        return orderBy.getWindowElement();
    }

    public void setWindowElement(WindowElement windowElement) {
        orderBy.setWindowElement(windowElement);
    }

    public AnalyticType getType() {
        return type;
    }

    public void setType(AnalyticType type) {
        this.type = type;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isIgnoreNulls() {
        return ignoreNulls;
    }

    public void setIgnoreNulls(boolean ignoreNulls) {
        this.ignoreNulls = ignoreNulls;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public void setAllColumns(boolean allColumns) {
        this.allColumns = allColumns;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(name).append("(");
        if (distinct) {
            b.append("DISTINCT ");
        }
        // Offset prints only when there is an expression, and the default prints only when there
        // is an offset. For example, LAG with expression x, offset 1 and default 0 gives "LAG(x,
        // 1, 0) OVER (" followed by the clause text and ")".
        if (expression != null) {
            b.append(expression);
            if (offset != null) {
                b.append(", ").append(offset);
                if (defaultValue != null) {
                    b.append(", ").append(defaultValue);
                }
            }
        } else if (allColumns) {
            b.append("*");
        }
        if (ignoreNulls) {
            b.append(" IGNORE NULLS");
        }
        // The trailing blank is always written, so the next part, whether KEEP or OVER, needs no
        // leading space.
        b.append(") ");
        if (keep != null) {
            b.append(keep).append(" ");
        }
        b.append(type == AnalyticType.WITHIN_GROUP ? "WITHIN GROUP" : "OVER");
        b.append(" (");
        partitionBy.toStringPartitionBy(b);
        orderBy.toStringOrderByElements(b);
        b.append(")");
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Walks the operands, then KEEP, then the partition and order clauses, in the same order
        // they print. Offset and default are each visited whenever they are non-null, independent
        // of the expression.
        if (expression != null) {
            expression.accept(visitor, context);
        }
        if (offset != null) {
            offset.accept(visitor, context);
        }
        if (defaultValue != null) {
            defaultValue.accept(visitor, context);
        }
        if (keep != null) {
            keep.accept(visitor, context);
        }
        // Both clause nodes are always visited, even when they hold no elements, so a visitor sees
        // them on every analytic node.
        partitionBy.accept(visitor, context);
        orderBy.accept(visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 58;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // Mirrors toString part for part, but the name goes through appendFunName and keywords go
        // through appendKey, with BlankType giving the side where the blank goes.
        format.appendFunName(name).append("(");
        if (distinct) {
            format.appendKey("DISTINCT", BlankType.Right);
        }
        if (expression != null) {
            format.append(expression);
            if (offset != null) {
                format.append(",").appendBlank().append(offset);
                if (defaultValue != null) {
                    format.append(",").appendBlank().append(defaultValue);
                }
            }
        } else if (allColumns) {
            format.append("*");
        }
        if (ignoreNulls) {
            format.appendKey("IGNORE NULLS", BlankType.Left);
        }
        format.append(")").appendBlank();
        if (keep != null) {
            format.append(keep).appendBlank();
        }
        format.appendKey(type == AnalyticType.WITHIN_GROUP ? "WITHIN GROUP" : "OVER");
        format.appendBlank().append("(");
        format.append(partitionBy);
        format.append(orderBy);
        format.append(")");
    }
}
