/*
 * An ALL comparison operand that wraps a subquery. Both toString and format emit the ALL keyword
 * followed by the subquery. Traversal visits the node, then the subquery, then the node again.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

public class AllComparisonExpression extends ASTNodeAccessImpl implements Expression {
    private SubSelect subSelect;

    public AllComparisonExpression(SubSelect subSelect) {
        this.subSelect = subSelect;
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    public void setSubSelect(SubSelect subSelect) {
        this.subSelect = subSelect;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return "ALL " + subSelect.toString();
    }

    public <R, C extends VisitorContext>
    R accept(ExpressVisitor<R,C> visitor, C context) {
        return visitor.accept(this, context);
    }
    /**
     * The order is pre-visit, then the subquery if present, then post-visit, so a traversal
     * visitor sees the subquery nested inside this node.
     */
    public <C extends VisitorContext>
    void accept(TraversalVisitor< C> visitor, C context) {
        visitor.preVisit(this, context);
        if (subSelect != null)
            subSelect.accept(visitor,context);
        visitor.postVisit(this, context);
    }

    public boolean needBracket()
    { return false;  }

    @Override
    public int getNodeType() {
        return 67;
    }

    @Override
    public void format(ExpressFormat format) {
        // BlankType.Right places a blank after the keyword, separating it from the subquery text.
        format.appendKey("ALL", BlankType.Right);
        format.append(subSelect);
    }
}
