/*
 * Represents a positional bind parameter with an optional index and a flag that decides whether
 * the index is printed. format writes the same text as toString.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * A positional parameter "?", or "?n" when written with a fixed index.
 */
public class JdbcParameter extends ASTNodeAccessImpl implements Expression {
    /**
     * Kept even when the flag is false, but then it does not reach the output.
     */
    private Integer index;
    private boolean useFixedIndex = false;

    public JdbcParameter() {
    }

    public JdbcParameter(Integer index, boolean useFixedIndex) {
        this.index = index;
        this.useFixedIndex = useFixedIndex;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public boolean isUseFixedIndex() {
        return useFixedIndex;
    }

    public void setUseFixedIndex(boolean useFixedIndex) {
        this.useFixedIndex = useFixedIndex;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // With index 2 and the flag set the text is "?2"; with the flag clear it is "?" whatever
        // the index.
        return useFixedIndex ? "?" + index : "?";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // A leaf: traversal makes only the pre and post calls.
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 11;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // Unlike JdbcNamedParameter, the format hook is not consulted.
        format.append(toString());
    }
}
