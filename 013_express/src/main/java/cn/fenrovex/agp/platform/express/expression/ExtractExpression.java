/*
 * Represents an EXTRACT call: a part name kept as a plain string and one child expression. Only
 * the expression is a node, so traversal reaches it alone, while toString and format write both.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * "EXTRACT(name FROM expression)", e.g. EXTRACT(YEAR FROM d).
 */
public class ExtractExpression extends ASTNodeAccessImpl implements Expression {
    /**
     * Written verbatim inside the parentheses; nothing limits it to known part names.
     */
    private String name;
    private Expression expression;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        return "EXTRACT(" + name + " FROM " + expression + ')';
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // A null expression is skipped, so a half-built node can still be walked.
        if (expression != null) {
            expression.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 59;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // The name goes through appendKey like a keyword, and FROM gets BlankType.All for blanks
        // on both sides, so name MONTH with column c comes out as EXTRACT(MONTH FROM c).
        format.appendFunName("EXTRACT").append("(");
        format.appendKey(name);
        format.appendKey("FROM", BlankType.All);
        format.append(expression).append(")");
    }
}
