/*
 * Represents the bare star select item as a leaf node. toString and format both emit a lone
 * asterisk, the result visitor gets one callback, and a traversal visitor sees preVisit followed
 * at once by postVisit.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * The "*" select item.
 */
public class AllColumns extends ASTNodeAccessImpl implements SelectItem {

    @Override
    public String toString() {
        return "*";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // There are no child nodes to walk, so the pre and post visits come back to back.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 132;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append("*");
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
