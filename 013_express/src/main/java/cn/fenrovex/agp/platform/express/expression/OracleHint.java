/*
 * Holds the text of an optimizer hint and whether it came from a single line or a block comment.
 * The two precompiled patterns do all the parsing: isHintMatch tests a comment against them, and
 * setComment takes the hint text from it. toString and format then wrap the value in the matching
 * comment form again.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An Oracle optimizer hint comment, "/*+ text *&#47;" or the single line form "--+ text".
 */
public class OracleHint extends ASTNodeAccessImpl implements Expression {
    /**
     * "--+", then any whitespace, and the captured text runs from the first to the last non-blank
     * character. Without DOTALL, '.' stops at a line end, so only the first line is captured.
     */
    private static final Pattern SINGLE_LINE = Pattern.compile("--\\+\\s*(\\S(?:.*\\S)?)");
    private static final Pattern MULTI_LINE = Pattern.compile("/\\*\\+\\s*(\\S(?:.*\\S)?)\\s*\\*+/",
            Pattern.MULTILINE | Pattern.DOTALL);

    private String value;
    private boolean singleLine = false;

    public static boolean isHintMatch(String comment) {
        // find rather than matches, so the hint may sit anywhere inside the comment text.
        return SINGLE_LINE.matcher(comment).find() || MULTI_LINE.matcher(comment).find();
    }

    /**
     * Takes the hint from a whole comment; a comment that is no hint leaves the node unchanged.
     */
    public final void setComment(String comment) {
        // The single line form is tried first. If a comment matches both patterns, it is read as
        // single line.
        Matcher m = SINGLE_LINE.matcher(comment);
        if (m.find()) {
            this.singleLine = true;
            this.value = m.group(1);
            return;
        }
        m = MULTI_LINE.matcher(comment);
        if (m.find()) {
            this.singleLine = false;
            this.value = m.group(1);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        // The single line form ends with a newline, so SQL written after it is not taken as part
        // of the line comment.
        return singleLine ? "--+ " + value + "\n" : "/*+ " + value + " */";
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
        return 64;
    }

    @Override
    public boolean needBracket() {
        return false;
    }

    @Override
    public void format(ExpressFormat format) {
        format.append(toString());
    }
}
