/*
 * Models an OFFSET clause whose count is a literal long or a JDBC parameter expression, with an
 * optional trailing word such as ROW or ROWS kept as text. toString and format print the same
 * words, with format marking OFFSET as a header keyword. Traversal walks only the parameter.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.JdbcNamedParameter;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * " OFFSET n [ROW|ROWS]", the count a number or a JDBC parameter.
 */
public class Offset extends AbstractExpressNode {

    private long offset;
    /**
     * Declared as Expression so the two setter overloads can store either a positional
     * JdbcParameter or a JdbcNamedParameter; when set, it replaces the literal offset in the
     * output.
     */
    private Expression offsetJdbcParameter = null;
    /**
     * Null by default, in which case no trailing word is printed.
     */
    private String offsetParam = null;

    public long getOffset() {
        return offset;
    }

    public String getOffsetParam() {
        return offsetParam;
    }

    public void setOffset(long l) {
        offset = l;
    }

    public void setOffsetParam(String s) {
        offsetParam = s;
    }

    public Expression getOffsetJdbcParameter() {
        return offsetJdbcParameter;
    }

    public void setOffsetJdbcParameter(JdbcParameter jdbc) {
        offsetJdbcParameter = jdbc;
    }

    public void setOffsetJdbcParameter(JdbcNamedParameter jdbc) {
        offsetJdbcParameter = jdbc;
    }

    @Override
    public String toString() {
        // Example: offset 20 and offsetParam ROWS give OFFSET 20 ROWS with a leading blank; offset
        // is 0 when it was never set, as for any long field.
        return " OFFSET " + (offsetJdbcParameter != null ? offsetJdbcParameter.toString() : offset)
                + (offsetParam != null ? " " + offsetParam : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(offsetJdbcParameter, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 84;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendBlank().appendKeyInHeader("OFFSET").appendBlank();
        if (offsetJdbcParameter != null) {
            format.append(offsetJdbcParameter);
        } else {
            // String.valueOf gives the decimal text of the long, the same form that toString
            // produces.
            format.append(String.valueOf(offset));
        }
        if (offsetParam != null) {
            format.appendBlank().appendKey(offsetParam);
        }
    }
}
