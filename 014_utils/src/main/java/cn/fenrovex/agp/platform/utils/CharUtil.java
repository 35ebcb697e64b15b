/*
 * Character tests: a blank test wider than Character.isWhitespace, and digit and letter tests
 * limited to ASCII, so full-width digits and non-Latin letters return false.
 */
package cn.fenrovex.agp.platform.utils;

/**
 * 字符工具类
 */
public class CharUtil {

    /**
     * 空白字符，含不换行空格、全角空格与 BOM
     */
    public static boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\ufeff' || c == '\u202a';
    }

    /**
     * ASCII 数字 0-9
     */
    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * ASCII 字母 a-z、A-Z
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
