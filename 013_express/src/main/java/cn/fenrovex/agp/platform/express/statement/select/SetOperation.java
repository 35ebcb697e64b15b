/*
 * Keeps a single SetOperationType, fixed at construction, and derives both its plain and formatted
 * text from the constant name, so the INTERSECT type prints as INTERSECT.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList.SetOperationType;

/**
 * The operator between two selects of a set operation list; prints its type name.
 */
public abstract class SetOperation extends ASTNodeAccessImpl {

    private SetOperationType type;

    public SetOperation(SetOperationType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type.name();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // An operator has no child nodes, so traversal is just the pre- and post-visit calls.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public void format(ExpressFormat format) {
        // Because format goes through toString, a subclass that extends toString, for example by
        // adding a modifier, changes the formatted keyword too.
        format.appendKey(toString());
    }
}
