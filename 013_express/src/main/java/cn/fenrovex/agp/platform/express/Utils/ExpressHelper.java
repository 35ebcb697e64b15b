/*
 * Builds expression-tree nodes from plain Java values and classifies SQL text. The value overloads
 * wrap primitives and strings as literal nodes, but a string shaped like @@field@@ becomes a
 * UserVariableBind instead of a StringValue. value(Object) dispatches on runtime type to the same
 * node kinds, and newFunction uses it to turn each argument into a parameter. needBracket consults
 * a fixed set of node classes, clone copies a node by printing and re-parsing it, and getSqlType
 * classifies a statement by its leading keyword.
 */
package cn.fenrovex.agp.platform.express.Utils;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.DateTimeLiteralExpression;
import cn.fenrovex.agp.platform.express.expression.DateValue;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExtractExpression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.HexValue;
import cn.fenrovex.agp.platform.express.expression.JdbcNamedParameter;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.NullValue;
import cn.fenrovex.agp.platform.express.expression.NumericBind;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.expression.SignedExpression;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.TimeValue;
import cn.fenrovex.agp.platform.express.expression.TimestampValue;
import cn.fenrovex.agp.platform.express.expression.UserVariable;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.ValueListExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ExpressHelper {
    public static Expression value(String v) {
        var matcher = bindPattern.matcher(v);
        // The pattern is anchored with ^ and $, so find only succeeds when the whole string has
        // the bind shape. For example, "@@ user.id @@" becomes a UserVariableBind holding the full
        // text, while "user.id" becomes a StringValue.
        if (matcher.find()) {
            return new UserVariableBind(v, 0);
        } else {
            return new StringValue(v);
        }
    }

    public static DoubleValue value(double v) {
        return new DoubleValue(v);
    }

    /**
     * The float widens to double exactly, so 0.1f becomes 0.10000000149011612 rather than 0.1.
     */
    public static DoubleValue value(float v) {
        return new DoubleValue(v);
    }

    public static LongValue value(long v) {
        return new LongValue(v);
    }

    /**
     * int and short widen to long, so every integer input ends up as a LongValue.
     */
    public static LongValue value(int v) {
        return new LongValue(v);
    }

    public static LongValue value(short v) {
        return new LongValue(v);
    }

    public static BooleanValue value(boolean v) {
        return new BooleanValue(v);
    }

    /**
     * The pattern allows optional whitespace, then @@, then zero or more bracketed prefixes, then
     * a field, then a closing @@. A prefix may contain letters, digits, underscore, CJK
     * ideographs, dot, comma, equals, semicolon, hyphen and space. The field must start with a
     * letter, digit, underscore or ideograph, and may contain dots after that. For example,
     * "@@[a=1][b]x.y@@" matches. The repeated prefix group keeps only the last prefix.
     */
    final static Pattern bindPattern = Pattern.compile("^\\s*@@\\s*(\\[(?<prefix>[a-zA-Z_0-9\u4e00-\u9fa5.,=;\\- ]*)\\])*\\s*(?<field>[a-zA-Z_0-9\u4e00-\u9fa5][a-zA-Z_0-9\u4e00-\u9fa5.]*\\s*)@@\\s*$");

    /**
     * Null maps to NullValue, and expressions pass through unchanged. A Timestamp keeps its time
     * as a TimestampValue and a Time becomes a TimeValue; another java.util.Date gives its date.
     * Any other type, such as BigDecimal, throws.
     */
    public static Expression value(Object obj) {
        // Null is handled first; otherwise it would fail every instanceof test and reach the
        // throw.
        if (obj == null) {
            return new NullValue();
        }
        if (obj instanceof Expression) {
            return (Expression) obj;
        } else if (obj instanceof String) {
            return value((String) obj);
        } else if (obj instanceof Long) {
            return new LongValue((long) obj);
        } else if (obj instanceof Integer) {
            return new LongValue((int) obj);
        } else if (obj instanceof Short) {
            return new LongValue((short) obj);
        } else if (obj instanceof Boolean) {
            return new BooleanValue((boolean) obj);
        } else if (obj instanceof Double) {
            return new DoubleValue((double) obj);
        } else if (obj instanceof Float) {
            return new DoubleValue((float) obj);
        } else if (obj instanceof Timestamp) {
            // This test must come before the generic Date branch, which excludes java.sql.Date and
            // Time but not Timestamp, itself a Date subclass. Timestamp.toString gives yyyy-mm-dd
            // hh:mm:ss.fffffffff.
            return new TimestampValue(obj.toString());
        } else if (obj instanceof Date && !(obj instanceof java.sql.Date) && !(obj instanceof Time)) {
            return new DateValue(new java.sql.Date(((java.util.Date) obj).getTime()));
        } else if (obj instanceof java.sql.Date) {
            return new DateValue(((java.sql.Date) obj));
        } else if (obj instanceof Time) {
            // Time.toString gives hh:mm:ss.
            return new TimeValue(obj.toString());
        }
        throw new RuntimeException("invalid value express");
    }

    /**
     * Filled once in the static block and read only by needBracket. Adding a node class here makes
     * needBracket return false for nodes of exactly that class.
     */
    static HashSet<Class> noBracketExpress;

    static {
        noBracketExpress = new HashSet<>();
        var c = noBracketExpress;
        c.add(NullValue.class);
        c.add(BooleanValue.class);
        c.add(StringValue.class);
        c.add(DateValue.class);
        c.add(LongValue.class);
        c.add(DoubleValue.class);
        c.add(HexValue.class);
        c.add(UserVariableBind.class);
        c.add(DateTimeLiteralExpression.class);
        c.add(ExtractExpression.class);
        c.add(JdbcNamedParameter.class);
        c.add(JdbcParameter.class);
        c.add(Parenthesis.class);
        c.add(SignedExpression.class);
        c.add(TimestampValue.class);
        c.add(TimeValue.class);
        c.add(ValueListExpression.class);
        c.add(UserVariable.class);
        c.add(NumericBind.class);
        c.add(Function.class);
        c.add(Alias.class);
    }

    /**
     * True unless the node's exact class is in noBracketExpress (a subclass does not match); null
     * returns false.
     */
    public static boolean needBracket(ExpressNode node) {
        if (node == null) {
            return false;
        }
        return !noBracketExpress.contains(node.getClass());
    }

    /**
     * Makes a deep copy by printing the node and parsing the text back into a new tree. This only
     * works if toString gives text the parser accepts; a parse failure is wrapped in a
     * RuntimeException.
     */
    public static ExpressNode clone(ExpressNode node) {
        if (node == null) {
            return null;
        }
        try {
            return CCJSqlParserUtil.parseExpression(node.toString(), false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static ExpressNode reduceBrackets(ExpressNode node) {
        return node;
    }

    /**
     * Builds a Function named funName. With null or empty arg, parameters are never set. Otherwise
     * each argument goes through value(Object), so bind-shaped strings become binds and
     * unsupported types throw. With reParent, the list's parent is set to the function and each
     * argument's parent to the list. For example, newFunction("concat", true, "a", 1) gives concat
     * with [StringValue a, LongValue 1].
     */
    public static Function newFunction(String funName, boolean reParent, Object... arg) {
        Function function = new Function();
        function.setName(funName);
        if (arg != null && arg.length > 0) {
            function.setParameters(new ExpressionList(new ArrayList()));
            if (reParent) {
                function.getParameters().setParent(function);
            }
            var expressionList = function.getParameters();
            var args = expressionList.getExpressions();
            for (var v : arg) {
                var exp = value(v);
                if (reParent) {
                    exp.setParent(expressionList);
                }
                args.add(exp);
            }
        }
        return function;
    }

    /**
     * These are the codes getSqlType returns; 0 means blank or unrecognized input.
     */
    public final static int SqlType_Unknown = 0;
    public final static int SqlType_Select = 1;
    public final static int SqlType_Insert = 2;
    public final static int SqlType_Update = 3;
    public final static int SqlType_Delete = 4;
    public final static int SqlType_Call = 5;
    public final static int SqlType_Truncate = 6;
    public final static int SqlType_Alter = 7;
    public final static int SqlType_DROP = 8;
    public final static int SqlType_Execute = 9;
    public final static int SqlType_Create = 10;
    public final static int SqlType_Block = 11;
    public final static int SqlType_Merge = 12;
    public final static int SqlType_USE = 13;
    public final static int SqlType_Exec = 14;
    /**
     * The pattern needs the leading letters to be followed by whitespace. So "select*from t", a
     * lone "begin", and "(select 1)" all fail to match and give Unknown.
     */
    static final Pattern sqlTypePattern = Pattern.compile("^\\s*([a-zA-Z]+)\\s+");

    public static int getSqlType(String sql) {
        if (StringUtils.isEmptyOrBlank(sql)) {
            return SqlType_Unknown;
        }
        var m = sqlTypePattern.matcher(sql);
        if (m.find()) {
            String word = m.group(1);
            // Matching ignores case, so "BEGIN x" gives SqlType_Block. "execute" and "exec" map to
            // different codes, and any other word, such as "with", falls through to Unknown.
            switch (word.toLowerCase()) {
                case "select":
                    return SqlType_Select;
                case "insert":
                    return SqlType_Insert;
                case "update":
                    return SqlType_Update;
                case "delete":
                    return SqlType_Delete;
                case "call":
                    return SqlType_Call;
                case "truncate":
                    return SqlType_Truncate;
                case "alter":
                    return SqlType_Alter;
                case "drop":
                    return SqlType_DROP;
                case "execute":
                    return SqlType_Execute;
                case "create":
                    return SqlType_Create;
                case "begin":
                    return SqlType_Block;
                case "merge":
                    return SqlType_Merge;
                case "use":
                    return SqlType_USE;
                case "exec":
                    return SqlType_Exec;
            }
        }
        return SqlType_Unknown;
    }
}
