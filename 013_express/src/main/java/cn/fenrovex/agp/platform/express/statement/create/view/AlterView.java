/*
 * Represents a view change written as either ALTER VIEW or REPLACE VIEW: the view table, optional
 * column names and the query body that defines the view. useReplace picks the leading keyword, and
 * the rest of the text is built the same way for both forms. format appends the toString text
 * unchanged, and the ExpressVisitor entry point returns null without dispatching. TraversalVisitor
 * visits the view table and then the select body.
 */
package cn.fenrovex.agp.platform.express.statement.create.view;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.SelectBody;

import java.util.List;

/**
 * ALTER VIEW (or REPLACE VIEW) view[(columns)] AS select.
 */
public class AlterView extends AbstractExpressNode implements Statement {

    private Table view;
    private SelectBody selectBody;
    /**
     * Defaults to false, so the statement prints as ALTER unless REPLACE is requested.
     */
    private boolean useReplace = false;
    private List<String> columnNames = null;
    private boolean hasSemicolon;

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    @Override
    public boolean hasSemicolon() {
        return hasSemicolon;
    }

    /**
     * ExpressVisitor has no callback for DDL, so nothing is visited and null is returned.
     */
    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return null;
    }

    /**
     * Shared DDL code: the translator treats it as "do not translate".
     */
    @Override
    public int getNodeType() {
        return 120;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(toString());
    }

    public Table getView() {
        return view;
    }

    public void setView(Table view) {
        this.view = view;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public boolean isUseReplace() {
        return useReplace;
    }

    public void setUseReplace(boolean useReplace) {
        this.useReplace = useReplace;
    }

    @Override
    public String toString() {
        // Only the first keyword depends on useReplace. Everything from "VIEW " onward is
        // identical for both forms.
        StringBuilder sql = new StringBuilder(useReplace ? "REPLACE " : "ALTER ");
        sql.append("VIEW ").append(view);
        if (columnNames != null) {
            // The column list is attached directly to the view name with no space, unlike
            // CreateIndex, which inserts one before its list.
            sql.append(PlainSelect.getStringList(columnNames, true, true));
        }
        // The query is a SelectBody rather than a Select, and it is appended through its toString
        // after " AS ".
        sql.append(" AS ").append(selectBody);
        if (hasSemicolon) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // The view is visited before the body, in print order.
        visitor.preVisit(this, context);
        if (view != null) {
            view.accept(visitor, context);
        }
        if (selectBody != null) {
            selectBody.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }
}
