/*
 * Represents a SKIP clause whose count comes from one of three sources: a literal row count, a
 * JDBC parameter node or a variable name. getCountText picks the first of these that is set, in
 * that order, and both printers use it. Only the JDBC parameter is a child node, so it is the only
 * thing the traversal visits.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * Informix "SKIP n"; the count is a number, a JDBC parameter or a variable name.
 */
public class Skip extends AbstractExpressNode {

    private Long rowCount;
    private JdbcParameter jdbcParameter;
    private String variable;

    public Long getRowCount() {
        return rowCount;
    }

    public void setRowCount(Long rowCount) {
        this.rowCount = rowCount;
    }

    public JdbcParameter getJdbcParameter() {
        return jdbcParameter;
    }

    public void setJdbcParameter(JdbcParameter jdbcParameter) {
        this.jdbcParameter = jdbcParameter;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    /**
     * Example: rowCount 10 with the variable 'n' also set gives '10'; with only the variable set
     * it gives 'n'; with none set it returns null.
     */
    private String getCountText() {
        if (rowCount != null) {
            return rowCount.toString();
        }
        if (jdbcParameter != null) {
            return jdbcParameter.toString();
        }
        return variable;
    }

    @Override
    public String toString() {
        String result = "SKIP ";
        String count = getCountText();
        // With no count set, the result is just 'SKIP ', trailing blank included.
        if (count != null) {
            result += count;
        }
        return result;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(jdbcParameter, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 93;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("SKIP").appendBlank();
        // When the parameter wins the priority, it is appended as a node so the format can render
        // it itself; in every other case the computed text is appended.
        if (rowCount == null && jdbcParameter != null) {
            format.append(jdbcParameter);
        } else {
            format.append(getCountText());
        }
    }
}
