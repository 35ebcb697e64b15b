/*
 * Holds the DISTINCT modifier of a select: a flag chooses the keyword UNIQUE over DISTINCT, and an
 * optional item list adds an ON clause. toString builds its text with PlainSelect.getStringList,
 * while format writes keywords through appendKey and hands the bracketed list to
 * PlainSelect.formatList. Traversal walks the ON items between the pre and post visits.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

/**
 * "DISTINCT" or "UNIQUE", optionally "DISTINCT ON (items)".
 */
public class Distinct extends AbstractExpressNode {

    /**
     * Null and empty are treated alike here: neither prints an ON clause in toString or format.
     */
    private List<SelectItem> onSelectItems;
    /**
     * Defaults to false, so the no-argument constructor yields the DISTINCT keyword.
     */
    private boolean useUnique = false;

    public Distinct() {
    }

    public Distinct(boolean useUnique) {
        this.useUnique = useUnique;
    }

    public List<SelectItem> getOnSelectItems() {
        return onSelectItems;
    }

    public void setOnSelectItems(List<SelectItem> onSelectItems) {
        this.onSelectItems = onSelectItems;
    }

    public boolean isUseUnique() {
        return useUnique;
    }

    public void setUseUnique(boolean useUnique) {
        this.useUnique = useUnique;
    }

    @Override
    public String toString() {
        String sql = useUnique ? "UNIQUE" : "DISTINCT";
        // Example: useUnique true with a one-item list gives UNIQUE ON ( then the getStringList
        // text then ); with a null or empty list only UNIQUE remains.
        if (onSelectItems != null && !onSelectItems.isEmpty()) {
            sql += " ON (" + PlainSelect.getStringList(onSelectItems) + ")";
        }
        return sql;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(onSelectItems, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // codes 131-135 sit outside the ranges used by the other nodes
        return 131;
    }

    @Override
    public void format(ExpressFormat format) {
        // Makes the same keyword choice as toString, so both renderings agree.
        format.appendKey(useUnique ? "UNIQUE" : "DISTINCT");
        if (onSelectItems != null && !onSelectItems.isEmpty()) {
            format.appendBlank().appendKey("ON").appendBlank();
            PlainSelect.formatList(format, onSelectItems, true, true);
        }
    }
}
