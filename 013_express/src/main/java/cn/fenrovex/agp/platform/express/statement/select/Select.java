/*
 * Models a whole SELECT statement as an expression tree node: an optional list of WITH items, a
 * select body and a flag for a trailing semicolon. toString builds plain SQL text, and format
 * writes the same parts through an ExpressFormat. The TraversalVisitor overload walks the WITH
 * items before the body, the order in which they are printed. The statement, expression and
 * traversal visitor entry points each dispatch back to the visitor with this node.
 */
package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

import java.util.List;

/**
 * A SELECT statement: optional WITH items followed by the select body.
 */
public class Select extends AbstractExpressNode implements Statement {
    /**
     * Printed after any WITH items and before the semicolon; both printers append it as a single
     * node.
     */
    private SelectBody selectBody;
    private List<WithItem> withItemsList;
    /**
     * Only adds a trailing ';' in toString and format; it takes no part in traversal.
     */
    private boolean hasSemicolon;

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody body) {
        selectBody = body;
    }

    public List<WithItem> getWithItemsList() {
        return withItemsList;
    }

    public void setWithItemsList(List<WithItem> withItemsList) {
        this.withItemsList = withItemsList;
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
    public String toString() {
        StringBuilder retval = new StringBuilder();
        // An empty WITH list is treated like a null one, so no bare 'WITH ' is ever printed.
        if (withItemsList != null && !withItemsList.isEmpty()) {
            retval.append("WITH ");
            retval.append(PlainSelect.getStringList(withItemsList));
            retval.append(" ");
        }
        retval.append(selectBody);
        if (hasSemicolon) {
            retval.append(";");
        }
        return retval.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        PlainSelect.acceptList(withItemsList, visitor, context);
        PlainSelect.acceptNode(selectBody, visitor, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 90;
    }

    @Override
    public void format(ExpressFormat format) {
        if (withItemsList != null && !withItemsList.isEmpty()) {
            // toString separates the WITH items from the body with a blank, but the formatter ends
            // them with a line break, so the body starts on a new line.
            format.appendKey("WITH").appendBlank();
            PlainSelect.formatList(format, withItemsList, true, false);
            format.appendBreakLine();
        }
        format.append(selectBody);
        if (hasSemicolon) {
            format.append(";");
        }
    }
}
