/*
 * Holds an alias name and whether the AS keyword is written, and renders it as plain text through
 * toString and as formatted text through an ExpressFormat. Both renderings put the separating
 * blank first, so a caller appends the alias right after the aliased item without adding a space.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * The alias of a table or select item. Its text starts with the blank that separates it from the
 * aliased item: " AS name" or " name".
 */
public class Alias extends AbstractExpressNode {
    private String name;
    /**
     * Defaults to true, so the one-argument constructor gives " AS name"; name t with useAs false
     * renders as " t".
     */
    private boolean useAs = true;

    public Alias(String name) {
        this.name = name;
    }

    public Alias(String name, boolean useAs) {
        this.name = name;
        this.useAs = useAs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUseAs() {
        return useAs;
    }

    public void setUseAs(boolean useAs) {
        this.useAs = useAs;
    }

    @Override
    public String toString() {
        return (useAs ? " AS " : " ") + name;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // The alias is a leaf, so pre and post visit run back to back with nothing walked between
        // them.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 66;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // The leading blank is written here, not by the caller. The name goes through appendAlias
        // instead of plain append, so the format treats it as an alias.
        format.appendBlank();
        if (useAs) {
            format.appendKey("AS").appendBlank();
        }
        format.appendAlias(name);
    }
}
