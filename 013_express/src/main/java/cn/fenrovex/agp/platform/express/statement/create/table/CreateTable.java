/*
 * Represents a CREATE TABLE statement in one of two shapes. The first is a list of definitions
 * with table options; the second is an AS clause that takes its rows from a select. toString picks
 * the shape by whether a select is set, and format appends that text unchanged. The ExpressVisitor
 * entry point returns null without dispatching. TraversalVisitor visits the table and then the
 * select; the definition and option strings are never visited.
 */
package cn.fenrovex.agp.platform.express.statement.create.table;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.Select;

import java.util.List;

/**
 * CREATE [options] TABLE [IF NOT EXISTS] table (definitions) [table options], or
 * CREATE TABLE table AS select. Column and index definitions are kept as their SQL text; the
 * engine does not evaluate or translate DDL.
 */
public class CreateTable extends AbstractExpressNode implements Statement {

    private Table table;
    private boolean ifNotExists = false;
    private List<String> createOptionsStrings;
    private List<String> columnDefinitions;
    private List<String> tableOptionsStrings;
    private Select select;
    /**
     * When true, the select is printed inside parentheses after AS.
     */
    private boolean selectParenthesis;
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

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    /**
     * Words between CREATE and TABLE, e.g. TEMPORARY.
     */
    public List<String> getCreateOptionsStrings() {
        return createOptionsStrings;
    }

    public void setCreateOptionsStrings(List<String> createOptionsStrings) {
        this.createOptionsStrings = createOptionsStrings;
    }

    /**
     * Column, constraint and index definitions in source order, each as SQL text.
     */
    public List<String> getColumnDefinitions() {
        return columnDefinitions;
    }

    public void setColumnDefinitions(List<String> columnDefinitions) {
        this.columnDefinitions = columnDefinitions;
    }

    public List<String> getTableOptionsStrings() {
        return tableOptionsStrings;
    }

    public void setTableOptionsStrings(List<String> tableOptionsStrings) {
        this.tableOptionsStrings = tableOptionsStrings;
    }

    public Select getSelect() {
        return select;
    }

    /**
     * Sets the select and its parenthesis flag in one call, so the flag always describes the
     * select it arrived with.
     */
    public void setSelect(Select select, boolean parenthesis) {
        this.select = select;
        this.selectParenthesis = parenthesis;
    }

    public boolean isSelectParenthesis() {
        return selectParenthesis;
    }

    public void setSelectParenthesis(boolean selectParenthesis) {
        this.selectParenthesis = selectParenthesis;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("CREATE ");
        // Create options are joined with both flags false. When the joined text is empty, nothing
        // is added and the statement begins "CREATE TABLE ".
        String createOps = PlainSelect.getStringList(createOptionsStrings, false, false);
        if (!createOps.isEmpty()) {
            sql.append(createOps).append(" ");
        }
        sql.append("TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append(table);
        // When a select is present it takes priority: the column definitions and table options are
        // not printed, even if they are set.
        if (select != null) {
            // With parentheses, the output looks like "CREATE TABLE t AS (SELECT ...)". Without
            // them the select follows AS directly.
            sql.append(" AS ").append(selectParenthesis ? "(" : "").append(select).append(selectParenthesis ? ")" : "");
        } else {
            // A null or empty definition list prints no parenthesised part at all.
            if (columnDefinitions != null && !columnDefinitions.isEmpty()) {
                sql.append(" ").append(PlainSelect.getStringList(columnDefinitions, true, true));
            }
            // Table options use the same joining as the create options and are appended after the
            // definitions, preceded by a space.
            String options = PlainSelect.getStringList(tableOptionsStrings, false, false);
            if (!options.isEmpty()) {
                sql.append(" ").append(options);
            }
        }
        if (hasSemicolon) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // The table is visited before the select, matching the order in which they are printed.
        visitor.preVisit(this, context);
        if (table != null) {
            table.accept(visitor, context);
        }
        if (select != null) {
            select.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }
}
