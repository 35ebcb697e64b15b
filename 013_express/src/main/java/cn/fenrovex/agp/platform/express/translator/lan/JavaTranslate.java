/*
 * Turns a parsed expression tree into one string of Java source, in which each SQL operator
 * becomes a call to a helper such as add, isEqual, in or caseWhen. Translation is recursive: visit
 * hands a node to its own accept method, which calls back the matching overload here, and each
 * overload translates its children first and splices their text into its own format. Literals
 * become Java literals (a boxed Long, a double, an escaped string, Boolean constants), columns
 * become resolve calls and user variable bindings become getVariableBind calls. The context
 * argument is only passed down to child visits and none of the overloads reads it; the word
 * context in the output is literal text naming a variable that the generated code must have in
 * scope. Node kinds without a Java form return null.
 */
package cn.fenrovex.agp.platform.express.translator.lan;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.AllComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.AnalyticExpression;
import cn.fenrovex.agp.platform.express.expression.AnyComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.CaseCodeExpression;
import cn.fenrovex.agp.platform.express.expression.CaseExpression;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.DateTimeLiteralExpression;
import cn.fenrovex.agp.platform.express.expression.DateValue;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExtractExpression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.HexValue;
import cn.fenrovex.agp.platform.express.expression.IntervalExpression;
import cn.fenrovex.agp.platform.express.expression.JdbcNamedParameter;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.expression.JsonExpression;
import cn.fenrovex.agp.platform.express.expression.KeepExpression;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.MySQLGroupConcat;
import cn.fenrovex.agp.platform.express.expression.MySQLIndexHint;
import cn.fenrovex.agp.platform.express.expression.NotExpression;
import cn.fenrovex.agp.platform.express.expression.NotingExpress;
import cn.fenrovex.agp.platform.express.expression.NullValue;
import cn.fenrovex.agp.platform.express.expression.NumericBind;
import cn.fenrovex.agp.platform.express.expression.OracleHierarchicalExpression;
import cn.fenrovex.agp.platform.express.expression.OracleHint;
import cn.fenrovex.agp.platform.express.expression.OrderByClause;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.expression.PartitionByClause;
import cn.fenrovex.agp.platform.express.expression.RowConstructor;
import cn.fenrovex.agp.platform.express.expression.SignedExpression;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.TimeKeyExpression;
import cn.fenrovex.agp.platform.express.expression.TimeValue;
import cn.fenrovex.agp.platform.express.expression.TimestampValue;
import cn.fenrovex.agp.platform.express.expression.UserVariable;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.ValueListExpression;
import cn.fenrovex.agp.platform.express.expression.WhenClause;
import cn.fenrovex.agp.platform.express.expression.WindowElement;
import cn.fenrovex.agp.platform.express.expression.WindowOffset;
import cn.fenrovex.agp.platform.express.expression.WindowRange;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Addition;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseAnd;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseLeftShift;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseOr;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseRightShift;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseXor;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Concat;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Division;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Modulo;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Subtraction;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.AndExpression;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.OrExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Between;
import cn.fenrovex.agp.platform.express.expression.operators.relational.EqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExistsExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.IsNullExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.JsonOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.LikeExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Matches;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MultiExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NamedExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NotEqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMatchOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMySQLOperator;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Block;
import cn.fenrovex.agp.platform.express.statement.Commit;
import cn.fenrovex.agp.platform.express.statement.SetStatement;
import cn.fenrovex.agp.platform.express.statement.Statements;
import cn.fenrovex.agp.platform.express.statement.UseStatement;
import cn.fenrovex.agp.platform.express.statement.control.AssignStatement;
import cn.fenrovex.agp.platform.express.statement.control.DeclareItem;
import cn.fenrovex.agp.platform.express.statement.control.DeclareStatement;
import cn.fenrovex.agp.platform.express.statement.control.ForStatement;
import cn.fenrovex.agp.platform.express.statement.control.FunCallStatement;
import cn.fenrovex.agp.platform.express.statement.control.IfStatement;
import cn.fenrovex.agp.platform.express.statement.delete.Delete;
import cn.fenrovex.agp.platform.express.statement.drop.Drop;
import cn.fenrovex.agp.platform.express.statement.execute.Execute;
import cn.fenrovex.agp.platform.express.statement.insert.Insert;
import cn.fenrovex.agp.platform.express.statement.merge.Merge;
import cn.fenrovex.agp.platform.express.statement.merge.MergeInsert;
import cn.fenrovex.agp.platform.express.statement.merge.MergeUpdate;
import cn.fenrovex.agp.platform.express.statement.replace.Replace;
import cn.fenrovex.agp.platform.express.statement.select.AllColumns;
import cn.fenrovex.agp.platform.express.statement.select.AllTableColumns;
import cn.fenrovex.agp.platform.express.statement.select.Distinct;
import cn.fenrovex.agp.platform.express.statement.select.ExceptOp;
import cn.fenrovex.agp.platform.express.statement.select.ExpressionListItem;
import cn.fenrovex.agp.platform.express.statement.select.Fetch;
import cn.fenrovex.agp.platform.express.statement.select.First;
import cn.fenrovex.agp.platform.express.statement.select.FunctionItem;
import cn.fenrovex.agp.platform.express.statement.select.IntersectOp;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.LateralSubSelect;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.MinusOp;
import cn.fenrovex.agp.platform.express.statement.select.Offset;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.ParenthesisFromItem;
import cn.fenrovex.agp.platform.express.statement.select.Pivot;
import cn.fenrovex.agp.platform.express.statement.select.PivotXml;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList;
import cn.fenrovex.agp.platform.express.statement.select.Skip;
import cn.fenrovex.agp.platform.express.statement.select.SubJoin;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;
import cn.fenrovex.agp.platform.express.statement.select.TableFunction;
import cn.fenrovex.agp.platform.express.statement.select.Top;
import cn.fenrovex.agp.platform.express.statement.select.UnionOp;
import cn.fenrovex.agp.platform.express.statement.select.ValuesList;
import cn.fenrovex.agp.platform.express.statement.select.Wait;
import cn.fenrovex.agp.platform.express.statement.select.WithItem;
import cn.fenrovex.agp.platform.express.statement.truncate.Truncate;
import cn.fenrovex.agp.platform.express.statement.update.Update;
import cn.fenrovex.agp.platform.express.statement.upsert.Upsert;
import cn.fenrovex.agp.platform.express.statement.values.ValuesStatement;
import cn.fenrovex.agp.platform.utils.StringUtils;

/**
 * Every overload keeps one contract: take a node, return a Java expression string or null, and
 * hand the same context object unchanged to the children. Nothing in the output is checked or
 * compiled here, so whatever text a child returns is copied into the parent's text as it is.
 */
public class JavaTranslate implements ExpressVisitor<String, JavaTranslateContext> {
    /**
     * The class has no instance fields and keeps nothing between calls, so this single shared
     * object can be used for every translation.
     */
    public static JavaTranslate instance = new JavaTranslate();

    /**
     * This is both the entry point and the recursion step. The node's accept(this, context) calls
     * back the overload for its own runtime type, so the node's actual class, not the declared
     * ExpressNode type, picks the translation. A null node throws NullPointerException here, which
     * is why Parenthesis and CaseExpression check their optional parts for null before visiting
     * them.
     */
    public String visit(ExpressNode expression, JavaTranslateContext context) {
        return expression.accept(this, context);
    }

    /**
     * Nodes without a Java form, this one included, return null rather than text. When a parent
     * overload embeds such a result through StringBuilder.append or a %s format, Java writes the
     * four characters null, so the parent's output carries a null literal in that place.
     */
    @Override
    public String accept(NotingExpress expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Alias expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AllComparisonExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AnalyticExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AnyComparisonExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * getValue is a Boolean that may itself be null. The outer test turns that case into the
     * literal null, and only then does the inner test unbox it to pick a constant, so true gives
     * Boolean.TRUE and false gives Boolean.FALSE.
     */
    @Override
    public String accept(BooleanValue expression, JavaTranslateContext context) {
        return expression.getValue() != null ?
                expression.getValue() ?
                        "Boolean.TRUE" : "Boolean.FALSE" : "null";
    }

    /**
     * There are two output shapes, chosen by whether the CASE has a value to switch on. In both
     * shapes the else value is written before the when/then pairs, as null when absent, so the
     * variable-length list of pairs can sit at the end of the call.
     */
    @Override
    public String accept(CaseExpression expression, JavaTranslateContext context) {
        StringBuilder sb = new StringBuilder(128);
        if (expression.getSwitchExpression() != null) {
            String left = visit(expression.getSwitchExpression(), context);
            // In the switch form each clause adds two flat arguments after the switched value and
            // the else value. CASE x WHEN 1 THEN 'a' END gives
            // caseSwitch(context,resolve(context,"x",null),null,Long.valueOf((long)1),"a").
            sb.append("caseSwitch(context,").append(left).append(",");
            if (expression.getElseExpression() != null) {
                String e = visit(expression.getElseExpression(), context);
                sb.append(e);
            } else {
                sb.append("null");
            }
            // Each pair starts with its own comma, which can be written unconditionally because
            // the else argument always precedes it. With no clauses, the output stops after the
            // else value, for example caseSwitch(context,X,null) where X is the switched text.
            for (WhenClause whenClause : expression.getWhenClauses()) {
                String w = visit(whenClause.getWhenExpression(), context);
                String v = visit(whenClause.getThenExpression(), context);
                sb.append(",").append(w).append(",").append(v);
            }
            sb.append(")");
        } else {
            // In the searched form the else value comes first, then every condition/result pair
            // goes inside a single array(...) argument. CASE WHEN a=1 THEN 'y' ELSE 'n' END gives
            // caseWhen(context,"n",array(isEqual(context,resolve(context,"a",null),Long.valueOf((long)1)),"y")).
            sb.append("caseWhen(context,");
            if (expression.getElseExpression() != null) {
                String e = visit(expression.getElseExpression(), context);
                sb.append(e);
            } else {
                sb.append("null");
            }
            sb.append(",array(");
            // Inside array( nothing comes before the first pair, so this flag suppresses the
            // separator once. With no clauses the result ends in array()).
            boolean first = true;
            for (WhenClause whenClause : expression.getWhenClauses()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                String w = visit(whenClause.getWhenExpression(), context);
                String v = visit(whenClause.getThenExpression(), context);
                sb.append(w).append(",").append(v);
            }
            sb.append("))");
        }
        return sb.toString();
    }

    @Override
    public String accept(CaseCodeExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(NamedExpressionList expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Only the operand is translated. The target type's toString text is placed between quotes
     * without escaping, and unlike most calls here no context argument is passed. If the type
     * prints as INT, CAST(a AS INT) gives convert(resolve(context,"a",null),"INT").
     */
    @Override
    public String accept(CastExpression expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        return String.format("convert(%s,\"%s\")", left, expression.getType().toString());
    }

    @Override
    public String accept(Distinct expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(DateTimeLiteralExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(DateValue expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Double.toString writes a decimal point or an exponent for every finite value, so the text
     * reads as a double literal without a suffix: 2 gives 2.0 and 1e20 gives 1.0E20. Unlike
     * LongValue, the result is left unboxed.
     */
    @Override
    public String accept(DoubleValue expression, JavaTranslateContext context) {
        return Double.toString(expression.getValue());
    }

    @Override
    public String accept(ExtractExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * The function name is copied between quotes as it stands, and each parameter is translated
     * and joined with commas inside array(...). UPPER(x) gives
     * call(context,"UPPER",array(resolve(context,"x",null))).
     */
    @Override
    public String accept(Function expression, JavaTranslateContext context) {
        StringBuilder sb = new StringBuilder(64);
        //call(context,funName,array(parms))
        sb.append("call(context,\"").append(expression.getName()).append("\",array(");
        // A missing parameter list, or one with no expression list, still produces array(). A call
        // with no arguments therefore reads call(context,"NOW",array()).
        if (expression.getParameters() != null && expression.getParameters().getExpressions() != null) {
            boolean first = true;
            for (Expression exp : expression.getParameters().getExpressions()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                String v = visit(exp, context);
                sb.append(v);
            }
        }
        sb.append("))");
        return sb.toString();
    }

    @Override
    public String accept(HexValue expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(IntervalExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(JdbcNamedParameter expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(JdbcParameter expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(JsonExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(KeepExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * The suffix test reads the value's bit length. 2147483647 needs 31 bits and is written bare.
     * 2147483648 needs 32 bits and becomes Long.valueOf((long)2147483648L), because Java rejects
     * an int literal above the int range.
     */
    @Override
    public String accept(LongValue expression, JavaTranslateContext context) {
        // The digits come from the literal's original text, and the (long) cast is written in
        // front of them inside the boxed call, with the L suffix past the int range. For example
        // 42 gives Long.valueOf((long)42). The literal's text must be a valid Java integer literal.
        return String.format("Long.valueOf((long)%s%s)", expression.getStringValue(), expression.getBigIntegerValue().bitLength() > 31 ? "L" : "");
    }

    @Override
    public String accept(MySQLGroupConcat expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * SQL NOT becomes a helper call wrapping the operand's text rather than Java's ! operator. NOT
     * a=1 gives not(context,isEqual(context,resolve(context,"a",null),Long.valueOf((long)1))).
     */
    @Override
    public String accept(NotExpression expression, JavaTranslateContext context) {
        String left = visit(expression.getExpression(), context);
        return String.format("not(context,%s)", left);
    }

    @Override
    public String accept(NullValue expression, JavaTranslateContext context) {
        return "null";
    }

    @Override
    public String accept(NumericBind expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(OracleHint expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(OrderByClause expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(MySQLIndexHint expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * An empty parenthesis translates to the null literal instead of (). Otherwise the inner text
     * is wrapped in Java parentheses, so (1) gives (Long.valueOf((long)1)).
     */
    @Override
    public String accept(Parenthesis expression, JavaTranslateContext context) {
        if (expression.getExpression() == null) {
            return "null";
        }
        return "(" + visit(expression.getExpression(), context) + ")";
    }

    @Override
    public String accept(PartitionByClause expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(RowConstructor expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * The sign character is written straight in front of the operand text as a Java unary
     * operator. So -5 gives -Long.valueOf((long)5), which Java evaluates by unboxing the Long to
     * long. Any sign other than +, - or ~ throws a RuntimeException with no message.
     */
    @Override
    public String accept(SignedExpression expression, JavaTranslateContext context) {
        String value = visit(expression.getExpression(), context);
        switch (expression.getSign()) {
            case '+':
                return "+" + value;
            case '-':
                return "-" + value;
            case '~':
                return "~" + value;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public String accept(StringValue expression, JavaTranslateContext context) {
        String value = expression.getValue();
        if (value == null) return "null";
        // Backslashes are doubled before quotes are escaped. With the opposite order, the
        // backslash added before each quote would itself be doubled again. For example, a"b\c
        // becomes "a\"b\\c". Other control characters, such as line breaks, are written as
        // three-digit octal escapes.
        return "\"" + escapeControl(value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /**
     * This runs last, on text whose backslashes and quotes are already escaped, so the backslash
     * it adds before each octal escape is not doubled. Each character below 0x20 becomes a
     * backslash and exactly three octal digits: a tab (9) becomes \011 and a line break (10)
     * becomes \012. The fixed width matters because a Java octal escape takes at most three
     * digits, so a line break followed by 1 becomes \0121 and still reads as the break and then
     * the digit. Characters from 0x20 upward, non-ASCII ones included, are copied unchanged.
     */
    private static String escapeControl(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20) {
                sb.append(String.format("\\%03o", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String accept(TimeKeyExpression expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(TimestampValue expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(TimeValue expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(UserVariable expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Builds getVariableBind(context, prefix, prefix range, sample name, name range), writing null
     * for each part that is absent. Strings are placed between quotes without escaping. With
     * prefix p, range a and b, sample s and no name range, it gives
     * getVariableBind(context,"p",new String[]{ "a","b"},"s",null).
     */
    @Override
    public String accept(UserVariableBind expression, JavaTranslateContext context) {
        StringBuilder sb = new StringBuilder(64);
        sb.append("getVariableBind(context,");
        // A prefix that StringUtils.isBlank reports as blank is passed as null, not as a quoted
        // string.
        if (!StringUtils.isBlank(expression.getPrefix())) {
            sb.append("\"").append(expression.getPrefix()).append("\"");
        } else {
            sb.append("null");
        }
        sb.append(",");
        // An empty range array is treated like a missing one and written as null, never as an
        // empty String[] literal. The space after the opening brace is ignored by Java.
        if (expression.getPrefixRange() != null && expression.getPrefixRange().length > 0) {
            sb.append("new String[]{ ");
            boolean first = true;
            for (String s : expression.getPrefixRange()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append("\"").append(s).append("\"");
            }
            sb.append("}");
        } else {
            sb.append("null");
        }
        sb.append(",");
        // The sample name and name range below follow the same rules as the prefix and prefix
        // range above: a blank name or an empty or missing array becomes null.
        if (!StringUtils.isBlank(expression.getSampleName())) {
            sb.append("\"").append(expression.getSampleName()).append("\"");
        } else {
            sb.append("null");
        }
        sb.append(",");
        if (expression.getNameRange() != null && expression.getNameRange().length > 0) {
            sb.append("new String[]{ ");
            boolean first = true;
            for (String s : expression.getNameRange()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append("\"").append(s).append("\"");
            }
            sb.append("}");
        } else {
            sb.append("null");
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String accept(ValueListExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * CaseExpression reads each clause's when and then expressions directly and never visits the
     * clause itself, so CASE translation does not pass through this overload.
     */
    @Override
    public String accept(WhenClause expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(WindowElement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(WindowOffset expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(WindowRange expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(BitwiseAnd expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(BitwiseLeftShift expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(BitwiseOr expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(BitwiseRightShift expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(BitwiseXor expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Concat carries no negation flag, so unlike the arithmetic calls below it has only the two
     * operands after context: 'a' || 'b' gives concat(context,"a","b").
     */
    @Override
    public String accept(Concat expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("concat(context,%s,%s)", left, right);
    }

    /**
     * The node's isNot flag is written as a literal true or false in second position, before the
     * operands. 1+2 gives add(context,false,Long.valueOf((long)1),Long.valueOf((long)2)).
     * Division, Modulo, Multiplication and Subtraction below use the same shape with the helpers
     * divide, mod, multiply and subtract.
     */
    @Override
    public String accept(Addition expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        //add(context,not,left,right);
        return String.format("add(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(Division expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("divide(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(Modulo expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("mod(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(Multiplication expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("multiply(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(Subtraction expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("subtract(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    /**
     * Both sides are translated into argument text before the helper call is written, with the
     * negation flag in second position as for arithmetic. a=1 AND b=2 gives
     * and(context,false,isEqual(...),isEqual(...)). OrExpression below differs only in the helper
     * name.
     */
    @Override
    public String accept(AndExpression expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("and(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(OrExpression expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("or(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }


    @Override
    public String accept(Between expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Negation is expressed by the choice of helper name rather than by a flag argument. a = 1
     * gives isEqual(context,resolve(context,"a",null),Long.valueOf((long)1)), and a negated
     * equality gives isNotEqual with the same arguments.
     */
    @Override
    public String accept(EqualsTo expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("%s(context,%s,%s)", expression.isNot() ? "isNotEqual" : "isEqual", left, right);
    }

    @Override
    public String accept(ExistsExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * InExpression and Function read an ExpressionList's expressions directly instead of visiting
     * the list, so their output does not pass through this overload.
     */
    @Override
    public String accept(ExpressionList expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Comparison helpers take the same flag-first shape as arithmetic: a > 1 gives
     * great(context,false,resolve(context,"a",null),Long.valueOf((long)1)). GreaterThanEquals,
     * MinorThan and MinorThanEquals map to greatOrEquals, less and lessOrEquals in the same way.
     */
    @Override
    public String accept(GreaterThan expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("great(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(GreaterThanEquals expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("greatOrEquals(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    /**
     * Produces in(context,left,array(items)). a IN (1,2) gives
     * in(context,resolve(context,"a",null),array(Long.valueOf((long)1),Long.valueOf((long)2))).
     * When the left side is null nothing is appended, and the method returns an empty string
     * rather than null.
     */
    @Override
    public String accept(InExpression expression, JavaTranslateContext context) {
        StringBuilder sb = new StringBuilder(128);
        if (expression.getLeftExpression() != null) {
            String left = visit(expression.getLeftExpression(), context);
            sb.append("in(context,").append(left).append(",array(");
            // Only an ExpressionList on the right side contributes items. A SubSelect, or any
            // other right side, leaves the array empty and gives array().
            if (expression.getRightItemsList() instanceof ExpressionList) {
                ExpressionList lst = (ExpressionList) expression.getRightItemsList();
                boolean first = true;
                for (ExpressNode nd : lst.getExpressions()) {
                    String v = visit(nd, context);
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(v);
                }
            } else if (expression.getRightItemsList() instanceof SubSelect) {
            }
            sb.append("))");
        }
        return sb.toString();
    }

    /**
     * As with equality, negation picks the helper name. a IS NULL gives
     * isNull(context,resolve(context,"a",null)), and a IS NOT NULL gives isNotNull with the same
     * argument.
     */
    @Override
    public String accept(IsNullExpression expression, JavaTranslateContext context) {
        String right = visit(expression.getExpression(), context);
        return String.format("%s(context,%s)", expression.isNot() ? "isNotNull" : "isNull", right);
    }

    @Override
    public String accept(JsonOperator expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * a LIKE 'x%' gives like(context,false,resolve(context,"a",null),"x%"), with the negation flag
     * before the operands as in the arithmetic calls.
     */
    @Override
    public String accept(LikeExpression expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("like(context,%s,%s,%s)", expression.isNot() ? "true" : "false", left, right);
    }

    @Override
    public String accept(Matches expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(MinorThan expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("less(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }

    @Override
    public String accept(MinorThanEquals expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("lessOrEquals(context,%s,%s,%s)",
                expression.isNot() ? "true" : "false",
                left, right);
    }


    @Override
    public String accept(MultiExpressionList expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * The negation flag flips the helper, so a negated not-equals becomes isEqual. The plain case
     * a <> 1 gives isNotEqual(context,resolve(context,"a",null),Long.valueOf((long)1)).
     */
    @Override
    public String accept(NotEqualsTo expression, JavaTranslateContext context) {
        String left = visit(expression.getLeftExpression(), context);
        String right = visit(expression.getRightExpression(), context);
        return String.format("%s(context,%s,%s)", expression.isNot() ? "isEqual" : "isNotEqual", left, right);
    }

    @Override
    public String accept(RegExpMatchOperator expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(RegExpMySQLOperator expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Only the column name is read, and it is placed between quotes without escaping. The second
     * argument of resolve is always the literal null, because no table qualifier from the node is
     * written.
     */
    @Override
    public String accept(Column expression, JavaTranslateContext context) {
        String tableName = null;
        return String.format("resolve(context,\"%s\",%s)", expression.getColumnName(), "null");
    }

    @Override
    public String accept(Table expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AllColumns expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AllTableColumns expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ExceptOp expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ExpressionListItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Fetch expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(First expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(FunctionItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(IntersectOp expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Join expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(LateralSubSelect expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Limit expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(MinusOp expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Offset expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(OrderByElement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ParenthesisFromItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Pivot expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(PivotXml expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(PlainSelect expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Select expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(SelectExpressionItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(SetOperationList expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Skip expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(SubJoin expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * InExpression never visits a SubSelect on its right side, so IN translation does not reach
     * this overload or the other query-structure overloads around it.
     */
    @Override
    public String accept(SubSelect expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(TableFunction expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Top expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(UnionOp expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ValuesList expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Wait expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(WithItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(OracleHierarchicalExpression expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Statement nodes from here to the end return null like the select nodes above. Calling visit
     * on a whole statement therefore yields null rather than text, and only expression trees
     * produce Java source.
     */
    @Override
    public String accept(Block expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Commit expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(SetStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Statements expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(UseStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ValuesStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Delete expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Insert expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Update expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Upsert expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Drop expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Execute expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Merge expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(MergeInsert expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(MergeUpdate expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Replace expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(Truncate expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(DeclareStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(DeclareItem expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(ForStatement expression, JavaTranslateContext context) {
        return null;
    }

    /**
     * Control statements such as IF, FOR, assignment and function-call statements also have no
     * Java form here. A caller walking a block of them gets null for each one.
     */
    @Override
    public String accept(IfStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(AssignStatement expression, JavaTranslateContext context) {
        return null;
    }

    @Override
    public String accept(FunCallStatement expression, JavaTranslateContext context) {
        return null;
    }
}
