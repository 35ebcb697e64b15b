/*
 * Represents a column followed by a chain of JSON operators, each paired with the key it applies
 * to. addIdent is the only writer of the two lists, so they stay the same length and index i of
 * one matches index i of the other. Printing writes the column and then each operator with its
 * key; traversal reaches only the column.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.schema.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A PostgreSQL JSON path on a column: column->'a'->>'b'; each ident is written after its
 * operator.
 */
public class JsonExpression extends ASTNodeAccessImpl implements Expression {
    private Column column;
    private final List<String> idents = new ArrayList<>();
    private final List<String> operators = new ArrayList<>();

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    /**
     * The key is written as given, so it must carry its own quotes: addIdent("'a'", "->") then
     * addIdent("'b'", "->>") on column data prints data->'a'->>'b'.
     */
    public void addIdent(String ident, String operator) {
        idents.add(ident);
        operators.add(operator);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The column must be set before printing, as it is dereferenced here without a null check.
        b.append(column.toString());
        for (int i = 0; i < idents.size(); i++) {
            b.append(operators.get(i)).append(idents.get(i));
        }
        return b.toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (column != null) {
            column.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 55;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(column);
        for (int i = 0; i < idents.size(); i++) {
            format.append(operators.get(i)).append(idents.get(i));
        }
    }
}
