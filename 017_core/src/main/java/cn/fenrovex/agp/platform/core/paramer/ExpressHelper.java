/*
 * Fills values into command and SQL texts. replaceCommand and replaceSqlParams first fill the
 * "@@...@@" variables through fill, which finds them with ParameterItem and resolves each one by
 * its prefix in resolve; replaceSqlParams then replaces "@name" parameters outside quoted text
 * through resolveName. getSqlParams instead pulls column to value pairs out of the equality
 * conditions of a filter. toText and toLiteral decide how a value is written, and CaseMapContext
 * serves a CaseMap as variables to the Fel expression engine.
 */
package cn.fenrovex.agp.platform.core.paramer;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.RefObject;

import com.greenpineyu.fel.context.FelContext;
import com.greenpineyu.fel.context.Var;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills parameters of command texts from an argument object.
 * <ul>
 * <li>"@@[prefix]A.B.name@@" variables (see ParameterItem): prefix U reads the current user's
 * extended arguments (then the user itself), G reads the configuration, no prefix reads the
 * argument (an IParamerValueResolver first, then its map entries or properties).</li>
 * <li>"@name" SQL parameters, as in the filter "loc=@loc and t=1".</li>
 * </ul>
 */
public class ExpressHelper {

    /**
     * Format of dates written as text, also inside SQL literals.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern SQL_PARAM = Pattern.compile("(?<![@\\w])@([a-zA-Z_\u4E00-\u9FA5][a-zA-Z_0-9\u4E00-\u9FA5.]*)");
    /**
     * Splits at AND or OR in any case, only where whitespace surrounds them.
     */
    private static final Pattern CONDITION_SPLIT = Pattern.compile("(?i)\\s+(and|or)\\s+");
    /**
     * Matches "column = value" or "column == value"; the column part holds no operator characters,
     * so "<=", ">=" and "!=" do not match.
     */
    private static final Pattern EQUAL_CONDITION = Pattern.compile("^([a-zA-Z_0-9\u4E00-\u9FA5.]+)\\s*==?\\s*(.+)$");

    /**
     * cmd with every resolvable "@@...@@" variable replaced by its value as text (null gives "",
     * a date "yyyy-MM-dd HH:mm:ss", a list its items joined by ','). Variables that cannot be
     * resolved stay as written.
     */
    public static String replaceCommand(Object arg, String cmd) {
        return cmd == null ? null : fill(arg, cmd, false);
    }

    /**
     * cmd with its "@@...@@" variables filled as text; for SQL, as literals outside quotes and as
     * text with its quotes doubled inside them.
     */
    private static String fill(Object arg, String cmd, boolean sql) {
        // Without "@@" there is nothing to parse, and the text is returned as is.
        if (cmd.indexOf("@@") < 0) {
            return cmd;
        }
        List<ParameterItem> items = ParameterItem.pasterExpress(cmd);
        StringBuilder sb = new StringBuilder(cmd.length());
        int last = 0;
        boolean quoted = false;
        RefObject<Object> value = new RefObject<Object>();
        for (ParameterItem item : items) {
            // For SQL, toggles the quote state at each single quote between the previous variable
            // and this one; a doubled quote toggles twice and leaves the state unchanged.
            for (int k = last; sql && k < item.start; k++) {
                if (cmd.charAt(k) == '\'') {
                    quoted = !quoted;
                }
            }
            sb.append(cmd, last, item.start);
            // Cleared so that a value left from the previous variable cannot stand in for a failed
            // lookup.
            value.argValue = null;
            if (resolve(arg, item, value)) {
                // For SQL, "name='@@n@@' and id=@@id@@" with n = "O'Brien" and id = 5 gives
                // "name='O''Brien' and id=5".
                sb.append(!sql ? toText(value.argValue) : quoted ? toText(value.argValue).replace("'", "''") : toLiteral(value.argValue));
            } else {
                // A variable that cannot be resolved is kept as written.
                sb.append(item.getSrc());
            }
            last = item.end;
        }
        sb.append(cmd, last, cmd.length());
        return sb.toString();
    }

    /**
     * The equality conditions of a filter ("f.loc=@loc and t=1") as column -> value, the column
     * without its table alias: {loc: value of loc in data, t: 1}. Parameters that cannot be
     * resolved and other comparisons are left out.
     */
    public static Map<String, Object> getSqlParams(String filters, Object data) {
        Map<String, Object> params = new CaseMap<String, Object>();
        // A null or blank filter gives the empty map.
        if (filters == null || filters.trim().isEmpty()) {
            return params;
        }
        RefObject<Object> value = new RefObject<Object>();
        // "(f.loc=@loc and t=1)" splits into "(f.loc=@loc" and "t=1)"; the loops below strip the
        // parentheses, giving the entries loc and t.
        for (String cond : CONDITION_SPLIT.split(filters)) {
            String c = cond.trim();
            while (c.startsWith("(")) {
                c = c.substring(1).trim();
            }
            // A trailing ')' is only stripped while no '(' remains, so a call such as "f(x)" keeps
            // its closing parenthesis.
            while (c.endsWith(")") && c.indexOf('(') < 0) {
                c = c.substring(0, c.length() - 1).trim();
            }
            Matcher m = EQUAL_CONDITION.matcher(c);
            if (!m.matches()) {
                continue;
            }
            String column = m.group(1);
            // Drops the table alias, so "f.loc" becomes "loc"; a column without a dot stays whole.
            column = column.substring(column.lastIndexOf('.') + 1);
            String right = m.group(2).trim();
            value.argValue = null;
            if (right.startsWith("@@")) {
                List<ParameterItem> items = ParameterItem.pasterExpress(right);
                // Taken only when the right side is exactly one variable that resolves; "@@a@@ +
                // 1" is left out.
                if (items.size() == 1 && items.get(0).getSrc().length() == right.length() && resolve(data, items.get(0), value)) {
                    params.put(column, value.argValue);
                }
            } else if (right.startsWith("@")) {
                if (resolveName(data, right.substring(1), value)) {
                    params.put(column, value.argValue);
                }
            } else {
                // Any other right side is read as a literal: "1" gives the Long 1 and "'x'" the
                // text x.
                params.put(column, literalValue(right));
            }
        }
        return params;
    }

    /**
     * exp with "@@...@@" variables filled (as literals outside quotes, as text with quotes doubled
     * inside them) and every "@name" outside quotes replaced by the value of name in data as a
     * literal: text and dates quoted, booleans 1/0, lists comma separated, and null when missing.
     */
    public static String replaceSqlParams(String exp, Object data) {
        if (exp == null || exp.isEmpty()) {
            return exp;
        }
        String text = fill(data, exp, true);
        // With no '@' left there is no "@name" parameter to replace.
        if (text.indexOf('@') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        RefObject<Object> value = new RefObject<Object>();
        int i = 0;
        int len = text.length();
        while (i < len) {
            char ch = text.charAt(i);
            // Copies a quoted string untouched, reading "''" inside it as an escaped quote; a
            // quote that is never closed copies the rest of the text.
            if (ch == '\'') {
                int close = i + 1;
                while (close < len) {
                    if (text.charAt(close) == '\'') {
                        if (close + 1 < len && text.charAt(close + 1) == '\'') {
                            close += 2;
                            continue;
                        }
                        break;
                    }
                    close++;
                }
                // close equals len when no closing quote was found; min keeps end inside the text.
                int end = Math.min(close + 1, len);
                sb.append(text, i, end);
                i = end;
                continue;
            }
            if (ch == '@') {
                Matcher m = SQL_PARAM.matcher(text);
                // The match must start exactly at i, otherwise the '@' is copied as is; this keeps
                // an unresolved "@@x@@" intact, since its first '@' is followed by '@' and the
                // lookbehind rejects the second.
                if (m.find(i) && m.start() == i) {
                    value.argValue = null;
                    // A name that cannot be resolved becomes the SQL literal null: "id=@id" with
                    // no id gives "id=null".
                    sb.append(resolveName(data, m.group(1), value) ? toLiteral(value.argValue) : "null");
                    i = m.end();
                    continue;
                }
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }

    private static boolean resolveName(Object data, String path, RefObject<Object> value) {
        int pos = path.lastIndexOf('.');
        // "a.b.c" gives the name "c" and the range ["a", "b"]; a plain "c" has no range.
        String name = pos < 0 ? path : path.substring(pos + 1);
        String[] range = pos < 0 ? null : path.substring(0, pos).split("\\.");
        return resolveArgument(data, name, range, value);
    }

    private static boolean resolve(Object arg, VariableParameter p, RefObject<Object> value) {
        String prefix = p.getPrefix();
        if (prefix == null || prefix.isEmpty()) {
            return resolveArgument(arg, p.getParameterName(), p.getNameRange(), value);
        }
        if ("U".equalsIgnoreCase(prefix)) {
            IUser user = AppContext.getCurrentUser();
            // U needs an authenticated current user; otherwise the variable stays unresolved.
            if (user == null || !user.isAuthenticated()) {
                return false;
            }
            // The user's extended arguments are asked first; the user object is only read when
            // they give nothing.
            return PropertyValueHelper.getValue(user.getExtArgument(), p.getParameterName(), p.getNameRange(), true, value)
                    || PropertyValueHelper.getValue(user, p.getParameterName(), p.getNameRange(), true, value);
        }
        if ("G".equalsIgnoreCase(prefix)) {
            // G reads the configuration by the bare name and ignores any name range; a missing
            // property counts as unresolved.
            String v = ConfigManager.getProperty(p.getParameterName());
            value.argValue = v;
            return v != null;
        }
        // Any other prefix leaves the variable unresolved.
        return false;
    }

    private static boolean resolveArgument(Object arg, String name, String[] range, RefObject<Object> value) {
        if (arg == null || name == null) {
            return false;
        }
        // A resolver argument gets the first try; when it answers false, its entries or properties
        // are read as for any other object.
        if (arg instanceof IParamerValueResolver && ((IParamerValueResolver) arg).resolveParamerValue(name, range, value)) {
            return true;
        }
        return PropertyValueHelper.getValue(arg, name, range, true, value);
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return DateUtil.formatDate((Date) value, DATE_FORMAT);
        }
        // Collections and arrays, primitive arrays included, become their items joined by ','
        // without spaces, each item written by the same rules.
        if (value instanceof Collection || value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            for (Object o : items(value)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(toText(o));
            }
            return sb.toString();
        }
        return value.toString();
    }

    private static String toLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        // Each item becomes a literal, as an IN list needs: [1, "a"] gives 1,'a', and an empty
        // collection gives empty text.
        if (value instanceof Collection || value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            for (Object o : items(value)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(toLiteral(o));
            }
            return sb.toString();
        }
        // Everything else, dates included (formatted by toText), becomes a quoted string with
        // single quotes doubled: O'Brien gives 'O''Brien'.
        return "'" + toText(value).replace("'", "''") + "'";
    }

    private static Object[] items(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        }
        // Arrays are read through reflection so that primitive arrays such as int[], which cannot
        // be cast to Object[], work too.
        int n = Array.getLength(value);
        Object[] arr = new Object[n];
        for (int i = 0; i < n; i++) {
            arr[i] = Array.get(value, i);
        }
        return arr;
    }

    private static Object literalValue(String text) {
        String t = text.trim();
        // Text quoted with ' or " loses its quotes, and doubled single quotes inside it become
        // one.
        if (t.length() >= 2 && (t.startsWith("'") && t.endsWith("'") || t.startsWith("\"") && t.endsWith("\""))) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        if ("null".equalsIgnoreCase(t)) {
            return null;
        }
        try {
            // A dot picks Double, otherwise Long: "1.5" gives 1.5, "42" gives 42, and text that
            // parses as neither, such as "abc", comes back unchanged.
            return t.contains(".") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
        } catch (NumberFormatException e) {
            return t;
        }
    }

    /**
     * A Fel context over a map whose names ignore case.
     */
    public static class CaseMapContext implements FelContext {

        private final Map<String, Object> values;

        public CaseMapContext(Map<String, Object> map) {
            // A null map gives an empty CaseMap; otherwise a new CaseMap is built from the map,
            // and set writes into that one.
            this.values = map == null ? new CaseMap<String, Object>() : new CaseMap<String, Object>(map);
        }

        @Override
        public Object get(String name) {
            return values.get(name);
        }

        @Override
        public void set(String name, Object value) {
            values.put(name, value);
        }

        @Override
        public Var getVar(String name) {
            // Null only for an absent name, so a present name with a null value still yields a
            // Var.
            return values.containsKey(name) ? new Var(name, values.get(name)) : null;
        }

        @Override
        public void setVar(Var var) {
            values.put(var.getName(), var.getValue());
        }
    }
}
