/*
 * Pattern-match node built on BinaryExpression that adds an optional escape character and a
 * case-insensitive switch. getStringExpression builds the operator text from the inherited NOT
 * flag and that switch, and both toString and format place it between the operands, with the
 * ESCAPE clause last when one is set.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.ExpressionVisitor;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * "left [NOT] LIKE right [ESCAPE 'c']", or ILIKE when case-insensitive. NOT is written before the
 * operator, not before the left operand.
 */
public class LikeExpression extends BinaryExpression {
    /**
     * Null means no ESCAPE clause; the value is wrapped in single quotes exactly as given.
     */
    private String escape = null;
    private boolean caseInsensitive = false;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String getStringExpression() {
        // For example, NOT set with caseInsensitive true yields "NOT ILIKE".
        return (isNot() ? "NOT " : "") + (caseInsensitive ? "ILIKE" : "LIKE");
    }

    public String getEscape() {
        return escape;
    }

    public void setEscape(String escape) {
        this.escape = escape;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    @Override
    public String toString() {
        return getLeftExpression() + " " + getStringExpression() + " " + getRightExpression()
                + (escape != null ? " ESCAPE '" + escape + "'" : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 36;
    }

    @Override
    public void format(ExpressFormat format) {
        // Skips the default layout when the format has already written this node.
        if (format.accept(this)) {
            return;
        }
        format.append(getLeftExpression());
        // The combined text, including any NOT, passes through appendOperatorName and is written
        // as one keyword with blanks on both sides.
        format.appendKey(format.appendOperatorName(getStringExpression()), BlankType.All);
        format.append(getRightExpression());
        if (escape != null) {
            format.appendKey("ESCAPE", BlankType.All).append("'" + escape + "'");
        }
    }
}
