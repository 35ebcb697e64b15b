/*
 * Holds the WHEN NOT MATCHED THEN INSERT branch of a merge: an optional column list and a value
 * list, printed by toString with a leading space and by format after a line break, and visited
 * columns first, then values. The owning merge decides whether this branch falls before or after
 * the update branch.
 */
package cn.fenrovex.agp.platform.express.statement.merge;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * " WHEN NOT MATCHED THEN INSERT (columns) VALUES (values)" branch of a MERGE.
 */
public class MergeInsert extends AbstractExpressNode {

    /**
     * Null columns leave out the column list entirely; values has no such check and is always
     * handed to the list helper.
     */
    private List<Column> columns = null;
    private List<Expression> values = null;

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<Expression> getValues() {
        return values;
    }

    public void setValues(List<Expression> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return " WHEN NOT MATCHED THEN INSERT "
                + (columns == null ? "" : PlainSelect.getStringList(columns, true, true))
                + " VALUES " + PlainSelect.getStringList(values, true, true);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(columns, visitor, context);
        PlainSelect.acceptList(values, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 116;
    }

    @Override
    public void format(ExpressFormat format) {
        // The break line puts the branch on its own line under the merge header, standing in for
        // the leading space that toString uses.
        format.appendBreakLine();
        format.appendKey("WHEN NOT MATCHED THEN INSERT").appendBlank();
        if (columns != null) {
            PlainSelect.formatList(format, columns, true, true);
        }
        // The VALUES keyword is written even when there are no columns.
        format.appendBlank().appendKey("VALUES").appendBlank();
        PlainSelect.formatList(format, values, true, true);
    }
}
