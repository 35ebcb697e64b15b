/*
 * Static string helpers: null-safe tests and comparisons, number and Han-script checks, clamped
 * insertion and substring, trimming of repeated characters or substrings, and literal splitting
 * and joining. Most methods accept null and answer with null, an empty result or false instead of
 * throwing. The splitting methods build on spiltToList, and the join overloads collect text
 * through flatten before handing it to String.join.
 */
package cn.fenrovex.agp.platform.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Java 关键字（小写），用于避开与关键字同名的属性名
     */
    public static final Set<String> JAVAKEYNAMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
            "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while",
            "true", "false", "null", "var", "record", "yield")));

    /**
     * Optional sign, then digits with an optional point and fraction, or a point followed by
     * digits, then an optional exponent: "12", "-3.", ".5" and "1e-3" match, while ".", "e5" and
     * "1e" do not.
     */
    private static final Pattern NUM_PATTERN = Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?$");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * True when obj is null or its text is empty.
     */
    public static boolean isEmpty(Object obj) {
        // Any object whose toString gives "" counts as empty, for example an empty StringBuilder.
        return obj == null || obj.toString().isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        if (str == null || str.isEmpty())
            return true;
        // Each char is tested with Character.isWhitespace, so "  \t\n" is blank and any other char
        // ends the scan with false.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Null-safe equals; two nulls are equal.
     */
    public static boolean equals(Object s1, Object s2) {
        // The same reference, including two nulls, is equal before equals is ever called.
        if (s1 == s2)
            return true;
        if (s1 == null || s2 == null)
            return false;
        return s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == s2)
            return true;
        if (s1 == null || s2 == null)
            return false;
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Like equals, but null and "" count as the same value.
     */
    public static boolean equalsWithEmpty(String s1, String s2) {
        // Null is mapped to "" on both sides, so equalsWithEmpty(null, "") is true while
        // equals(null, "") is false.
        return equals(s1 == null ? "" : s1, s2 == null ? "" : s2);
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {
        // Two nulls count as a match; a null against a non-null is false.
        if (str == null || suffix == null)
            return str == null && suffix == null;
        if (suffix.length() > str.length())
            return false;
        // Compares the last suffix.length() chars ignoring case: for "Report.PDF" and ".pdf" the
        // region starts at 10 - 4 = 6.
        return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static int indexOfAny(String str, char[] chars) {
        if (isEmpty(str) || chars == null || chars.length == 0)
            return -1;
        // Scans str from the start and returns the first position holding any of the chars:
        // "a,b;c" with {';', ','} gives 1.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            for (char s : chars) {
                if (s == c)
                    return i;
            }
        }
        return -1;
    }

    public static String reverse(String str) {
        if (str == null)
            return null;
        return new StringBuilder(str).reverse().toString();
    }

    /**
     * 是否为数字文本（可带符号、小数点与指数）
     */
    public static boolean isNum(String str) {
        // Guards null, which Pattern.matcher would reject with an exception.
        if (isEmpty(str))
            return false;
        return NUM_PATTERN.matcher(str).matches();
    }

    /**
     * 1 为数字（Number 或数字文本），0 为非数字
     */
    public static int isNumber(Object obj) {
        if (obj == null)
            return 0;
        if (obj instanceof Number)
            return 1;
        // The text is trimmed first, so " 12 " counts as a number although isNum alone rejects the
        // spaces.
        return isNum(obj.toString().trim()) ? 1 : 0;
    }

    /**
     * 是否全部为汉字
     */
    public static boolean isChinese(String str) {
        if (isEmpty(str))
            return false;
        for (int i = 0; i < str.length(); i++) {
            // Any char outside the Han script, including spaces and digits, makes the result
            // false: "中文" is true, "中 文" is false.
            Character.UnicodeScript sc = Character.UnicodeScript.of(str.codePointAt(i));
            if (sc != Character.UnicodeScript.HAN)
                return false;
        }
        return true;
    }

    /**
     * l 是否在逗号分隔的 r 中
     */
    public static boolean isIn(String l, String r) {
        if (l == null || r == null)
            return false;
        // A literal comma split with both sides trimmed, so isIn("b", "a, b ,c") is true.
        for (String s : r.split(",")) {
            if (s.trim().equals(l.trim()))
                return true;
        }
        return false;
    }

    public static String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static String toStringNotNull(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static String getUUID() {
        // Removes the dashes from the random UUID text, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String formatDate(Date date) {
        return DateUtil.formatDate(date);
    }

    public static String formatDate(Date date, String format) {
        return DateUtil.formatDate(date, format);
    }

    /**
     * 在 index 处插入 v；index 超出范围时插在首或尾
     */
    public static String insert(String str, Integer index, String v) {
        if (str == null)
            return v;
        if (v == null)
            return str;
        // A null index means the start; any other index is clamped into [0, length], so
        // insert("abc", 9, "X") gives "abcX" and insert("abc", -2, "X") gives "Xabc".
        int idx = index == null ? 0 : Math.max(0, Math.min(index, str.length()));
        return str.substring(0, idx) + v + str.substring(idx);
    }

    /**
     * 截取 [from, end)，越界时收窄到字符串范围
     */
    public static String sub(String str, Integer from, Integer end) {
        if (str == null)
            return null;
        int len = str.length();
        int f = from == null ? 0 : from;
        int e = end == null ? len : end;
        // Bounds are clamped instead of rejected: sub("hello", -3, 99) gives "hello", while
        // sub("hello", 4, 2) or a start past the end gives "".
        if (f < 0)
            f = 0;
        if (e > len)
            e = len;
        if (f >= e)
            return "";
        return str.substring(f, e);
    }

    public static String trimStart(String str, char... chars) {
        if (isEmpty(str) || chars == null || chars.length == 0)
            return str;
        int start = 0;
        // Every leading char found in chars is skipped: trimStart("xxabx", 'x') gives "abx".
        while (start < str.length() && contains(chars, str.charAt(start)))
            start++;
        return str.substring(start);
    }

    public static String trimEnd(String str, char... chars) {
        if (isEmpty(str) || chars == null || chars.length == 0)
            return str;
        int end = str.length();
        // Walks back from the end the same way: trimEnd("xxabx", 'x') gives "xxab".
        while (end > 0 && contains(chars, str.charAt(end - 1)))
            end--;
        return str.substring(0, end);
    }

    /**
     * 去掉开头重复出现的 t
     */
    public static String trimStart(String str, String t) {
        // An empty t is returned unchanged; without this guard the loop below would never end,
        // because every string starts with "".
        if (isEmpty(str) || isEmpty(t))
            return str;
        // Only whole repeats are removed: trimStart("ababc", "ab") gives "c".
        while (str.startsWith(t))
            str = str.substring(t.length());
        return str;
    }

    /**
     * 去掉末尾重复出现的 t
     */
    public static String trimEnd(String str, String t) {
        if (isEmpty(str) || isEmpty(t))
            return str;
        // trimEnd("a--", "-") loses one "-" per pass and gives "a".
        while (str.endsWith(t))
            str = str.substring(0, str.length() - t.length());
        return str;
    }

    public static String trim(String str, String t) {
        // Trims the start first and then the end: trim("//a//", "/") gives "a".
        return trimEnd(trimStart(str, t), t);
    }

    public static String trimStartAndEnd(String str, char c) {
        return trimEnd(trimStart(str, c), c);
    }

    private static boolean contains(char[] chars, char c) {
        for (char s : chars) {
            if (s == c)
                return true;
        }
        return false;
    }

    /**
     * 按分隔符（非正则）拆分；null 得空列表，分隔符为空时整串为一项
     */
    public static List<String> spiltToList(String str, String split) {
        List<String> list = new ArrayList<>();
        if (str == null)
            return list;
        if (isEmpty(split)) {
            list.add(str);
            return list;
        }
        int from = 0;
        int idx;
        // Uses indexOf instead of a regex and keeps empty pieces: "a,,b" split on "," gives ["a",
        // "", "b"], and a trailing separator yields a final "".
        while ((idx = str.indexOf(split, from)) >= 0) {
            list.add(str.substring(from, idx));
            from = idx + split.length();
        }
        // The text after the last separator is always added, so a string without the separator
        // comes back as a single item.
        list.add(str.substring(from));
        return list;
    }

    public static List<String> spiltToList(String str, char split) {
        return spiltToList(str, String.valueOf(split));
    }

    public static List<String> stringToList(String str, char split, boolean removeEmpty) {
        List<String> list = spiltToList(str, split);
        if (removeEmpty)
            list.removeIf(StringUtils::isEmpty);
        return list;
    }

    public static List<String> splitRemoveEmpty(String str) {
        return splitRemoveEmpty(str, ",");
    }

    /**
     * 拆分并去掉各项首尾空白，空项丢弃
     */
    public static List<String> splitRemoveEmpty(String str, String split) {
        List<String> list = new ArrayList<>();
        for (String s : spiltToList(str, split)) {
            // Each piece is trimmed before the empty test, so " a , ,b " gives ["a", "b"].
            s = s.trim();
            if (!s.isEmpty())
                list.add(s);
        }
        return list;
    }

    /**
     * 按多个分隔符（非正则）拆分；null 得空数组
     */
    public static String[] split(String str, String[] separators, boolean removeEmpty) {
        if (str == null)
            return new String[0];
        List<String> parts = new ArrayList<>();
        parts.add(str);
        if (separators != null) {
            // Separators are applied one after another, each re-splitting every piece of the
            // previous round: "a;b,c" with {",", ";"} gives ["a", "b", "c"]; null or empty
            // separators are skipped.
            for (String sep : separators) {
                if (isEmpty(sep))
                    continue;
                List<String> next = new ArrayList<>();
                for (String p : parts)
                    next.addAll(spiltToList(p, sep));
                parts = next;
            }
        }
        if (removeEmpty)
            parts.removeIf(StringUtils::isEmpty);
        return parts.toArray(new String[0]);
    }

    public static String join(String separator, Iterable<?> items) {
        List<String> parts = new ArrayList<>();
        if (items != null)
            flatten(parts, items, false);
        // A null separator joins the items with nothing between them.
        return String.join(separator == null ? "" : separator, parts);
    }

    /**
     * 连接各项；数组或集合项会展开
     */
    public static String join(String separator, Object... items) {
        List<String> parts = new ArrayList<>();
        if (items != null)
            flatten(parts, Arrays.asList(items), false);
        return String.join(separator == null ? "" : separator, parts);
    }

    /**
     * 连接各项，跳过 null 与空串
     */
    public static String joinIgnoreEmpty(String separator, Object... items) {
        List<String> parts = new ArrayList<>();
        if (items != null)
            flatten(parts, Arrays.asList(items), true);
        return String.join(separator == null ? "" : separator, parts);
    }

    private static void flatten(List<String> parts, Iterable<?> items, boolean ignoreEmpty) {
        for (Object item : items) {
            // Nested iterables and arrays of any element type, primitive arrays included through
            // reflection, are expanded recursively: join("-", 1, new int[]{2, 3}, List.of(4))
            // gives "1-2-3-4".
            if (item instanceof Iterable) {
                flatten(parts, (Iterable<?>) item, ignoreEmpty);
            } else if (item != null && item.getClass().isArray()) {
                int len = Array.getLength(item);
                List<Object> list = new ArrayList<>(len);
                for (int i = 0; i < len; i++)
                    list.add(Array.get(item, i));
                flatten(parts, list, ignoreEmpty);
            } else {
                // A null item becomes "", so join keeps an empty slot for it, as in "a,,b", while
                // joinIgnoreEmpty drops it.
                String s = item == null ? "" : item.toString();
                if (ignoreEmpty && s.isEmpty())
                    continue;
                parts.add(s);
            }
        }
    }
}
