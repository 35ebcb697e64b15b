/*
 * Node for a logical OR between two expressions. It has only the two-operand constructor, and
 * besides the symbol, visitor dispatch and type code 27, it borrows the layout of AND.
 */
package cn.fenrovex.agp.platform.express.expression.operators.conditional;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class OrExpression extends BinaryExpression {
    public OrExpression(Expression leftExpression, Expression rightExpression) {
        super(leftExpression, rightExpression);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String getStringExpression() {
        // The operator is the word OR, so the text reads as "a OR b" wherever this string is
        // placed between the operands.
        return "OR";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 27;
    }

    /**
     * Same layout as AND: the operator goes into the header column before the right operand.
     */
    @Override
    public void format(ExpressFormat format) {
        // Calls the static AndExpression.formatLogic with this node, so any change there alters
        // the output of both AND and OR.
        AndExpression.formatLogic(this, format);
    }
}
