/*
 * Represents a table reference in a FROM list, made of an optional database, schema and name, plus
 * an optional pivot, alias and index hint. The dotted name is built once, in
 * getFullyQualifiedName. Both toString and format print that name first, then the pivot, alias and
 * hint in that order. The database field is never left null, so the name builder can call into it
 * without a check. The two visitor entry points work differently: ExpressVisitor receives the
 * whole table, while TraversalVisitor walks only the pivot and the hint between its pre- and
 * post-visit calls.
 */
package cn.fenrovex.agp.platform.express.schema;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.MySQLIndexHint;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.FromItemVisitor;
import cn.fenrovex.agp.platform.express.statement.select.Pivot;

/**
 * A table name, optionally qualified by database and schema, with an optional pivot, alias and
 * MySQL index hint.
 */
public class Table extends ASTNodeAccessImpl implements FromItem, MultiPartName {
    /**
     * Never null, so getDatabase().getDatabaseName() can be read for an unqualified table.
     */
    private Database database;
    private String schemaName;
    private String name;
    private Alias alias;
    private Pivot pivot;
    private MySQLIndexHint hint;

    public Table() {
        this(null, null, null);
    }

    public Table(String name) {
        this(null, null, name);
    }

    public Table(String schemaName, String name) {
        this(null, schemaName, name);
    }

    public Table(Database database, String schemaName, String name) {
        // A null database is replaced by an empty Database(null), and setDatabase applies the same
        // rule. This keeps database.getFullyQualifiedName() in getFullyQualifiedName from needing
        // a null check.
        this.database = database != null ? database : new Database(null);
        this.schemaName = schemaName;
        this.name = name;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database != null ? database : new Database(null);
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public MySQLIndexHint getIndexHint() {
        return hint;
    }

    /**
     * Stores the value that getIndexHint returns. The hint is printed last, after the alias.
     */
    public void setHint(MySQLIndexHint hint) {
        this.hint = hint;
    }

    /**
     * "db.schema.name", "db..name" when only the database is given, "schema.name" or "name".
     */
    @Override
    public String getFullyQualifiedName() {
        StringBuilder fqn = new StringBuilder();
        // An empty database name is treated as no database, and control moves to the schema-only
        // branch below.
        String db = database.getFullyQualifiedName();
        if (!db.isEmpty()) {
            fqn.append(db).append('.');
            // With a database, the schema slot is always written. Database "db", schema null and
            // name "t" give "db." + "" + "." + "t" = "db..t".
            if (schemaName != null) {
                fqn.append(schemaName);
            }
            // The second dot is written even when there is no schema, so the name stays in the
            // third position.
            fqn.append('.');
        } else if (schemaName != null && !schemaName.isEmpty()) {
            // Without a database, an empty or null schema is dropped. Schema "s" with name "t"
            // gives "s.t", and schema "" with name "t" gives just "t".
            fqn.append(schemaName).append('.');
        }
        // A null name leaves the trailing dot in place: schema "s" with name null gives "s.".
        if (name != null) {
            fqn.append(name);
        }
        return fqn.toString();
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    @Override
    public String toString() {
        // Only the pivot gets a separating space here. Nothing is inserted before the alias or the
        // hint, so any space there comes from their own text.
        return getFullyQualifiedName() + (pivot != null ? " " + pivot : "")
                + (alias != null ? alias.toString() : "")
                + (hint != null ? hint.toString() : "");
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // The alias is not traversed. The only children walked are the pivot and then the hint.
        visitor.preVisit(this, context);
        if (pivot != null) {
            pivot.accept(visitor, context);
        }
        if (hint != null) {
            hint.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 71;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // A true result from format.accept ends formatting here, and none of the default text
        // below is written.
        if (format.accept(this)) {
            return;
        }
        // The order matches toString, but the pivot, alias and hint are handed to the formatter as
        // objects rather than as joined strings.
        format.append(getFullyQualifiedName());
        if (pivot != null) {
            format.appendBlank().append(pivot);
        }
        if (alias != null) {
            format.append(alias);
        }
        if (hint != null) {
            format.append(hint);
        }
    }
}
