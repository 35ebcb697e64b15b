package cn.fenrovex.agp.platform.express.parser;

import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.Statements;

import java.util.regex.Pattern;

/**
 * Parser entry points. The text is parsed by the base SQL grammar (com.github.jsqlparser 1.4) after
 * the fork's own syntax has been masked (see ForkSqlText), and the resulting tree is converted into
 * the fork's node classes (see ForkTreeConverter).
 */
public final class CCJSqlParserUtil {
    /**
     * Procedural scripts (DECLARE, IF, FOR, WHILE, assignment) are not parsed yet.
     */
    private static final Pattern proceduralPattern = Pattern.compile("^\\s*(DECLARE|IF|FOR|WHILE|LET)\\b", Pattern.CASE_INSENSITIVE);

    private CCJSqlParserUtil() {
    }

    public static Statement parse(String sql) throws JSQLParserException {
        ForkSqlText text = prepare(sql);
        net.sf.jsqlparser.statement.Statement statement;
        try {
            // The base parser gets the masked text; the original sql is used only for the error
            // message.
            statement = net.sf.jsqlparser.parser.CCJSqlParserUtil.parse(text.getText());
        } catch (net.sf.jsqlparser.JSQLParserException e) {
            throw failure(sql, e);
        }
        // The converter needs this same ForkSqlText so that placeholders and markers map back to
        // the original text.
        return (Statement) new ForkTreeConverter(text).convert(statement);
    }

    public static Statements parseStatements(String sqls) throws JSQLParserException {
        ForkSqlText text = prepare(sqls);
        net.sf.jsqlparser.statement.Statements statements;
        try {
            statements = net.sf.jsqlparser.parser.CCJSqlParserUtil.parseStatements(text.getText());
        } catch (net.sf.jsqlparser.JSQLParserException e) {
            throw failure(sqls, e);
        }
        return (Statements) new ForkTreeConverter(text).convert(statements);
    }

    /**
     * Parses a value expression; text that is only a condition (such as the toString of a
     * comparison, which Utils.ExpressHelper.clone re-parses) is taken by the condition grammar.
     *
     * @param allowPartialParse when true, text after a complete expression is ignored
     */
    public static Expression parseExpression(String expression, boolean allowPartialParse) throws JSQLParserException {
        ForkSqlText text = prepare(expression);
        net.sf.jsqlparser.expression.Expression parsed;
        try {
            parsed = net.sf.jsqlparser.parser.CCJSqlParserUtil.parseExpression(text.getText(), allowPartialParse);
        } catch (net.sf.jsqlparser.JSQLParserException e) {
            try {
                // If the expression grammar rejects the text, the condition grammar gets the same
                // masked text.
                parsed = net.sf.jsqlparser.parser.CCJSqlParserUtil.parseCondExpression(text.getText(), allowPartialParse);
            } catch (net.sf.jsqlparser.JSQLParserException e1) {
                // When both grammars fail, the error reported is the one from the expression
                // grammar, not the condition grammar.
                throw failure(expression, e);
            }
        }
        return (Expression) new ForkTreeConverter(text).convert(parsed);
    }

    public static Expression parseCondExpression(String condExpr) throws JSQLParserException {
        // Partial parsing is on by default, so text after a complete condition is ignored.
        return parseCondExpression(condExpr, true);
    }

    /**
     * @param allowPartialParse when true, text after a complete condition is ignored
     */
    public static Expression parseCondExpression(String condExpr, boolean allowPartialParse) throws JSQLParserException {
        ForkSqlText text = prepare(condExpr);
        net.sf.jsqlparser.expression.Expression parsed;
        try {
            parsed = net.sf.jsqlparser.parser.CCJSqlParserUtil.parseCondExpression(text.getText(), allowPartialParse);
        } catch (net.sf.jsqlparser.JSQLParserException e) {
            throw failure(condExpr, e);
        }
        return (Expression) new ForkTreeConverter(text).convert(parsed);
    }

    private static ForkSqlText prepare(String text) throws JSQLParserException {
        // Null input is rejected here with its own message; ForkSqlText.prepare would otherwise
        // keep a null text.
        if (text == null) {
            throw new JSQLParserException("nothing to parse");
        }
        return ForkSqlText.prepare(text);
    }

    private static JSQLParserException failure(String text, net.sf.jsqlparser.JSQLParserException e) {
        // The base exception's cause carries the parser's own message; the exception itself is
        // used when it has no cause.
        Throwable cause = e.getCause() == null ? e : e.getCause();
        // The pattern is checked against the original text and only at its start. "IF x > 1 ..."
        // is reported as a procedural statement, while a SELECT that uses IF later keeps the
        // parser's message.
        if (proceduralPattern.matcher(text).find()) {
            return new JSQLParserException("unsupported: procedural statement", cause);
        }
        return new JSQLParserException(cause.getMessage(), cause);
    }
}
