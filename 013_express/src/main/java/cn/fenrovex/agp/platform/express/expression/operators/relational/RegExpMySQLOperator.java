/*
 * Binary expression for a keyword-based regular-expression match whose text depends on a
 * RegExpMatchOperatorType and an RLIKE switch; getStringExpression combines the two, and toString
 * and format are inherited.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;

/**
 * MySQL "REGEXP" / "RLIKE", with "BINARY" for the case-sensitive form.
 */
public class RegExpMySQLOperator extends BinaryExpression {
    private RegExpMatchOperatorType operatorType;
    private boolean useRLike = false;

    public RegExpMySQLOperator(RegExpMatchOperatorType operatorType) {
        // Null is rejected at construction, so every node carries a type.
        if (operatorType == null) {
            throw new NullPointerException();
        }
        this.operatorType = operatorType;
    }

    public RegExpMatchOperatorType getOperatorType() {
        return operatorType;
    }

    public boolean isUseRLike() {
        return useRLike;
    }

    /**
     * Turns the switch on and returns this, so it can be chained after the constructor; nothing
     * here turns it back off.
     */
    public RegExpMySQLOperator useRLike() {
        useRLike = true;
        return this;
    }

    @Override
    public String getStringExpression() {
        // Only MATCH_CASESENSITIVE adds " BINARY": that type with RLIKE gives "RLIKE BINARY", and
        // any other type gives plain "REGEXP" or "RLIKE".
        return (useRLike ? "RLIKE" : "REGEXP")
                + (operatorType == RegExpMatchOperatorType.MATCH_CASESENSITIVE ? " BINARY" : "");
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
        return 52;
    }
}
