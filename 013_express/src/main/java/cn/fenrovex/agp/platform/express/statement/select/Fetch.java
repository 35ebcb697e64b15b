/*
 * Models a FETCH FIRST or NEXT clause whose count is either a literal long or a JdbcParameter,
 * with the row word kept as free text. toString and format build the same sequence of words;
 * format marks FETCH as a header keyword and writes the others as keywords. Traversal walks only
 * the parameter, because the literal count is not a node.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

/**
 * " FETCH FIRST|NEXT n ROW|ROWS ONLY".
 */
public class Fetch extends AbstractExpressNode {

    private long rowCount;
    /**
     * When set, it takes precedence over rowCount in both renderings, and rowCount is then
     * ignored.
     */
    private JdbcParameter fetchJdbcParameter = null;
    /**
     * False by default, which prints NEXT.
     */
    private boolean isFetchParamFirst = false;
    /**
     * Defaults to ROW and is printed verbatim, so setting ROWS changes only the text.
     */
    private String fetchParam = "ROW";

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long l) {
        rowCount = l;
    }

    public JdbcParameter getFetchJdbcParameter() {
        return fetchJdbcParameter;
    }

    public String getFetchParam() {
        return fetchParam;
    }

    public boolean isFetchParamFirst() {
        return isFetchParamFirst;
    }

    public void setFetchJdbcParameter(JdbcParameter jdbc) {
        fetchJdbcParameter = jdbc;
    }

    public void setFetchParam(String s) {
        this.fetchParam = s;
    }

    public void setFetchParamFirst(boolean b) {
        this.isFetchParamFirst = b;
    }

    private String getCountText() {
        // Example: rowCount 5 with no parameter gives 5, so with the defaults toString returns
        // FETCH NEXT 5 ROW ONLY with a leading blank.
        return fetchJdbcParameter != null ? fetchJdbcParameter.toString() : Long.toString(rowCount);
    }

    @Override
    public String toString() {
        return " FETCH " + (isFetchParamFirst ? "FIRST" : "NEXT") + " " + getCountText() + " " + fetchParam + " ONLY";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(fetchJdbcParameter, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 76;
    }

    @Override
    public void format(ExpressFormat format) {
        format.appendBlank().appendKeyInHeader("FETCH").appendBlank();
        format.appendKey(isFetchParamFirst ? "FIRST" : "NEXT").appendBlank();
        // The parameter is appended as a node, while the literal count is turned into a string
        // first.
        if (fetchJdbcParameter != null) {
            format.append(fetchJdbcParameter);
        } else {
            format.append(Long.toString(rowCount));
        }
        format.appendBlank().appendKey(fetchParam).appendBlank().appendKey("ONLY");
    }
}
