/*
 * Item list of expressions, each optionally preceded by a keyword name instead of a comma, kept as
 * two parallel lists matched by index. nameAt reconciles them: a missing names list, a shorter
 * names list or a null entry counts as no name. toString and format write the same bracketed,
 * blank-separated layout, and the traversal visits only the expressions, never the names.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Function arguments introduced by keywords instead of commas, e.g. SUBSTRING(x FROM 2 FOR 3) or
 * TRIM(BOTH ' ' FROM x): names.get(i) is the keyword written before expressions.get(i), "" for
 * none.
 */
public class NamedExpressionList extends AbstractExpressNode implements ItemsList {
    private List<Expression> expressions;
    private List<String> names;

    public NamedExpressionList() {
    }

    public NamedExpressionList(List<Expression> expressions) {
        // The list passed to this constructor or to the setter is stored as given, not copied.
        this.expressions = expressions;
    }

    public NamedExpressionList(Expression... expressions) {
        // The varargs form copies into a new ArrayList, so the stored list can be grown later.
        this.expressions = new ArrayList<>(Arrays.asList(expressions));
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression> list) {
        expressions = list;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> list) {
        names = list;
    }

    private String nameAt(int i) {
        // For example, names ["FROM"] with two expressions gives "FROM" for index 0 and "" for
        // index 1.
        return names != null && i < names.size() && names.get(i) != null ? names.get(i) : "";
    }

    @Override
    public <R, C> R accept(ItemsListVisitor<R, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("(");
        for (int i = 0; i < expressions.size(); i++) {
            if (i > 0) {
                // A single blank separates entries, so x, 2, 3 with names "", "FROM", "FOR" print
                // as "(x FROM 2 FOR 3)".
                ret.append(" ");
            }
            String name = nameAt(i);
            // An empty name adds nothing, so no extra blank appears before an unnamed entry.
            if (!name.isEmpty()) {
                ret.append(name).append(" ");
            }
            ret.append(expressions.get(i));
        }
        return ret.append(")").toString();
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (expressions != null) {
            for (int i = 0; i < expressions.size(); i++) {
                expressions.get(i).accept(visitor, context);
            }
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 43;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append("(");
        for (int i = 0; i < expressions.size(); i++) {
            if (i > 0) {
                format.appendBlank();
            }
            String name = nameAt(i);
            if (!name.isEmpty()) {
                // Names are written as keywords and expressions through the format, in the same
                // order as toString.
                format.appendKey(name).appendBlank();
            }
            format.append(expressions.get(i));
        }
        format.append(")");
    }
}
