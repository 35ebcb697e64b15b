/*
 * Models a table-qualified star select item that holds one Table and prints its fully qualified
 * name followed by .* in both toString and format. The traversal visitor also walks the table
 * between the pre and post visits.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.schema.Table;

/**
 * The "table.*" select item.
 */
public class AllTableColumns extends ASTNodeAccessImpl implements SelectItem {

    /**
     * Must be set, through the constructor or setTable, before toString or format run, since both
     * call getFullyQualifiedName on it; the no-argument constructor leaves it null.
     */
    private Table table;

    public AllTableColumns() {
    }

    public AllTableColumns(Table tableName) {
        this.table = tableName;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return table.getFullyQualifiedName() + ".*";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    /**
     * The table is walked too, so table renaming reaches "t.*".
     */
    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptNode(table, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 133;
    }

    @Override
    public void format(ExpressFormat format) {
        // Writes the same text as toString: a table whose fully qualified name is s.t gives s.t.*
        // here too.
        format.append(table.getFullyQualifiedName() + ".*");
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
