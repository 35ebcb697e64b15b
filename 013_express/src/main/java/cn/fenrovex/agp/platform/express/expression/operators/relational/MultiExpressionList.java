/*
 * Item list made of bracketed expression lists that must all have the same length.
 * addExpressionList checks each new list against the first one, toString delegates to
 * PlainSelect.getStringList, format writes the lists separated by a comma and a line break, and
 * the traversal visits every list in order between the pre and post visits.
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
 * Several bracketed expression lists separated by commas, e.g. the rows of VALUES (1, 2), (3, 4).
 */
public class MultiExpressionList extends AbstractExpressNode implements ItemsList {
    /**
     * Created empty in the constructor and grown through addExpressionList; getExprList exposes
     * the same list, and changes made through it skip the size check.
     */
    private List<ExpressionList> exprList;

    public MultiExpressionList() {
        this.exprList = new ArrayList<>();
    }

    public List<ExpressionList> getExprList() {
        return exprList;
    }

    public void addExpressionList(ExpressionList el) {
        // Only the first list is compared, so adding (1, 2) and then (3) throws, while an empty
        // list accepts a first list of any size.
        if (!exprList.isEmpty() && exprList.get(0).getExpressions().size() != el.getExpressions().size()) {
            throw new IllegalArgumentException("different count of parameters");
        }
        exprList.add(el);
    }

    public void addExpressionList(List<Expression> list) {
        // Both convenience overloads wrap their input in a new ExpressionList and go through the
        // same size check.
        addExpressionList(new ExpressionList(list));
    }

    public void addExpressionList(Expression... expr) {
        addExpressionList(new ExpressionList(Arrays.asList(expr)));
    }

    @Override
    public <R, C> R accept(ItemsListVisitor<R, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        return PlainSelect.getStringList(exprList, true, false);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        for (ExpressionList list : exprList) {
            list.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 39;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        for (int i = 0; i < exprList.size(); i++) {
            if (i > 0) {
                // The separator is written before every list but the first, so lists come out as
                // list, comma, line break, list, with no trailing comma.
                format.append(",").appendBreakLine();
            }
            format.append(exprList.get(i));
        }
    }
}
