/*
 * Holds an equality comparison node whose operator text "=" is fixed through the
 * ComparisonOperator constructor. It dispatches itself to both visitor styles.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;

public class EqualsTo extends ComparisonOperator
{
    /**
     * Leaves both operands unset; they must be filled through the setters before the node is
     * visited or formatted.
     */
    public EqualsTo() {
        super("=");
    }
    
    public EqualsTo(final Expression left, final Expression right) {
        super("=");
        this.setLeftExpression(left);
        this.setRightExpression(right);
    }
    
    @Override
    public void accept(final ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
    
    @Override
    public <R, C extends VisitorContext> R accept(final ExpressVisitor<R, C> visitor, final C context) {
        return visitor.accept(this, context);
    }
    
    @Override
    public int getNodeType() {
        return 22;
    }
}
