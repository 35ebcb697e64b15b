/*
 * Specializes the set operator for UNION, adding ALL and DISTINCT modifiers that extend the
 * printed keyword.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList.SetOperationType;

/**
 * UNION, optionally ALL or DISTINCT.
 */
public class UnionOp extends SetOperation {

    private boolean distinct;
    private boolean all;

    public UnionOp() {
        super(SetOperationType.UNION);
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * ALL is checked first, so with both flags set the text is 'UNION ALL'; with only distinct set
     * it is 'UNION DISTINCT', and with neither it is just 'UNION'.
     */
    @Override
    public String toString() {
        String allDistinct = "";
        if (isAll()) {
            allDistinct = " ALL";
        } else if (isDistinct()) {
            allDistinct = " DISTINCT";
        }
        return super.toString() + allDistinct;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public int getNodeType() {
        return 98;
    }

    @Override
    public void format(ExpressFormat format) {
        // Writes the whole text, modifier included, as one keyword, so the formatter treats 'UNION
        // ALL' as a single unit.
        format.appendKey(toString());
    }
}
