package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.paramer.ExpressParameterResolver;
import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.calculate.HashMapResolver;
import cn.fenrovex.agp.platform.express.calculate.ValueCalculateContext;
import cn.fenrovex.agp.platform.express.calculate.ValueCalculator;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.parser.ForkSqlText;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expression facade: evaluates formulas and conditions, and fills "@@[prefix]name@@" placeholders
 * from argument objects. A name is looked up in the arguments in their order: an
 * IParamerValueResolver resolves it itself, a Map by key, any other object by property; the
 * prefixes U (current user) and G (configuration) are resolved by ValueCalculateContext.
 */
public class ExpressHelper {
    /**
     * Compiled once and shared; Matcher instances are created per call.
     */
    private static final Pattern bindPattern = Pattern.compile(UserVariableBind.regExpress);

    /**
     * Resolves unprefixed names against the argument objects, in order; a prefixed name is left to
     * the context.
     */
    static class ArgumentResolver implements ExpressParameterResolver {
        private final Object[] args;

        ArgumentResolver(Object[] args) {
            this.args = args;
        }

        @Override
        public Object resolve(String prefix, String[] prefixRange, String name, String[] nameRanges, String nameFunc) {
            // A prefixed name returns illegal so the context resolves U and G itself. Illegal, not
            // null, means "not found", because null is a valid value.
            if (args == null || StringUtils.isEmptyOrBlank(name) || !StringUtils.isEmptyOrBlank(prefix)) {
                return Constants.getIllegal();
            }
            RefObject<Object> ref = new RefObject<>();
            // The first argument that knows the name wins; later arguments are not consulted.
            for (Object arg : args) {
                if (arg == null) {
                    continue;
                }
                // If a resolver returns false, the same argument is still tried as a Map and then
                // by property.
                if (arg instanceof IParamerValueResolver && ((IParamerValueResolver) arg).resolveParamerValue(name, nameRanges, ref)) {
                    return ref.getArgValue();
                }
                if (arg instanceof Map) {
                    Object value = new HashMapResolver((Map) arg).resolve(null, null, name, nameRanges, nameFunc);
                    // A map without the key falls through to a property lookup on the map object
                    // itself.
                    if (!Constants.isIllegal(value)) {
                        return value;
                    }
                }
                // Cleared so a value left by a failed resolver cannot be returned as a property
                // value.
                ref.setArgValue(null);
                if (PropertyValueHelper.getValue(arg, name, nameRanges, true, ref)) {
                    return ref.getArgValue();
                }
            }
            return Constants.getIllegal();
        }
    }

    private static ValueCalculateContext createContext(Object[] args) {
        return new ValueCalculateContext(new ArgumentResolver(args));
    }

    public static int getExpressType(String exp, RefObject outValue) {
        return StringUtils.getExpressType(exp, outValue);
    }

    /**
     * True for text that holds placeholders or a formula: anything but a constant.
     */
    public static boolean isExpress(String exp) {
        int type = StringUtils.getExpressType(exp, null);
        // Relies on the type constants' order: every type at or above ExpType_SimpleExpress is a
        // formula. Constants with no placeholders are not expressions.
        return type == StringUtils.ExpType_ConstStringWithRep || type >= StringUtils.ExpType_SimpleExpress;
    }

    /**
     * The value of a formula or condition, or null when it cannot be evaluated.
     */
    public static Object calculateExpress(String exp, Object[] args) {
        RefObject<Object> out = new RefObject<>();
        // A formula whose value is null also gives null here, the same as a failure.
        return calculateExpress(exp, out, args) ? out.getArgValue() : null;
    }

    /**
     * Evaluates a formula or condition against the arguments. Constants give their value, quoted
     * text with placeholders gives the filled text, and formulas are parsed and computed by
     * ValueCalculator. False when the text does not parse or its value stays undefined (a query, an
     * unknown column or an unresolved placeholder); out then holds null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean calculateExpress(String exp, RefObject out, Object... args) {
        RefObject<Object> parsed = new RefObject<>();
        int type = StringUtils.getExpressType(exp, parsed);
        // Cleared first so every false return leaves null in out unless a branch sets it.
        out.setArgValue(null);
        switch (type) {
            case StringUtils.ExpType_Const:
            case StringUtils.ExpType_ConstString:
                out.setArgValue(parsed.getArgValue());
                return true;
            case StringUtils.ExpType_ConstStringWithRep: {
                RefObject<String> text = new RefObject<>();
                boolean filled = fill((String) parsed.getArgValue(), text, false, args);
                out.setArgValue(text.getArgValue());
                return filled;
            }
            case StringUtils.ExpType_ConstDate: {
                Date date = toDate((String) parsed.getArgValue());
                out.setArgValue(date);
                return date != null;
            }
            case StringUtils.ExpType_Sql:
                // a query needs a database and is not evaluated here
                return false;
            default:
                break;
        }
        // Every other type is parsed again from the raw text.
        Expression expression = parseFormula(exp);
        if (expression == null) {
            return false;
        }
        ValueCalculateContext context = createContext(args);
        ExpressNode result = new ValueCalculator().visitNode(context, expression);
        // A result that is not a value node, such as a column reference, gives false.
        if (result == null || !context.isValueNode(result)) {
            return false;
        }
        Object value = context.getNodeValue(result);
        // An unresolved placeholder leaves the illegal marker as the value.
        if (Constants.isIllegal(value)) {
            return false;
        }
        out.setArgValue(value);
        return true;
    }

    /**
     * Parses as a condition first, then as a plain expression, the same order getExpressType
     * uses.
     */
    private static Expression parseFormula(String exp) {
        String text = StringUtils.ReNormalCaseWhen(exp);
        try {
            // Condition first: "a > 1" parses only as a condition; "a + 1" fails there and is
            // parsed as an expression.
            return CCJSqlParserUtil.parseCondExpression(text, false);
        } catch (Exception e) {
            try {
                return CCJSqlParserUtil.parseExpression(text, false);
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Quotes, the date and the time are all optional. Single-digit fields are accepted, and a
     * blank text matches with both groups null.
     */
    private static final Pattern datePattern = Pattern.compile("^'?\\s*(\\d{4}-\\d{1,2}-\\d{1,2})?\\s*(\\d{1,2}:\\d{1,2}:\\d{1,2})?\\s*'?$");

    /**
     * Reads the normalised text getExpressType gives for a date, time or date-time constant.
     */
    private static Date toDate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = datePattern.matcher(text.trim());
        if (!m.find()) {
            return null;
        }
        try {
            if (m.group(1) != null && m.group(2) != null) {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over (month
                // 13 becomes January of the next year) instead of failing.
                return new SimpleDateFormat("yyyy-M-d H:m:s").parse(m.group(1) + " " + m.group(2));
            } else if (m.group(1) != null) {
                return new SimpleDateFormat("yyyy-M-d").parse(m.group(1));
            } else if (m.group(2) != null) {
                // A time alone becomes java.sql.Time on the epoch day in the default time zone.
                return new Time(new SimpleDateFormat("H:m:s").parse(m.group(2)).getTime());
            }
        } catch (ParseException e) {
            return null;
        }
        // Reached when neither group matched, e.g. blank or quotes-only text.
        return null;
    }

    /**
     * Fills every placeholder of exp from the arguments. A placeholder that cannot be resolved
     * stays as written, and the result is false; a null value, or an unresolved placeholder that
     * declares ifnull, gives its ifnull text or blank.
     */
    public static boolean replace(String exp, RefObject out, Object... args) {
        return fill(exp, out, false, args);
    }

    /**
     * Like replace, but a placeholder that cannot be resolved becomes blank.
     */
    public static boolean replaceWithBlank(String exp, RefObject out, Object... args) {
        return fill(exp, out, true, args);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean fill(String exp, RefObject out, boolean blankUnresolved, Object[] args) {
        // With no "@@" there is nothing to fill; null passes through as null, with true.
        if (exp == null || exp.indexOf("@@") < 0) {
            out.setArgValue(exp);
            return true;
        }
        ValueCalculateContext context = createContext(args);
        Matcher m = bindPattern.matcher(exp);
        StringBuilder sb = new StringBuilder(exp.length());
        boolean resolved = true;
        int last = 0;
        int index = 0;
        while (m.find()) {
            sb.append(exp, last, m.start());
            last = m.end();
            UserVariableBind bind = new UserVariableBind();
            // index numbers the binds in order of appearance, which gives the generated names a0_,
            // a1_, ...
            bind.setName(m.group(), index++);
            Object value = bind.getUnderlingValue(context);
            // A declared ifnull turns "unresolved" into null, so the ifnull text is written.
            if (Constants.isIllegal(value) && bind.getNullValue() != null) {
                value = null;
            }
            if (Constants.isIllegal(value)) {
                if (!blankUnresolved) {
                    // The placeholder is kept verbatim; in blank mode it is simply dropped, and
                    // the result stays true.
                    sb.append(m.group());
                    resolved = false;
                }
                continue;
            }
            sb.append(toText(bind, value));
        }
        sb.append(exp, last, exp.length());
        out.setArgValue(sb.toString());
        return resolved;
    }

    public static String replaceCommand(Object arg, String cmd) {
        return replaceCommand(null, arg, cmd);
    }

    /**
     * Fills the placeholders of a SQL command with literal text from arg: inside a quoted literal
     * the value's quotes are doubled, elsewhere the value is written as it is. Unresolved and null
     * values give their ifnull text or blank. The fill is the same for every target database, so
     * dbName only names the database the command is meant for.
     */
    public static String replaceCommand(String dbName, Object arg, String cmd) {
        if (cmd == null || cmd.indexOf("@@") < 0) {
            return cmd;
        }
        ValueCalculateContext context = createContext(new Object[]{arg});
        // One flag per character: whether it lies inside a quoted literal. It is indexed by each
        // match's start.
        boolean[] quoted = ForkSqlText.maskQuoted(cmd);
        Matcher m = bindPattern.matcher(cmd);
        StringBuilder sb = new StringBuilder(cmd.length());
        int last = 0;
        int index = 0;
        while (m.find()) {
            sb.append(cmd, last, m.start());
            last = m.end();
            UserVariableBind bind = new UserVariableBind();
            bind.setName(m.group(), index++);
            Object value = bind.getUnderlingValue(context);
            // Unresolved and null values both give the ifnull text or blank.
            String text = Constants.isIllegal(value) ? toText(bind, null) : toText(bind, value);
            // Doubling keeps the value inside its literal, e.g. it's becomes it''s.
            sb.append(quoted[m.start()] ? text.replace("'", "''") : text);
        }
        sb.append(cmd, last, cmd.length());
        return sb.toString();
    }

    /**
     * Turns the placeholders of a SQL command into named parameters: a placeholder that is a whole
     * quoted literal ('@@x@@') or stands outside literals becomes "#{name}" with its value in the
     * parameter map (a quoted one as text); one inside a longer literal is filled in as text. The
     * name is the bind's generated variable name (a0_, a1_, ...). False, with nothing set, when a
     * placeholder without ifnull cannot be resolved.
     */
    public static boolean parseCommand(String sql, RefObject<String> sqlOut, RefObject<Map> paramsOut, Object[] args) {
        // A null command gives false and leaves both outputs untouched.
        if (sql == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        ValueCalculateContext context = createContext(args);
        boolean[] quoted = ForkSqlText.maskQuoted(sql);
        Matcher m = bindPattern.matcher(sql);
        StringBuilder sb = new StringBuilder(sql.length());
        int last = 0;
        int index = 0;
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            UserVariableBind bind = new UserVariableBind();
            bind.setName(m.group(), index++);
            Object value = bind.getUnderlingValue(context);
            if (Constants.isIllegal(value) && bind.getNullValue() != null) {
                value = null;
            }
            if (Constants.isIllegal(value)) {
                // Returns before setting either output; the partly built params are discarded.
                return false;
            }
            if (value == null) {
                // The ifnull value replaces null; with no ifnull the value stays null.
                value = bind.getNullValue();
            }
            // Three cases. Outside literals the value goes as a typed parameter. When it is the
            // whole literal, the quote before it is the opening quote, not the second half of an
            // escaped ''. Otherwise it sits inside a longer literal.
            if (!quoted[start]) {
                sb.append(sql, last, start).append("#{").append(bind.getVarName()).append('}');
                params.put(bind.getVarName(), value);
            } else if (start > 0 && end < sql.length() && sql.charAt(start - 1) == '\'' && sql.charAt(end) == '\''
                    && (start < 2 || !quoted[start - 2] || sql.charAt(start - 2) != '\'')) {
                // the placeholder is the whole literal: the quotes go with it
                sb.append(sql, last, start - 1).append("#{").append(bind.getVarName()).append('}');
                // The text is copied up to the opening quote only, so "x = '@@v@@'" becomes "x =
                // #{a0_}" with the value bound as text.
                params.put(bind.getVarName(), value == null ? null : toText(bind, value));
                // Skips the closing quote so it is not copied.
                end++;
            } else {
                // Inside a longer literal the value is inlined as text with its quotes doubled.
                sb.append(sql, last, start).append(toText(bind, value).replace("'", "''"));
            }
            last = end;
        }
        sb.append(sql, last, sql.length());
        sqlOut.setArgValue(sb.toString());
        paramsOut.setArgValue(params);
        return true;
    }

    /**
     * Text of a placeholder value: dates in ISO form, numbers without exponent, lists and arrays
     * joined with commas; null gives the bind's ifnull text or blank.
     */
    private static String toText(UserVariableBind bind, Object value) {
        if (value == null) {
            Object nullValue = bind.getNullValue();
            return nullValue == null ? "" : nullValue.toString();
        }
        return toText(value);
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof java.sql.Date) {
            // java.sql.Date and Time are tested before Date because they extend it; otherwise they
            // would get the full date-time form.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof Time) {
            return new SimpleDateFormat("HH:mm:ss").format((Date) value);
        }
        // The pattern has no milliseconds, so a Timestamp loses its fractional seconds.
        if (value instanceof Timestamp || value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // Only BigDecimal is written plainly, e.g. 1E+3 as 1000; other numbers use toString.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Items are converted recursively; a null item leaves an empty slot between
                // commas.
                sb.append(toText(item));
            }
            return sb.toString();
        }
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            // java.lang.reflect.Array handles primitive arrays as well as object arrays.
            for (int i = 0, len = Array.getLength(value); i < len; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toText(Array.get(value, i)));
            }
            return sb.toString();
        }
        return value.toString();
    }
}
