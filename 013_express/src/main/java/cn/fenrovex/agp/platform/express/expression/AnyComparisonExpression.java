/*
 * Pairs a quantifier with a sub-select. The quantifier is held as an AnyType enum whose constant
 * name is printed as the keyword. Both fields are fixed at construction, and rendering and
 * traversal read them directly.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.BlankType;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

/**
 * The keyword ANY or SOME followed by a sub-select.
 */
public class AnyComparisonExpression extends ASTNodeAccessImpl implements Expression {
    private final SubSelect subSelect;
    /**
     * Printed through name(), so the enum constant's name is the exact SQL keyword text.
     */
    private final AnyType anyType;

    public AnyComparisonExpression(AnyType anyType, SubSelect subSelect) {
        this.anyType = anyType;
        this.subSelect = subSelect;
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    public AnyType getAnyType() {
        return anyType;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Unlike the traversal below, this does not check subSelect for null.
        return anyType.name() + " " + subSelect.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // A null sub-select is skipped, so the visitor then sees only the pre and post visit of
        // this node.
        if (subSelect != null) {
            subSelect.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 44;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // BlankType.Right puts the separating space after the keyword, giving the same "ANY
        // (…)"-style spacing as toString.
        format.appendKey(anyType.name(), BlankType.Right);
        format.append(subSelect);
    }
}
