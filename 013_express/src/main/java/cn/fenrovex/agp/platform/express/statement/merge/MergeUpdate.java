/*
 * Holds the WHEN MATCHED THEN UPDATE branch of a merge: column and value lists for the SET part,
 * plus an optional WHERE filter and an optional DELETE WHERE condition. toString and format print
 * them in that fixed order, and the traversal accept visits all columns, then all values, then the
 * two conditions in the same order.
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
 * " WHEN MATCHED THEN UPDATE SET col = value, ... [WHERE cond] [DELETE WHERE cond]" branch of a
 * MERGE.
 */
public class MergeUpdate extends AbstractExpressNode {

    /**
     * Neither list is null-checked here; both go straight to the shared column-values helper for
     * the SET part.
     */
    private List<Column> columns = null;
    private List<Expression> values = null;
    /**
     * Optional; when null, neither the WHERE keyword nor a condition is printed or visited.
     */
    private Expression whereCondition;
    /**
     * Optional and printed after the WHERE part, so DELETE WHERE always follows WHERE when both
     * are set.
     */
    private Expression deleteWhereCondition;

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

    public Expression getWhereCondition() {
        return whereCondition;
    }

    public void setWhereCondition(Expression whereCondition) {
        this.whereCondition = whereCondition;
    }

    public Expression getDeleteWhereCondition() {
        return deleteWhereCondition;
    }

    public void setDeleteWhereCondition(Expression deleteWhereCondition) {
        this.deleteWhereCondition = deleteWhereCondition;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The leading space lets Merge.toString append this text directly after the ON condition
        // or the other branch.
        b.append(" WHEN MATCHED THEN UPDATE SET ");
        b.append(PlainSelect.getColumnValuesString(columns, values));
        if (whereCondition != null) {
            b.append(" WHERE ").append(whereCondition);
        }
        if (deleteWhereCondition != null) {
            b.append(" DELETE WHERE ").append(deleteWhereCondition);
        }
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // Conditions are visited after the SET lists, matching the printed order.
        visitor.preVisit(this, context);
        PlainSelect.acceptList(columns, visitor, context);
        PlainSelect.acceptList(values, visitor, context);
        if (whereCondition != null) {
            whereCondition.accept(visitor, context);
        }
        if (deleteWhereCondition != null) {
            deleteWhereCondition.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 117;
    }

    @Override
    public void format(ExpressFormat format) {
        // The break line starts the branch on a new line; the rest of it is joined with blanks.
        format.appendBreakLine();
        format.appendKey("WHEN MATCHED THEN UPDATE SET").appendBlank();
        PlainSelect.formatColumnValues(format, columns, values);
        if (whereCondition != null) {
            format.appendBlank().appendKey("WHERE").appendBlank().append(whereCondition);
        }
        if (deleteWhereCondition != null) {
            format.appendBlank().appendKey("DELETE WHERE").appendBlank().append(deleteWhereCondition);
        }
    }
}
