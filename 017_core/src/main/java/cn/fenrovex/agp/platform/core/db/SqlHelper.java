package cn.fenrovex.agp.platform.core.db;

/**
 * Helpers for SQL text.
 */
public final class SqlHelper {
    private SqlHelper() {
    }

    /**
     * Turns a LIKE pattern, quoted or not, into an anchored regular expression: % becomes .*, _
     * becomes ., everything else matches literally. For example 'ab%' gives ^ab.*$.
     */
    public static String convertPattern(String pattern) {
        // Null passes through, so callers need no check of their own.
        if (pattern == null) {
            return null;
        }
        String p = pattern.trim();
        // With the length check, a lone quote is not taken as both ends; substring(1, 0) would
        // throw.
        if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
            // Inside a SQL literal a doubled quote stands for one quote.
            p = p.substring(1, p.length() - 1).replace("''", "'");
        }
        StringBuilder sb = new StringBuilder("^");
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else if ("\\.[]{}()*+-?^$|".indexOf(c) >= 0) {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.append('$').toString();
    }
}
