/*
 * Models one named query inside a WITH clause and prints, formats and walks it. toString and
 * format write the same shape: an optional RECURSIVE keyword, the name, the column list when one
 * is set, then AS and the body in brackets. The traversal calls preVisit, then the column items,
 * then the body, then postVisit, so a visitor sees the columns before the query that fills them.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

/**
 * One named query of a WITH clause: "[RECURSIVE ]name[ (columns)] AS (body)".
 */
public class WithItem extends AbstractExpressNode implements SelectBody {

    private String name;
    /**
     * Null leaves the column list out of both printed forms.
     */
    private List<SelectItem> withItemList;
    private SelectBody selectBody;
    private boolean recursive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    /**
     * The column list after the name, or null.
     */
    public List<SelectItem> getWithItemList() {
        return withItemList;
    }

    public void setWithItemList(List<SelectItem> withItemList) {
        this.withItemList = withItemList;
    }

    @Override
    public String toString() {
        // Example: recursive true, name r, no column list and a body printing as B give "RECURSIVE
        // r AS (B)".
        return (recursive ? "RECURSIVE " : "") + name
                + ((withItemList != null) ? " " + PlainSelect.getStringList(withItemList, true, true) : "")
                + " AS (" + selectBody + ")";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(withItemList, visitor, context);
        PlainSelect.acceptNode(selectBody, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 101;
    }

    @Override
    public void format(ExpressFormat format) {
        if (recursive) {
            format.appendKey("RECURSIVE").appendBlank();
        }
        format.append(name);
        if (withItemList != null) {
            format.appendBlank();
            PlainSelect.formatList(format, withItemList, true, true);
        }
        format.appendBlank().appendKey("AS").appendBlank().append("(");
        // The position is saved before the body and restored in finally, so the one-step offset
        // used for the body ends before the closing bracket even if formatting the body throws.
        format.savePosition();
        try {
            format.offsetPosition(1);
            format.append(selectBody);
        } finally {
            format.restorePosition();
        }
        format.append(")");
    }
}
