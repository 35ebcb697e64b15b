/*
 * Holds an ordered list of expressions and writes them as a parenthesized, comma-separated list.
 * It takes part in both visitor families of the tree and in ItemsListVisitor dispatch, and its
 * traversal visits the elements in list order. The list field may be null: traversal and format
 * treat that like an empty list, while toString hands it to PlainSelect.getStringList.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bracketed, comma separated list of expressions, e.g. function arguments or the items of IN.
 */
public class ExpressionList extends AbstractExpressNode implements ItemsList {
    private List<Expression> expressions;

    public ExpressionList() {
    }

    public ExpressionList(List<Expression> expressions) {
        // Keeps the caller's list itself, so later changes to that list show up in this node.
        this.expressions = expressions;
    }

    public ExpressionList(Expression... expressions) {
        // Copies the varargs into a new ArrayList, so unlike a bare Arrays.asList result the list
        // can grow or shrink; calling with no arguments gives an empty list.
        this.expressions = new ArrayList<>(Arrays.asList(expressions));
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression> list) {
        expressions = list;
    }

    @Override
    public <R, C> R accept(ItemsListVisitor<R, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        return PlainSelect.getStringList(expressions, true, true);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (expressions != null) {
            for (int i = 0; i < expressions.size(); i++) {
                expressions.get(i).accept(visitor, context);
            }
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 38;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // For example, elements a, b, c are written as "(a, b, c)": a comma and a blank go before
        // every element after the first, and a null or empty list gives "()".
        format.append("(");
        if (expressions != null) {
            for (int i = 0; i < expressions.size(); i++) {
                if (i > 0) {
                    format.append(",").appendBlank();
                }
                format.append(expressions.get(i));
            }
        }
        format.append(")");
    }
}
