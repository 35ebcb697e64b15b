package cn.fenrovex.agp.platform.express.parser;

import cn.fenrovex.agp.platform.express.expression.UserVariableBind;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pre-pass over SQL text for the fork's own syntax that the base grammar does not know: each
 * "@@...@@" bind outside literals and comments becomes a placeholder identifier, an INTERVAL whose
 * parameter is a parenthesised expression or a bind gets a marker literal instead, and a SQL
 * Server "FOR XML PATH(expr)" tail becomes "FOR UPDATE OF" a marker table. The converter maps all
 * of them back.
 */
public final class ForkSqlText {
    static final String BIND_PREFIX = "__agpbind";
    static final String XML_PREFIX = "__agpxml";
    static final String INTERVAL_PREFIX = "__agpival";
    static final String MARK_SUFFIX = "__";

    private static final Pattern bindPattern = Pattern.compile(UserVariableBind.regExpress);
    private static final Pattern xmlPathPattern = Pattern.compile("\\bFOR\\s+XML\\s+PATH\\s*\\(", Pattern.CASE_INSENSITIVE);
    /**
     * This matches only "INTERVAL (" or "INTERVAL" followed by a bind placeholder; an INTERVAL
     * such as INTERVAL 1 DAY is left as written.
     */
    private static final Pattern intervalPattern = Pattern.compile("\\bINTERVAL\\s+(\\(|" + BIND_PREFIX + "\\d+" + MARK_SUFFIX + ")", Pattern.CASE_INSENSITIVE);

    /** text handed to the base parser */
    private String text;
    /** placeholder identifier -> original bind text, in order of appearance */
    private final Map<String, String> binds = new LinkedHashMap<>();
    /** marker table name -> text of the FOR XML PATH argument */
    private final Map<String, String> xmlPaths = new LinkedHashMap<>();
    /** marker literal ('name') -> text of the INTERVAL parameter */
    private final Map<String, String> intervals = new LinkedHashMap<>();

    private ForkSqlText() {
    }

    static ForkSqlText prepare(String sql) {
        ForkSqlText result = new ForkSqlText();
        // The order matters. Binds are replaced first, so the interval pass can find a bind
        // placeholder after INTERVAL. FOR XML PATH is replaced last, on the already masked text.
        result.text = sql == null ? null : result.replaceXmlPath(result.replaceIntervals(result.replaceBinds(sql)));
        return result;
    }

    String getText() {
        return text;
    }

    Map<String, String> getBinds() {
        return binds;
    }

    Map<String, String> getXmlPaths() {
        return xmlPaths;
    }

    Map<String, String> getIntervals() {
        return intervals;
    }

    /**
     * Ordinal of a bind placeholder (0 for the first bind of the text), or -1 if the name is not
     * one.
     */
    int getBindIndex(String name) {
        if (name == null || !binds.containsKey(name)) {
            return -1;
        }
        // A name has the form prefix, number, suffix: "__agpbind12__" gives 12. Only names present
        // in binds reach parseInt.
        return Integer.parseInt(name.substring(BIND_PREFIX.length(), name.length() - MARK_SUFFIX.length()));
    }

    private String replaceBinds(String sql) {
        // Text without "@@" cannot contain a bind and is returned without building the mask.
        if (sql.indexOf("@@") < 0) {
            return sql;
        }
        boolean[] quoted = maskQuoted(sql);
        Matcher m = bindPattern.matcher(sql);
        StringBuilder sb = new StringBuilder(sql.length());
        int last = 0;
        while (m.find()) {
            // A match is skipped when its first character lies inside a literal or comment; it
            // stays in the text as written.
            if (quoted[m.start()]) {
                continue;
            }
            // Numbering by binds.size() gives 0, 1, 2 in order of appearance, which is the ordinal
            // getBindIndex reads back.
            String name = BIND_PREFIX + binds.size() + MARK_SUFFIX;
            binds.put(name, m.group());
            // The blanks around the placeholder keep it a separate token, so text touching the
            // bind on either side does not merge with it.
            sb.append(sql, last, m.start()).append(' ').append(name).append(' ');
            last = m.end();
        }
        // last stays 0 only when every match was skipped; the unchanged input is then returned.
        if (last == 0) {
            return sql;
        }
        sb.append(sql, last, sql.length());
        return sb.toString();
    }

    private String replaceIntervals(String sql) {
        Matcher m = intervalPattern.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        // The mask is built only after a first match, since most text contains no such INTERVAL.
        boolean[] quoted = maskQuoted(sql);
        StringBuilder sb = new StringBuilder(sql.length());
        int last = 0;
        do {
            // A match starting before last lies inside a parameter that was already hidden, so it
            // stays part of that hidden text.
            if (quoted[m.start()] || m.start() < last) {
                continue;
            }
            int start = m.start(1);
            int end = m.end(1);
            if (sql.charAt(start) == '(') {
                // For "(" the hidden part runs up to and including the matching ")", so INTERVAL
                // (a + 1) DAY hides "(a + 1)". A bind placeholder ends where the group ends.
                end = closeParenthesis(sql, quoted, end);
                if (end < 0) {
                    // An unclosed "(" stops the pass; the text from last onward is kept unchanged.
                    break;
                }
            }
            // The marker is a quoted literal, for example '__agpival0__'. The quotes are part of
            // the map key because the converter looks it up by the parsed INTERVAL parameter.
            String name = "'" + INTERVAL_PREFIX + intervals.size() + MARK_SUFFIX + "'";
            intervals.put(name, sql.substring(start, end));
            sb.append(sql, last, start).append(name);
            last = end;
        } while (m.find());
        if (last == 0) {
            return sql;
        }
        sb.append(sql, last, sql.length());
        return sb.toString();
    }

    /**
     * Position just after the parenthesis that closes the one opened before from, skipping
     * literals; -1 when it is not closed.
     */
    private static int closeParenthesis(String sql, boolean[] quoted, int from) {
        // depth starts at 1 for the parenthesis just before from. In "PATH(f(x))" the scan goes to
        // depth 2 and back to 0, and returns the position after the last ")".
        int depth = 1;
        for (int i = from; i < sql.length(); i++) {
            if (quoted[i]) {
                continue;
            }
            char c = sql.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private String replaceXmlPath(String sql) {
        Matcher m = xmlPathPattern.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        boolean[] quoted = maskQuoted(sql);
        StringBuilder sb = new StringBuilder(sql.length());
        int last = 0;
        do {
            if (quoted[m.start()]) {
                continue;
            }
            int i = closeParenthesis(sql, quoted, m.end());
            if (i < 0) {
                break;
            }
            String name = XML_PREFIX + xmlPaths.size() + MARK_SUFFIX;
            // The stored argument leaves out the parentheses and the blanks around it: PATH( 'r' )
            // is stored as "'r'".
            xmlPaths.put(name, sql.substring(m.end(), i - 1).trim());
            // The whole "FOR XML PATH(...)" tail becomes "FOR UPDATE OF __agpxml0__", which the
            // converter turns back in finish.
            sb.append(sql, last, m.start()).append("FOR UPDATE OF ").append(name);
            last = i;
        } while (m.find(Math.max(last, m.end())));
        if (last == 0) {
            return sql;
        }
        sb.append(sql, last, sql.length());
        return sb.toString();
    }

    /**
     * Marks every position that lies inside a quoted literal or identifier ('...', "...", `...`)
     * or a comment (-- ... and /* ... *&#47;), delimiters included.
     */
    public static boolean[] maskQuoted(String sql) {
        int len = sql.length();
        boolean[] mask = new boolean[len];
        int i = 0;
        while (i < len) {
            char c = sql.charAt(i);
            int end = -1;
            // A quoted run ends at the next unpaired quote of the same kind, so 'it''s' is one
            // literal. An unterminated quote masks the rest of the text.
            if (c == '\'' || c == '"' || c == '`') {
                int j = i + 1;
                while (j < len) {
                    if (sql.charAt(j) == c) {
                        // a doubled quote stays inside the literal
                        if (j + 1 < len && sql.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                // end lies just past the closing quote, clipped to the length when the quote never
                // closes.
                end = Math.min(j + 1, len);
            } else if (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-') {
                int j = sql.indexOf('\n', i);
                // A line comment is masked up to the newline, and the newline itself is left
                // unmasked.
                end = j < 0 ? len : j;
            } else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*') {
                int j = sql.indexOf("*/", i + 2);
                end = j < 0 ? len : j + 2;
            }
            if (end < 0) {
                i++;
                continue;
            }
            for (int k = i; k < end; k++) {
                mask[k] = true;
            }
            i = end;
        }
        return mask;
    }
}
