/*
 * Represents a LIMIT clause whose count and optional offset are arbitrary expressions, or the
 * keyword forms ALL and NULL set by flags. toString and format test these in the same order: NULL
 * first, then ALL, then the offset and the count. format writes LIMIT as a header keyword, and
 * traversal walks the offset before the count, the order in which they are printed.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

/**
 * MySQL style " LIMIT [offset, ]rowCount", or LIMIT ALL / LIMIT NULL.
 */
public class Limit extends ASTNodeAccessImpl {

    private Expression rowCount;
    private Expression offset;
    /**
     * When limitNull is also true, NULL wins and this flag has no effect on the output.
     */
    private boolean limitAll;
    private boolean limitNull = false;

    public Expression getOffset() {
        return offset;
    }

    public Expression getRowCount() {
        return rowCount;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    public void setRowCount(Expression rowCount) {
        this.rowCount = rowCount;
    }

    public boolean isLimitAll() {
        return limitAll;
    }

    public void setLimitAll(boolean limitAll) {
        this.limitAll = limitAll;
    }

    public boolean isLimitNull() {
        return limitNull;
    }

    public void setLimitNull(boolean limitNull) {
        this.limitNull = limitNull;
    }

    @Override
    public String toString() {
        String retVal = " LIMIT ";
        // The expressions are ignored in the keyword forms: limitAll with rowCount 10 still prints
        // LIMIT ALL.
        if (limitNull) {
            retVal += "NULL";
        } else if (limitAll) {
            retVal += "ALL";
        } else {
            // Example: offset 5 and rowCount 10 give LIMIT 5, 10 with a leading blank; with
            // neither set, only LIMIT and a trailing blank remain.
            if (offset != null) {
                retVal += offset + ", ";
            }
            if (rowCount != null) {
                retVal += rowCount;
            }
        }
        return retVal;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(offset, visitor, context);
        PlainSelect.acceptNode(rowCount, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 82;
    }

    /**
     * The format may write the limit its own way (e.g. for a vendor without LIMIT).
     */
    @Override
    public void format(ExpressFormat format) {
        if (format.accept(this)) {
            return;
        }
        format.appendBlank().appendKeyInHeader("LIMIT").appendBlank();
        if (limitNull) {
            format.appendKey("NULL");
        } else if (limitAll) {
            format.appendKey("ALL");
        } else {
            if (offset != null) {
                // The comma and blank mirror the comma-and-space separator used by toString.
                format.append(offset).append(",").appendBlank();
            }
            if (rowCount != null) {
                format.append(rowCount);
            }
        }
    }
}
