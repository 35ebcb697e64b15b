/*
 * Represents a named bind parameter holding only its name. toString always gives the colon form.
 * format first offers the node to the format's hook and otherwise writes the name in the target's
 * style.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * A named parameter ":name". Formatting writes it in the target vendor's style (":name", or
 * "@name" for SQL Server) unless the format's hook writes it.
 */
public class JdbcNamedParameter extends ASTNodeAccessImpl implements Expression {
    private String name;

    /**
     * Leaves the name unset until setName is called.
     */
    public JdbcNamedParameter() {
    }

    public JdbcNamedParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Ignores the target vendor; format is the path that adapts the prefix.
        return ":" + name;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // No children: traversal is just the pre and post calls.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 12;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // A true result means the hook has already written the parameter, so nothing more is
        // appended.
        if (format.accept(this)) {
            return;
        }
        format.appendVarName(name);
    }
}
