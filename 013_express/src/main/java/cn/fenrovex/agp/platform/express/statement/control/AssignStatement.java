/*
 * Represents one variable assignment as a statement node. The node holds an optional SET keyword
 * flag, an optional variable prefix, the variable name and a right-hand expression. The same
 * fields drive two renderers: toString builds plain text, and format writes through an
 * ExpressFormat, with the same tokens in the same order. A traversal visitor sees the node before
 * and after its right-hand expression, which is the only child it descends into. Each flag
 * (hasSet, isOracleAssign, hasSemicolon) only adds a token when true and never removes one.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

/**
 * Assignment statement in this format: "SET varName = rightExpression "
 *
 */
public class AssignStatement extends AbstractExpressNode implements Statement {
    boolean hasSet;
    /**
     * When true, a colon is written before the equals sign, giving the ':=' form instead of '='.
     */
    boolean isOracleAssign;

    public boolean isOracleAssign() {
        return isOracleAssign;
    }

    public void setOracleAssign(boolean isOracleAssign) {
        this.isOracleAssign = isOracleAssign;
    }

    // 变量前缀
    String varPrefix;

    /**
     * Returns varPrefix. The prefix is written directly before varName with no separator, so any
     * marker it carries must be part of the prefix text itself.
     */
    public String getVarPrefixName() {
        return varPrefix;
    }

    public void setVarPrefixName(String varName) {
        this.varPrefix = varName;
    }

    String varName;

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }
    Expression rightExpression;

    public Expression getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(Expression rightExpression) {
        this.rightExpression = rightExpression;
    }

    public boolean isHasSet() {
        return hasSet;
    }

    public void setHasSet(boolean hasSet) {
        this.hasSet = hasSet;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (rightExpression != null) {
            rightExpression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code; each statement class in this package returns its own distinct
        // value, 125 to 130 here.
        return 129;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    private boolean hasSemicolon;
    /**
     * 设置是否已句尾分号
     *
     * @param hasSemicolon
     */
    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    /**
     * 返回是否已句尾分号
     *
     * @return
     */
    @Override
    public boolean hasSemicolon() {
        return hasSemicolon;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        // Example: hasSet true, prefix "@", name "x", right expression "1" and the semicolon flag
        // give "SET @x = 1;". With isOracleAssign and no SET, the same name and value give "x :=
        // 1".
        if (hasSet) {
            sb.append("SET ");
        }
        // An empty prefix is skipped the same way as a null one.
        if (varPrefix != null && !varPrefix.isEmpty()) {
            sb.append(varPrefix);
        }
        if (varName != null) {
            sb.append(varName);
        }
        // The blank is written even when varName is null, so the equals sign is always preceded by
        // a space.
        sb.append(" ");
        if (isOracleAssign) {
            sb.append(":");
        }
        sb.append("= ");
        if (rightExpression != null) {
            sb.append(rightExpression);
        }
        if (hasSemicolon) {
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public void format(ExpressFormat format) {
        // When format.accept returns true, the default rendering below is skipped entirely.
        if (format.accept(this)) {
            return;
        }
        if (hasSet) {
            format.appendKey("SET").appendBlank();
        }
        if (varPrefix != null && !varPrefix.isEmpty()) {
            format.append(varPrefix);
        }
        if (varName != null) {
            format.append(varName);
        }
        format.appendBlank();
        if (isOracleAssign) {
            format.append(":");
        }
        format.append("= ");
        if (rightExpression != null) {
            // The right-hand expression is handed to the formatter as a node rather than as
            // pre-built text.
            format.append(rightExpression);
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }

}
