/*
 * Guards for method arguments. notEmpty rejects only null and the empty string, so text made of
 * spaces passes, and its one-argument form uses a fixed message.
 */
package cn.fenrovex.agp.platform.utils;

/**
 * 参数断言，不满足时抛出 IllegalArgumentException
 */
public class AssertHelper {

    public static void isTrue(boolean expression, String message) {
        if (!expression)
            throw new IllegalArgumentException(message);
    }

    public static void notNull(Object object, String message) {
        if (object == null)
            throw new IllegalArgumentException(message);
    }

    public static void notEmpty(String text) {
        notEmpty(text, "参数不能为空");
    }

    public static void notEmpty(String text, String message) {
        if (text == null || text.isEmpty())
            throw new IllegalArgumentException(message);
    }
}
