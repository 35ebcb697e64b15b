/*
 * Node for the binary / operator built on BinaryExpression; this class supplies only the symbol,
 * the visitor dispatch and its type code 19.
 */
package cn.fenrovex.agp.platform.express.expression.operators.arithmetic;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;

public class Division extends BinaryExpression {
    /**
     * Only a no-argument constructor exists, so operands are not supplied at construction.
     */
    public Division() {
    }

    @Override
    public String getStringExpression() {
        return "/";
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 19;
    }
}
