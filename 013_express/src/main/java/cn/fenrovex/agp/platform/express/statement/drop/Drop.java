/*
 * Represents a DROP statement: an object type word, an optional IF EXISTS, the target name and
 * trailing parameter words. Unlike the CREATE and ALTER nodes, it passes itself to ExpressVisitor
 * and writes its own keywords in format. Both toString and format produce the same word order.
 * TraversalVisitor visits only the name table.
 */
package cn.fenrovex.agp.platform.express.statement.drop;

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
 * DROP type [IF EXISTS] name [parameters], e.g. "DROP TABLE IF EXISTS t CASCADE".
 */
public class Drop extends AbstractExpressNode implements Statement {

    private String type;
    private Table name;
    private List<String> parameters;
    private boolean ifExists = false;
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

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    public Table getName() {
        return name;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public String getType() {
        return type;
    }

    public void setName(Table string) {
        name = string;
    }

    public void setParameters(List<String> list) {
        parameters = list;
    }

    public void setType(String string) {
        type = string;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }

    @Override
    public String toString() {
        // The type is printed as given. Type "TABLE" with ifExists set and name t gives "DROP
        // TABLE IF EXISTS t".
        String sql = "DROP " + type + " " + (ifExists ? "IF EXISTS " : "") + name;
        if (parameters != null && !parameters.isEmpty()) {
            // Parameters are joined with both flags false and appended after a space. For example,
            // ["CASCADE"] gives "DROP TABLE IF EXISTS t CASCADE". A null or empty list adds
            // nothing.
            sql += " " + PlainSelect.getStringList(parameters, false, false);
        }
        return sql + (hasSemicolon ? ";" : "");
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        // The parameters are strings and are not visited.
        if (name != null) {
            name.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 113;
    }

    @Override
    public void format(ExpressFormat format) {
        // The type goes through appendKey, the same call used for DROP and IF EXISTS.
        format.appendKey("DROP").appendBlank().appendKey(type).appendBlank();
        if (ifExists) {
            format.appendKey("IF EXISTS").appendBlank();
        }
        // The name is handed to the formatter as a Table object rather than as its string.
        format.append(name);
        if (parameters != null && !parameters.isEmpty()) {
            // Parameters reuse the same joined string that toString builds.
            format.appendBlank().append(PlainSelect.getStringList(parameters, false, false));
        }
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
