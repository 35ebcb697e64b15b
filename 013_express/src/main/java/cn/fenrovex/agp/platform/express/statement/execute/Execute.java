/*
 * Models an EXEC/EXECUTE/CALL statement node and renders it two ways: toString builds a one-line
 * string, and format writes the same pieces through an ExpressFormat, marking the keyword with
 * appendKey. Both print the enum constant's name, then the procedure name, then an argument list
 * only when hasArguments holds, then an optional semicolon, so the two must be changed together.
 * The traversal accept visits the argument list between preVisit and postVisit.
 */
package cn.fenrovex.agp.platform.express.statement.execute;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * EXEC/EXECUTE/CALL name args; the arguments print in brackets when parenthesis is set.
 */
public class Execute extends AbstractExpressNode implements Statement {

    public enum EXEC_TYPE {
        EXECUTE,
        EXEC,
        CALL
    }

    /**
     * Defaults to EXECUTE; the constant's name() is the printed keyword, so renaming a constant
     * changes the output.
     */
    private EXEC_TYPE execType = EXEC_TYPE.EXECUTE;
    private String name;
    private ExpressionList exprList;
    private boolean parenthesis = false;
    private boolean hasSemicolon;

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    @Override
    public boolean hasSemicolon() {
        return hasSemicolon;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Joins the name parts with ".".
     */
    public void setName(List<String> names) {
        // A null list makes String.join throw NullPointerException, and an empty list yields an
        // empty name; for example, the parts dbo and proc give dbo.proc.
        this.name = String.join(".", names);
    }

    public ExpressionList getExprList() {
        return exprList;
    }

    public void setExprList(ExpressionList exprList) {
        this.exprList = exprList;
    }

    public EXEC_TYPE getExecType() {
        return execType;
    }

    public void setExecType(EXEC_TYPE execType) {
        this.execType = execType;
    }

    public boolean isParenthesis() {
        return parenthesis;
    }

    public void setParenthesis(boolean parenthesis) {
        this.parenthesis = parenthesis;
    }

    /**
     * Both the holder and its inner list must be non-null, so an ExpressionList whose expressions
     * are null prints no argument part and leaves no stray blank after the name.
     */
    private boolean hasArguments() {
        return exprList != null && exprList.getExpressions() != null;
    }

    @Override
    public String toString() {
        return execType.name() + " " + name
                + (hasArguments() ? " " + PlainSelect.getStringList(exprList.getExpressions(), true, parenthesis) : "")
                + (hasSemicolon ? ";" : "");
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Only the holder is checked here, unlike hasArguments, so a holder with null expressions
        // is still visited.
        if (exprList != null) {
            exprList.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 114;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey(execType.name()).appendBlank().append(name);
        if (hasArguments()) {
            format.appendBlank();
            PlainSelect.formatList(format, exprList.getExpressions(), true, parenthesis);
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
