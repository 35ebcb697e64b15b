/*
 * Holds the logical AND node of an expression tree, with both operands passed to the constructor.
 * The node dispatches to both visitor styles and reports "AND" as its operator text. It lays
 * itself out through formatLogic, which writes the left operand, the keyword and the right
 * operand, with NOT in front when the node is negated.
 */
package cn.fenrovex.agp.platform.express.expression.operators.conditional;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class AndExpression extends BinaryExpression
{
    public AndExpression(final Expression leftExpression, final Expression rightExpression) {
        this.setLeftExpression(leftExpression);
        this.setRightExpression(rightExpression);
    }
    
    @Override
    public void accept(final ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
    
    @Override
    public String getStringExpression() {
        return "AND";
    }
    
    @Override
    public <R, C extends VisitorContext> R accept(final ExpressVisitor<R, C> visitor, final C context) {
        return visitor.accept(this, context);
    }
    
    @Override
    public int getNodeType() {
        return 26;
    }
    
    /**
     * Package-level and typed on BinaryExpression, so any operator in this package can share it;
     * the keyword comes from getStringExpression. Under SingleFormat the position calls do nothing
     * and the result is "a AND b" on one line.
     */
    static void formatLogic(final BinaryExpression expr, final ExpressFormat format) {
        // A true result means the format has already written this node itself, so the default
        // layout must be skipped.
        if (format.accept(expr)) {
            return;
        }
        format.savePosition();
        if (expr.isNot()) {
            format.appendKey("NOT").appendBlank();
        }
        format.append(expr.getLeftExpression()).appendBlank();
        // Opens a 4-wide header column inside the level saved above. In MultiLineFormat "AND" then
        // gets 4 - 3 - 1 = 0 pad blanks, so it starts at the level's indent on a new line.
        format.offsetPosition(4);
        format.appendKeyInHeader(expr.getStringExpression());
        format.appendBlank();
        format.append(expr.getRightExpression());
        format.restorePosition();
    }
    
    @Override
    public void format(final ExpressFormat format) {
        formatLogic(this, format);
    }
}
