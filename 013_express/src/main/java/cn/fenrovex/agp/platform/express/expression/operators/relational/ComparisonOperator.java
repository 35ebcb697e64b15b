/*
 * Base for comparison nodes that keeps the operator text fixed at construction plus two int
 * markers: which side carries the old Oracle (+) outer join mark, and which side is preceded by
 * PRIOR. toString and format emit the same token order: optional NOT, optional PRIOR, left,
 * optional (+), operator, optional PRIOR, right, optional (+).
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * A comparison "left OP right", with Oracle's old outer join mark "(+)" on one side and the
 * CONNECT BY PRIOR mark on one side.
 */
public abstract class ComparisonOperator extends BinaryExpression {
    public static final int NO_ORACLE_JOIN = 0;
    /**
     * ORACLE_JOIN_RIGHT puts (+) after the left operand, and ORACLE_JOIN_LEFT puts it after the
     * right operand, as toString and format show.
     */
    public static final int ORACLE_JOIN_RIGHT = 1;
    public static final int ORACLE_JOIN_LEFT = 2;
    public static final int NO_ORACLE_PRIOR = 0;
    public static final int ORACLE_PRIOR_START = 1;
    public static final int ORACLE_PRIOR_END = 2;

    private final String operator;
    private int oldOracleJoinSyntax = NO_ORACLE_JOIN;
    private int oraclePriorPosition = NO_ORACLE_PRIOR;

    public ComparisonOperator(String operator) {
        this.operator = operator;
    }

    @Override
    public String getStringExpression() {
        return operator;
    }

    public int getOldOracleJoinSyntax() {
        return oldOracleJoinSyntax;
    }

    public void setOldOracleJoinSyntax(int oldOracleJoinSyntax) {
        // Only 0 to 2 are accepted; for example 3 or -1 throws IllegalArgumentException naming the
        // value and leaves the field unchanged.
        if (oldOracleJoinSyntax < NO_ORACLE_JOIN || oldOracleJoinSyntax > ORACLE_JOIN_LEFT) {
            throw new IllegalArgumentException("unknown join type for oracle found (type=" + oldOracleJoinSyntax + ")");
        }
        this.oldOracleJoinSyntax = oldOracleJoinSyntax;
    }

    public int getOraclePriorPosition() {
        return oraclePriorPosition;
    }

    public void setOraclePriorPosition(int oraclePriorPosition) {
        // No range check here; any value other than ORACLE_PRIOR_START or ORACLE_PRIOR_END prints
        // no PRIOR.
        this.oraclePriorPosition = oraclePriorPosition;
    }

    @Override
    public String toString() {
        // For example, operator =, left a, right b, ORACLE_JOIN_RIGHT and ORACLE_PRIOR_END give
        // "a(+) = PRIOR b".
        return (isNot() ? "NOT " : "")
                + (oraclePriorPosition == ORACLE_PRIOR_START ? "PRIOR " : "")
                + getLeftExpression()
                + (oldOracleJoinSyntax == ORACLE_JOIN_RIGHT ? "(+)" : "")
                + " " + getStringExpression() + " "
                + (oraclePriorPosition == ORACLE_PRIOR_END ? "PRIOR " : "")
                + getRightExpression()
                + (oldOracleJoinSyntax == ORACLE_JOIN_LEFT ? "(+)" : "");
    }

    @Override
    public void format(ExpressFormat format) {
        // If the formatter's accept returns true for this node, nothing more is written here.
        if (format.accept(this)) {
            return;
        }
        if (isNot()) {
            format.appendKey("NOT", BlankType.Right);
        }
        if (oraclePriorPosition == ORACLE_PRIOR_START) {
            format.appendKey("PRIOR", BlankType.Right);
        }
        format.append(getLeftExpression());
        if (oldOracleJoinSyntax == ORACLE_JOIN_RIGHT) {
            format.append("(+)");
        }
        // The operator text passes through appendOperatorName first, and its result is what gets
        // written as a key.
        format.appendKey(format.appendOperatorName(getStringExpression()), BlankType.All);
        if (oraclePriorPosition == ORACLE_PRIOR_END) {
            format.appendKey("PRIOR", BlankType.Right);
        }
        format.append(getRightExpression());
        if (oldOracleJoinSyntax == ORACLE_JOIN_LEFT) {
            format.append("(+)");
        }
    }
}
