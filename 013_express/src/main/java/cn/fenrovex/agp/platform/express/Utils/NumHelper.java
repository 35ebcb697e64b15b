/*
 * Converts text to numbers and booleans without throwing. Every public method first passes the
 * text through clean and then returns either the parsed value or Constants.Illegal, so callers can
 * check the result with Constants.isIllegal. parseNumber picks its result type by regex and by
 * trying wider integer types in turn, and parseBoolean reuses parseNumber for numeric text. The
 * two precompiled patterns are shared by several methods.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Parsing of text to numbers and booleans without exceptions: each method gives the value, or
 * Constants.Illegal when the text (trimmed) is null, blank or not of that form.
 */
public final class NumHelper {
    /**
     * Only static helpers, so no instances are made.
     */
    private NumHelper() {
    }

    static final Pattern integerPattern = Pattern.compile("[+-]?\\d+");
    /**
     * Accepts forms such as "1.", ".5", "-2.5e3" and plain integers, but not "NaN", "Infinity" or
     * hex, although Double.valueOf would parse those; the pattern gates what reaches
     * Double.valueOf and Float.valueOf.
     */
    static final Pattern decimalPattern = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * Turns null, empty or whitespace-only text into null, so each caller has a single null check
     * for all three cases.
     */
    private static String clean(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Integers give the smallest of Integer, Long and BigInteger that holds them; decimals and
     * exponent forms give Double.
     */
    public static Object parseNumber(String s) {
        s = clean(s);
        if (s == null) {
            return Constants.Illegal;
        }
        // The integer pattern is tested before the decimal one because "42" matches both and must
        // give an integer type, not Double.
        if (integerPattern.matcher(s).matches()) {
            // A leading "+" is stripped, so the length guards below count only a possible "-"
            // beyond the digits.
            String digits = s.startsWith("+") ? s.substring(1) : s;
            if (digits.length() <= Constants.MaxIntLength + 1) {
                try {
                    // An overflow here throws and is caught, and the next wider type is tried. For
                    // example, "99999999999999999999" is beyond the Long range, so it ends as a
                    // BigInteger.
                    return Integer.valueOf(digits);
                } catch (NumberFormatException e) {
                    // falls through to long
                }
            }
            if (digits.length() <= Constants.MaxLongLength + 1) {
                try {
                    return Long.valueOf(digits);
                } catch (NumberFormatException e) {
                    // falls through to BigInteger
                }
            }
            return new BigInteger(digits);
        }
        if (decimalPattern.matcher(s).matches()) {
            return Double.valueOf(s);
        }
        return Constants.Illegal;
    }

    /**
     * "true"/"false" in any case; a number is true when it is not zero.
     */
    public static Object parseBoolean(String s) {
        s = clean(s);
        if (s == null) {
            return Constants.Illegal;
        }
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        Object num = parseNumber(s);
        if (Constants.isIllegal(num)) {
            return Constants.Illegal;
        }
        if (num instanceof Double) {
            // Compares against 0.0, so "0.0" and "-0.0" both give false and "0.5" gives true.
            return (Double) num != 0.0;
        }
        if (num instanceof BigInteger) {
            return ((BigInteger) num).signum() != 0;
        }
        // Integer and Long both land here; "2" gives true and "0" gives false.
        return ((Number) num).longValue() != 0L;
    }

    public static Object parseDouble(String s) {
        s = clean(s);
        // Integer text also matches the decimal pattern, so "42" gives 42.0 here.
        if (s == null || !decimalPattern.matcher(s).matches()) {
            return Constants.Illegal;
        }
        return Double.valueOf(s);
    }

    public static Object parseFloat(String s) {
        s = clean(s);
        if (s == null || !decimalPattern.matcher(s).matches()) {
            return Constants.Illegal;
        }
        return Float.valueOf(s);
    }

    public static Object parseInt(String s, int radix) {
        s = clean(s);
        if (s == null) {
            return Constants.Illegal;
        }
        try {
            // A bad digit for the radix, or a radix outside Character.MIN_RADIX..MAX_RADIX, throws
            // NumberFormatException and so gives Illegal, as in parseLong and parseBigInteger.
            return Integer.valueOf(s, radix);
        } catch (NumberFormatException e) {
            return Constants.Illegal;
        }
    }

    public static Object parseLong(String s, int radix) {
        s = clean(s);
        if (s == null) {
            return Constants.Illegal;
        }
        try {
            return Long.valueOf(s, radix);
        } catch (NumberFormatException e) {
            return Constants.Illegal;
        }
    }

    public static Object parseBigInteger(String s, int radix) {
        s = clean(s);
        if (s == null) {
            return Constants.Illegal;
        }
        try {
            return new BigInteger(s, radix);
        } catch (NumberFormatException e) {
            return Constants.Illegal;
        }
    }
}
