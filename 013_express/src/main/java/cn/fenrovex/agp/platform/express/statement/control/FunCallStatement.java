/*
 * Wraps a single Function expression so that a function call can stand as a statement, adding only
 * the statement-level semicolon flag. Rendering and traversal delegate to the wrapped function.
 * When no function is set, toString yields just ";" if the flag is on, and format writes nothing.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

public class FunCallStatement extends AbstractExpressNode implements Statement {
    private Function function;

    /**
     * Leaves function null until setFunction is called; the renderers and traversal all handle
     * that case.
     */
    public FunCallStatement() {

    }

    public FunCallStatement(Function function) {
        this.function = function;
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (function != null) {
            function.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code, distinct from the other statement classes in this package.
        return 130;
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
        // Example: a function rendering as "f(1)" with the semicolon flag gives "f(1);". With no
        // function and the flag set, the result is just ";".
        String str = function == null ? "" : function.toString();
        return hasSemicolon ? str + ";" : str;
    }

    @Override
    public void format(ExpressFormat format) {
        // Unlike toString, format writes the semicolon only when a function is present.
        if (function != null) {
            function.format(format);
            if (hasSemicolon) {
                format.append(";");
            }
        }
    }

}
