/*
 * Holds a VALUES list that can stand as a statement or serve as a select body. toString and format
 * both write VALUES, then the expression list through PlainSelect with the same two flags, then a
 * semicolon only when the flag is set. The traversal visits each expression between preVisit and
 * postVisit.
 */
package cn.fenrovex.agp.platform.express.statement.values;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.SelectBody;

import java.util.List;

/**
 * "VALUES (a, b, ...)", usable as a statement or as a select body.
 */
public class ValuesStatement extends AbstractExpressNode implements Statement, SelectBody {

    /**
     * Given in the constructor and replaceable with setExpressions; the field holds the list that
     * was passed in, not a copy.
     */
    private List<Expression> expressions;
    /**
     * Starts false, so a VALUES list used as a select body prints without a semicolon unless
     * setHasSemicolon is called.
     */
    private boolean hasSemicolon;

    public ValuesStatement(List<Expression> expressions) {
        this.expressions = expressions;
    }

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

    public List<Expression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression> list) {
        expressions = list;
    }

    @Override
    public String toString() {
        // The text matches the keyword, list and semicolon order that format writes.
        return "VALUES " + PlainSelect.getStringList(expressions, true, true) + (hasSemicolon ? ";" : "");
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(expressions, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Constant code that identifies this node class to callers of getNodeType.
        return 108;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendKey("VALUES").appendBlank();
        PlainSelect.formatList(format, expressions, true, true);
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
