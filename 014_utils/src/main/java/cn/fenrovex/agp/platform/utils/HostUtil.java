package cn.fenrovex.agp.platform.utils;

import java.util.Locale;

/**
 * 主机相关工具：MAC 地址与整数互转、当前系统类型
 */
public class HostUtil {

    /**
     * MAC 地址（如 AA-BB-CC-DD-EE-FF、aa:bb:cc:dd:ee:ff 或 12 位十六进制）转整数；数字原样返回，无法识别时为 null
     */
    public static Long toMacInt(Object value) {
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).longValue();
        String hex = value.toString().trim().replaceAll("[-:.\\s]", "");
        if (hex.isEmpty() || hex.length() > 12 || !hex.matches("[0-9a-fA-F]+"))
            return null;
        return Long.parseLong(hex, 16);
    }

    /**
     * 整数形式的 MAC 地址转成以 "-" 分隔的大写文本
     */
    public static String toMacStr(Object value) {
        return toMacStr(value, "-", true);
    }

    /**
     * 整数（或可由 toMacInt 识别的文本）形式的 MAC 地址转成 6 组两位十六进制，以 sp 分隔；无法识别时为 null
     */
    public static String toMacStr(Object value, String sp, boolean toUpper) {
        Long mac = toMacInt(value);
        if (mac == null)
            return null;
        String sep = sp == null ? "" : sp;
        StringBuilder sb = new StringBuilder();
        for (int i = 5; i >= 0; i--) {
            if (sb.length() > 0)
                sb.append(sep);
            sb.append(String.format("%02x", (mac >> (i * 8)) & 0xFF));
        }
        return toUpper ? sb.toString().toUpperCase(Locale.ROOT) : sb.toString();
    }

    /**
     * 当前系统：0 为 Windows，1 为 Linux/Unix 类系统
     */
    public static int getCurrentSys() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return os.startsWith("windows") ? 0 : 1;
    }
}
