/*
 * Represents a CREATE INDEX statement: an index name, an optional type word, the target table and
 * the indexed column names. toString builds the statement text and format appends it unchanged.
 * The ExpressVisitor entry point returns null without dispatching, and TraversalVisitor visits the
 * table alone. The column names are plain strings and are only printed.
 */
package cn.fenrovex.agp.platform.express.statement.create.index;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.List;

/**
 * CREATE [type] INDEX name ON table (columns), e.g. "CREATE UNIQUE INDEX ix ON t (a, b)".
 */
public class CreateIndex extends AbstractExpressNode implements Statement {

    private Table table;
    private String indexName;
    private String indexType;
    private List<String> columnNames;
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

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * Word before INDEX, such as UNIQUE, or null.
     */
    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("CREATE ");
        // A null type drops the word entirely, giving "CREATE INDEX ix ON t". Type "UNIQUE" gives
        // "CREATE UNIQUE INDEX ix ON t".
        if (indexType != null) {
            sql.append(indexType).append(" ");
        }
        // The table is appended through its toString, so any pivot, alias or hint set on that
        // Table object appears after its name.
        sql.append("INDEX ").append(indexName).append(" ON ").append(table);
        if (columnNames != null) {
            // Columns are rendered by PlainSelect.getStringList with both flags true, the same
            // call CreateTable uses for its definition list. A separating space is added first.
            sql.append(" ").append(PlainSelect.getStringList(columnNames, true, true));
        }
        if (hasSemicolon) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // Only the table is walked, because the column names are not nodes.
        if (table != null) {
            table.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }
}
