package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.util.Arrays;
import java.util.List;

/**
 * A string literal. The value is kept in its SQL escaped form (quotes doubled) without the
 * enclosing quotes; a prefix such as N or E is kept apart.
 */
public final class StringValue extends ASTNodeAccessImpl implements Expression, ValueNodeExpress {
    /**
     * Matching ignores case but stores the spelling from this list. "RB" is still found after "R",
     * because "R" needs a quote as the next character.
     */
    public static final List<String> ALLOWED_PREFIXES = Arrays.asList("N", "U", "E", "R", "B", "RB", "_utf8");

    /**
     * Holds the escaped text without enclosing quotes. It is never null unless setValue is given
     * null.
     */
    private String value = "";
    private String prefix = null;

    /**
     * Takes a quoted literal as written ('it''s', N'x'); any other text is taken as the plain
     * value and escaped.
     */
    public StringValue(String escapedValue) {
        // A quoted literal is kept as written, without re-escaping: "'it''s'" stores "it''s". A
        // lone "'" is too short and is escaped instead.
        if (escapedValue.length() >= 2 && escapedValue.startsWith("'") && escapedValue.endsWith("'")) {
            value = escapedValue.substring(1, escapedValue.length() - 1);
            return;
        }
        if (escapedValue.length() > 2) {
            for (String p : ALLOWED_PREFIXES) {
                // The length test keeps the opening quote from also serving as the closing one.
                // For example "RB'" (3 characters) fails, while "N'x'" gives prefix "N" and value
                // "x".
                if (escapedValue.length() > p.length() + 1
                        && escapedValue.substring(0, p.length()).equalsIgnoreCase(p)
                        && escapedValue.charAt(p.length()) == '\''
                        && escapedValue.endsWith("'")) {
                    // Stores the list's spelling, so "n'x'" prints back as "N'x'".
                    this.prefix = p;
                    value = escapedValue.substring(p.length() + 1, escapedValue.length() - 1);
                    return;
                }
            }
        }
        // Any other text is the raw value: "it's" is stored as "it''s".
        value = escape(escapedValue);
    }

    private static String escape(String s) {
        return s.replace("'", "''");
    }

    public String getValue() {
        return value;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The value with doubled quotes turned back into single ones.
     */
    public String getNotExcapedValue() {
        // "it''s" gives "it's".
        return value.replace("''", "'");
    }

    public void setValue(String string) {
        value = string;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return (prefix != null ? prefix : "") + "'" + value + "'";
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 5;
    }

    @Override
    public void format(ExpressFormat format) {
        // If the formatter takes the literal itself and returns true, the default quoted text is
        // not appended.
        if (format.accept(this)) {
            return;
        }
        format.append(toString());
    }

    @Override
    public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
        // Evaluation sees the unescaped text, so setUnderlingValue("it's") reads back as "it's".
        // The prefix is left untouched.
        return getNotExcapedValue();
    }

    /**
     * Stores the text of the value escaped; null gives the empty string.
     */
    @Override
    public void setUnderlingValue(Object value) {
        this.value = value == null ? "" : escape(value.toString());
    }

    @Override
    public boolean needBracket() {
        return false;
    }
}
