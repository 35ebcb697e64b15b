/*
 * Holds one MySQL index hint as three parts, the action word, the index qualifier and the index
 * names, and writes them out again in two ways: toString builds the plain text and format sends
 * the same text to an ExpressFormat. It has no child nodes, so a traversal visitor only gets the
 * pre and post calls for the node itself.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

/**
 * A MySQL index hint after a table, e.g. " USE INDEX (idx1,idx2)"; the text starts with a blank.
 */
public class MySQLIndexHint extends AbstractExpressNode {
    private final String action;
    private final String indexQualifier;
    private final List<String> indexNames;

    public MySQLIndexHint(String action, String indexQualifier, List<String> indexNames) {
        this.action = action;
        this.indexQualifier = indexQualifier;
        this.indexNames = indexNames;
    }

    public String getAction() {
        return action;
    }

    public String getIndexQualifier() {
        return indexQualifier;
    }

    public List<String> getIndexNames() {
        return indexNames;
    }

    @Override
    public String toString() {
        // The names are joined with a bare comma and no blank. An empty list still writes "()",
        // e.g. " FORCE KEY ()".
        return " " + action + " " + indexQualifier + " (" + String.join(",", indexNames) + ")";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        // A leaf node, so postVisit follows preVisit directly with nothing visited in between.
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 75;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        // This writes the same text as toString, but the action and qualifier go through appendKey
        // instead of being concatenated.
        format.appendBlank().appendKey(action).appendBlank().appendKey(indexQualifier).appendBlank();
        format.append("(" + String.join(",", indexNames) + ")");
    }
}
