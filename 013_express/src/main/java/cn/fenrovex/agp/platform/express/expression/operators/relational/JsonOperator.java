/*
 * Binary expression whose operator text is whatever string the constructor receives;
 * getStringExpression returns it unchanged, and toString and format are inherited from
 * BinaryExpression.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;

/**
 * A JSON operator between two operands (PostgreSQL "?", "?|", "?&", "@>", "<@", "||", "-", ...).
 */
public class JsonOperator extends BinaryExpression {
    /**
     * Final and set once, so a node's operator cannot change after construction; its content is
     * not checked.
     */
    private final String op;

    public JsonOperator(String op) {
        this.op = op;
    }

    @Override
    public String getStringExpression() {
        return op;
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
        return 56;
    }
}
