/*
 * Represents a function call. It holds a name and an optional positional or keyword argument list.
 * Flags mark DISTINCT, ALL or (*) and the escape form; a trailing attribute and a KEEP clause are
 * optional. toString and format read the same fields with the same precedence. Positional
 * arguments win over keyword ones and DISTINCT wins over ALL. With no list at all, allColumns
 * picks (*) over (). Traversal descends into both argument lists and the KEEP clause; the name and
 * attribute are plain strings.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NamedExpressionList;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.util.List;

/**
 * A function call "name(args)". Arguments are a plain list or a keyword list; "(*)" and DISTINCT
 * / ALL before the arguments, ".attribute" after the call, a KEEP clause and the JDBC escape
 * "{fn ...}" are kept as written.
 */
public class Function extends ASTNodeAccessImpl implements Expression {
    private String name;
    /**
     * When both lists are set, only this one is printed, though traversal still visits both.
     */
    private ExpressionList parameters;
    private NamedExpressionList namedParameters;
    private boolean allColumns = false;
    private boolean distinct = false;
    private boolean isEscaped = false;
    private String attribute;
    private KeepExpression keep = null;

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    /**
     * True for "name(*)", or "name(ALL ...)" when arguments are present.
     */
    public boolean isAllColumns() {
        return allColumns;
    }

    public void setAllColumns(boolean b) {
        allColumns = b;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean b) {
        distinct = b;
    }

    public ExpressionList getParameters() {
        return parameters;
    }

    public void setParameters(ExpressionList list) {
        parameters = list;
    }

    public NamedExpressionList getNamedParameters() {
        return namedParameters;
    }

    public void setNamedParameters(NamedExpressionList list) {
        namedParameters = list;
    }

    public boolean isEscaped() {
        return isEscaped;
    }

    public void setEscaped(boolean isEscaped) {
        this.isEscaped = isEscaped;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public KeepExpression getKeep() {
        return keep;
    }

    public void setKeep(KeepExpression keep) {
        this.keep = keep;
    }

    @Override
    public String toString() {
        String params;
        // If the list prints as "(a, b)" and distinct is set, replaceFirst puts the keyword after
        // the first parenthesis, giving "(DISTINCT a, b)". The parenthesis is escaped because
        // replaceFirst takes a regex. Keyword arguments are printed without DISTINCT or ALL.
        if (parameters != null || namedParameters != null) {
            if (parameters != null) {
                params = parameters.toString();
                if (isDistinct()) {
                    params = params.replaceFirst("\\(", "(DISTINCT ");
                } else if (isAllColumns()) {
                    params = params.replaceFirst("\\(", "(ALL ");
                }
            } else {
                params = namedParameters.toString();
            }
        } else if (isAllColumns()) {
            params = "(*)";
        } else {
            params = "()";
        }
        // Suffixes follow in a fixed order, attribute then KEEP, and the escape wraps everything:
        // name f, argument x, attribute y and the escape flag give "{fn f(x).y}".
        String ans = name + params;
        if (attribute != null) {
            ans += "." + attribute;
        }
        if (keep != null) {
            ans += " " + keep;
        }
        if (isEscaped) {
            ans = "{fn " + ans + "}";
        }
        return ans;
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (parameters != null) {
            parameters.accept(visitor, context);
        }
        if (namedParameters != null) {
            namedParameters.accept(visitor, context);
        }
        if (keep != null) {
            keep.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 15;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    /**
     * The format's Function hook may write the call itself (e.g. to rename it); otherwise the
     * call is written like toString.
     */
    @Override
    public void format(ExpressFormat format) {
        // A true result means the hook has written the call, and returning keeps it from being
        // written twice.
        if (format.accept(this)) {
            return;
        }
        if (isEscaped) {
            format.append("{fn ");
        }
        format.appendFunName(name);
        if (parameters != null) {
            format.append("(");
            if (distinct) {
                format.appendKey("DISTINCT").appendBlank();
            } else if (allColumns) {
                format.appendKey("ALL").appendBlank();
            }
            // Arguments are written one by one through the format, not as the list's text, so each
            // gets the format's own handling. A null expression list still prints the parentheses
            // and any DISTINCT or ALL.
            List<Expression> list = parameters.getExpressions();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        format.append(",").appendBlank();
                    }
                    format.append(list.get(i));
                }
            }
            format.append(")");
        } else if (namedParameters != null) {
            // Keyword arguments are written as one node, with no DISTINCT or ALL, matching
            // toString.
            format.append(namedParameters);
        } else {
            format.append(allColumns ? "(*)" : "()");
        }
        if (attribute != null) {
            format.append(".").append(attribute);
        }
        if (keep != null) {
            format.appendBlank().append(keep);
        }
        // Closes the brace opened before the name; it comes after attribute and KEEP so both sit
        // inside it.
        if (isEscaped) {
            format.append("}");
        }
    }
}
