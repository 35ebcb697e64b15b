/*
 * Holds the START WITH and CONNECT BY parts of an Oracle hierarchical clause and keeps the order
 * in which they were written. toString, traversal and format all read connectFirst, so the two
 * parts come out in that same order. toString gives one line with a blank before each keyword.
 * format starts each part on a new line, with its keyword placed by appendKeyInHeader.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * Oracle's hierarchical query clause "[START WITH cond] CONNECT BY [NOCYCLE] cond", in either
 * order (connectFirst when CONNECT BY was written first). The text starts with a blank.
 */
public class OracleHierarchicalExpression extends ASTNodeAccessImpl implements Expression {
    private Expression startExpression;
    private Expression connectExpression;
    /**
     * When this is false, no NOCYCLE word is written, neither by toString nor by format.
     */
    private boolean noCycle = false;
    /**
     * False puts START WITH first, which is also the default order.
     */
    private boolean connectFirst = false;

    public Expression getStartExpression() {
        return startExpression;
    }

    public void setStartExpression(Expression startExpression) {
        this.startExpression = startExpression;
    }

    public Expression getConnectExpression() {
        return connectExpression;
    }

    public void setConnectExpression(Expression connectExpression) {
        this.connectExpression = connectExpression;
    }

    public boolean isNoCycle() {
        return noCycle;
    }

    public void setNoCycle(boolean noCycle) {
        this.noCycle = noCycle;
    }

    public boolean isConnectFirst() {
        return connectFirst;
    }

    public void setConnectFirst(boolean connectFirst) {
        this.connectFirst = connectFirst;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The CONNECT BY text is built once and then appended either before or after START WITH.
        // Example: connectFirst false, start "p IS NULL", connect "id = pid", noCycle true gives "
        // START WITH p IS NULL CONNECT BY NOCYCLE id = pid".
        String connect = " CONNECT BY " + (noCycle ? "NOCYCLE " : "") + connectExpression;
        if (connectFirst) {
            b.append(connect);
        }
        // START WITH is optional. When it is null, only the CONNECT BY text is written.
        if (startExpression != null) {
            b.append(" START WITH ").append(startExpression);
        }
        if (!connectFirst) {
            b.append(connect);
        }
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Children are visited in written order, so a visitor sees the connect condition first
        // only when connectFirst is set.
        if (connectFirst && connectExpression != null) {
            connectExpression.accept(visitor, context);
        }
        if (startExpression != null) {
            startExpression.accept(visitor, context);
        }
        if (!connectFirst && connectExpression != null) {
            connectExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 63;
    }

    private void formatConnect(ExpressFormat format) {
        // Unlike toString, each part begins on a new line and not with a leading blank.
        format.appendBreakLine();
        format.appendKeyInHeader("CONNECT BY").appendBlank();
        if (noCycle) {
            // BlankType.Right puts the blank after NOCYCLE, which keeps it apart from the
            // condition that follows.
            format.appendKey("NOCYCLE", BlankType.Right);
        }
        format.append(connectExpression);
    }

    @Override
    public void format(ExpressFormat format) {
        if (connectFirst) {
            formatConnect(format);
        }
        if (startExpression != null) {
            format.appendBreakLine();
            format.appendKeyInHeader("START WITH").appendBlank();
            format.append(startExpression);
        }
        if (!connectFirst) {
            formatConnect(format);
        }
    }
}
