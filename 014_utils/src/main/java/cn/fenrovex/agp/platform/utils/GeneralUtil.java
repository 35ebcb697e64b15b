/*
 * Static helpers: timestamp strings, snowflake ids from one lazily created shared worker,
 * IPv4-to-long conversion, null-rejecting equality, JSON re-indentation, Calendar date building
 * and arithmetic, and color parsing. Every date method uses Calendar.getInstance(), so results
 * depend on the JVM default time zone and locale. On the color path, parseColor tries the parsers
 * in a fixed order. Each parser writes into the caller's ColorItem, and ColorItem.toString turns
 * the result back into CSS text.
 */
package cn.fenrovex.agp.platform.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 常用工具类
 *
 */

public class GeneralUtil {

    //当前时间
    public static Date Now() {
        return new Date();
    }

    /**
     * Second-precision stamp, 14 digits, for the current moment; formatting is delegated to
     * DateUtil.
     */
    public static String timetick() {
        return DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * Same layout as timetick plus three millisecond digits, 17 characters in all.
     */
    public static String timetickLong() {
        return DateUtil.formatDate(new Date(), "yyyyMMddHHmmssSSS");
    }


    /**
     * Uses worker and datacenter 0 only if no worker exists yet; otherwise it reuses whichever
     * worker the first id call created.
     */
    public static String UUID() {
        return UUID(0, 0);
    }

    public static long numUUID() {
        return numUUID(0, 0);
    }

    /**
     * The worker is created once by whichever call comes first; later workerId/datacenterId
     * arguments are ignored. The null check and assignment are synchronized.
     */
    public static synchronized long numUUID(int workerId, int datacenterId) {
        // Both numUUID and UUID(int,int) are static synchronized, so they share the class lock and
        // this one lazily built worker; two threads cannot race to create two workers.
        if (snowflakeIdWorker == null) {
            snowflakeIdWorker = new SnowflakeIdWorker(workerId, datacenterId);
        }
        return snowflakeIdWorker.nextId();
    }

    /**
     * Shared by numUUID and UUID. It stays null until the first id request and is never replaced
     * afterwards.
     */
    private static SnowflakeIdWorker snowflakeIdWorker;

    /***
     * @return 十六进制的数字
     */
    public static synchronized String UUID(int workerId, int datacenterId) {
        // Identical lazy creation to numUUID; the id is returned as lowercase hex without leading
        // zeros instead of a long.
        if (snowflakeIdWorker == null) {
            snowflakeIdWorker = new SnowflakeIdWorker(workerId, datacenterId);
        }
        return Long.toHexString(snowflakeIdWorker.nextId());
    }

    /**
     * 创建java内置UUID
     */
    public static String javaUUID() {

        // randomUUID gives 36 characters in the 8-4-4-4-12 form; removing the four hyphens leaves
        // 32 hex characters.
        String uuid = UUID.randomUUID().toString();
        //去掉"-"符号
        uuid = uuid.replace("-", "");
        return uuid;
    }

    /**
     * Returns 0 when the local host name cannot be resolved; any other failure surfaces from
     * ip2Long.
     */
    public static final long localhostIp() {
        String ip = "";
        try {
            // A host address without dot-separated parts, such as an IPv6 form, goes to ip2Long
            // unchanged and meets its part-count check.
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return 0;
        }

        return ip2Long(ip);
    }

    public static final long ip2Long(String ip) {
        // The dot is escaped because split takes a regular expression. Only the first four parts
        // are read, so extra parts pass the check unused.
        String[] ipNums = ip.split("\\.");
        AssertHelper.isTrue(ipNums.length > 3, "ip地址格式错误：" + ip);
        try {
            return (Long.parseLong(ipNums[0]) << 24) + (Long.parseLong(ipNums[1]) << 16) + (Long.parseLong(ipNums[2]) << 8) + Long.parseLong(ipNums[3]);
        } catch (Exception ee) {
            throw new RuntimeException("ip地址格式错误：" + ip);
        }
    }

    //相等判断
    //1、空值的不相等
    public static boolean equals(Object o1, Object o2) {
        // Two nulls also compare unequal here, unlike Objects.equals.
        if (null == o1 || null == o2)
            return false;

        return o1.equals(o2);
    }

    /***
     * 格式化json字符串
     */
    public static String formatJson(String jsonStr) {
        // Single-pass character scan: a newline plus tab indentation follows each opening bracket
        // and each comma outside strings, and precedes each closing bracket. Example:
        // {"a":1,"b":[2]} becomes five lines, with "a":1, and "b":[ at one tab, 2 at two tabs,
        // then ] at one tab and } at none.
        if (null == jsonStr || "".equals(jsonStr))
            return "";
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean isInQuotationMarks = false;
        //for single
        boolean isInQuotationMarks2 = false;
        // Only one previous character is kept, so an escape is recognised only when a backslash
        // directly precedes the quote or comma.
        for (int i = 0; i < jsonStr.length(); i++) {
            last = current;
            current = jsonStr.charAt(i);
            switch (current) {
                case '"':
                    //String end
                    if (last != '\\') {
                        // Double-quote state decides bracket handling; single quotes are tracked
                        // only for the comma rule below.
                        isInQuotationMarks = !isInQuotationMarks;
                    }
                    sb.append(current);
                    break;
                case '\'':
                    //String end
                    if (last != '\\') {
                        isInQuotationMarks2 = !isInQuotationMarks2;
                    }
                    sb.append(current);
                    break;
                case '{':
                case '[':
                    sb.append(current);
                    // Brackets inside double quotes are copied as plain text with no line break.
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent++;
                        addIndentBlank(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    // A surplus closing bracket drives indent below zero; addIndentBlank then
                    // writes no tabs.
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent--;
                        addIndentBlank(sb, indent);
                    }
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // Commas inside either kind of quote stay inline; only structural commas start
                    // a new line.
                    if (last != '\\' && !isInQuotationMarks && !isInQuotationMarks2) {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }
        return sb.toString();
    }

    /**
     * Appends one tab per level; zero or a negative level appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /*
     * 返回指定日期对应的date结构
     */
    public static Date createDate(int year, int month, int date) {
        // Month is zero-based as in Calendar (0 is January). clear() zeroes the time fields, so
        // the result is midnight in the default time zone. The calendar is lenient, so month 1
        // with day 30 rolls into March.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, date);
        return cal.getTime();
    }

    /**
     * Copies year, month and day, then clear() drops hour, minute, second and millisecond, giving
     * local midnight of the same day. A null dt fails in setTime.
     */
    public static Date getDateNoTime(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * hourOfDay is 0-23; milliseconds stay 0 because of clear(). Out-of-range fields roll over
     * leniently.
     */
    public static Date createDate(int year, int month, int date, int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, date, hourOfDay, minute, second);
        return cal.getTime();
    }

    //JAVA加减运算
    //增加年
    public static Date addYear(Date dt, Integer i) {
        // The Integer amount is unboxed, so null throws NullPointerException; negative values
        // subtract.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        rightNow.add(Calendar.YEAR, i);//日期加i年

        return rightNow.getTime();
    }

    //增加月
    public static Date addMonth(Date dt, Integer i) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        // Calendar.add clamps the day to the target month's length, so the 31st plus one month
        // lands on the last day of a shorter month.
        rightNow.add(Calendar.MONTH, i);//日期加i月

        return rightNow.getTime();
    }

    /*
     * 月份是从0开始取得的，对应java.util.Calendar中月份的常量字段，故在实际使用中需要对返回值加1才能得到对应的月份
     */
    public static int getYear(Date dt) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        return rightNow.get(Calendar.YEAR);
    }

    public static int getMonth(Date dt) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        return rightNow.get(Calendar.MONTH);
    }

    //增加天
    public static Date addDay(Date dt, Integer i) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        // DAY_OF_YEAR with add still carries into the year, so adding past the end of a year moves
        // into the next one.
        rightNow.add(Calendar.DAY_OF_YEAR, i);

        return rightNow.getTime();
    }

    //增加小时
    public static Date addHours(Date dt, Integer i) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        // This is an absolute shift in hours; across a daylight-saving change the wall-clock hour
        // can differ by one.
        rightNow.add(Calendar.HOUR_OF_DAY, i);

        return rightNow.getTime();
    }

    //增加分钟
    public static Date addMinutes(Date dt, Integer i) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        rightNow.add(Calendar.MINUTE, i);

        return rightNow.getTime();
    }

    //增加秒钟
    public static Date addSeconds(Date dt, Integer i) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        rightNow.add(Calendar.SECOND, i);

        return rightNow.getTime();
    }

    //增加秒钟
    public static Date addSeconds(Date dt, Long i) {
        // Converts through Convert.toInteger and then uses the Integer overload.
        return addSeconds(dt, Convert.toInteger(i));
    }

    //增加年 月 日
    public static Date addDate(Date dt, Integer year, Integer month, Integer day) {
        // Order matters: years, then months (clamping the day), then days. The 31st plus 0 years,
        // 1 month and 1 day first clamps to the short month's last day, then moves one day on.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        rightNow.add(Calendar.YEAR, year);//日期加year年
        rightNow.add(Calendar.MONTH, month);//日期加month月
        rightNow.add(Calendar.DAY_OF_YEAR, day);

        return rightNow.getTime();
    }

    //增加时分秒
    public static Date addTime(Date dt, Integer hour, Integer minute, Integer second) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);

        // Applied hours, minutes, seconds in turn; each add carries into larger fields, so 90
        // minutes advances the hour too.
        rightNow.add(Calendar.HOUR_OF_DAY, hour);
        rightNow.add(Calendar.MINUTE, minute);
        rightNow.add(Calendar.SECOND, second);

        return rightNow.getTime();
    }

    /**
     * Delegates unchanged to StringUtils.isIn in this package.
     */
    public static boolean isIn(String l, String r) {
        return cn.fenrovex.agp.platform.utils.StringUtils.isIn(l, r);
    }

    /**
     * 存放已知颜色名称
     * value 是 ARGB 十六进制(透明 红 绿 蓝)
     */
    private static final Map<String, Integer> _knowColor = initKnowColorName();

    /**
     * Built once during class initialisation and only read afterwards by tryParseKnowColor. Keys
     * are matched case-sensitively, so "red" does not find "Red".
     */
    private static Map<String, Integer> initKnowColorName() {
        Map<String, Integer> _knowColor = new HashMap<>();
        _knowColor.put("AliceBlue", 0xFFF0F8FF);
        _knowColor.put("AntiqueWhite", 0xFFFAEBD7);
        _knowColor.put("Aqua", 0xFF00FFFF);
        _knowColor.put("Aquamarine", 0xFF7FFFD4);
        _knowColor.put("Azure", 0xFFF0FFFF);
        _knowColor.put("Beige", 0xFFF5F5DC);
        _knowColor.put("Bisque", 0xFFFFE4C4);
        _knowColor.put("Black", 0xFF000000);
        _knowColor.put("BlanchedAlmond", 0xFFFFEBCD);
        _knowColor.put("Blue", 0xFF0000FF);
        _knowColor.put("BlueViolet", 0xFF8A2BE2);
        _knowColor.put("Brown", 0xFFA52A2A);
        _knowColor.put("BurlyWood", 0xFFDEB887);
        _knowColor.put("CadetBlue", 0xFF5F9EA0);
        _knowColor.put("Chartreuse", 0xFF7FFF00);
        _knowColor.put("Chocolate", 0xFFD2691E);
        _knowColor.put("Coral", 0xFFFF7F50);
        _knowColor.put("CornflowerBlue", 0xFF6495ED);
        _knowColor.put("Cornsilk", 0xFFFFF8DC);
        _knowColor.put("Crimson", 0xFFDC143C);
        _knowColor.put("Cyan", 0xFF00FFFF);
        _knowColor.put("DarkBlue", 0xFF00008B);
        _knowColor.put("DarkCyan", 0xFF008B8B);
        _knowColor.put("DarkGoldenrod", 0xFFB8860B);
        _knowColor.put("DarkGray", 0xFFA9A9A9);
        _knowColor.put("DarkGreen", 0xFF006400);
        _knowColor.put("DarkKhaki", 0xFFBDB76B);
        _knowColor.put("DarkMagenta", 0xFF8B008B);
        _knowColor.put("DarkOliveGreen", 0xFF556B2F);
        _knowColor.put("DarkOrange", 0xFFFF8C00);
        _knowColor.put("DarkOrchid", 0xFF9932CC);
        _knowColor.put("DarkRed", 0xFF8B0000);
        _knowColor.put("DarkSalmon", 0xFFE9967A);
        _knowColor.put("DarkSeaGreen", 0xFF8FBC8B);
        _knowColor.put("DarkSlateBlue", 0xFF483D8B);
        _knowColor.put("DarkSlateGray", 0xFF2F4F4F);
        _knowColor.put("DarkTurquoise", 0xFF00CED1);
        _knowColor.put("DarkViolet", 0xFF9400D3);
        _knowColor.put("DeepPink", 0xFFFF1493);
        _knowColor.put("DeepSkyBlue", 0xFF00BFFF);
        _knowColor.put("DimGray", 0xFF696969);
        _knowColor.put("DodgerBlue", 0xFF1E90FF);
        _knowColor.put("Firebrick", 0xFFB22222);
        _knowColor.put("FloralWhite", 0xFFFFFAF0);
        _knowColor.put("ForestGreen", 0xFF228B22);
        _knowColor.put("Fuchsia", 0xFFFF00FF);
        _knowColor.put("Gainsboro", 0xFFDCDCDC);
        _knowColor.put("GhostWhite", 0xFFF8F8FF);
        _knowColor.put("Gold", 0xFFFFD700);
        _knowColor.put("Goldenrod", 0xFFDAA520);
        _knowColor.put("Gray", 0xFF808080);
        _knowColor.put("GrayText", 0x0000000C);
        _knowColor.put("Green", 0xFF008000);
        _knowColor.put("GreenYellow", 0xFFADFF2F);
        _knowColor.put("Highlight", 0x0000000D);
        _knowColor.put("HighlightText", 0x0000000E);
        _knowColor.put("Honeydew", 0xFFF0FFF0);
        _knowColor.put("HotPink", 0xFFFF69B4);
        _knowColor.put("HotTrack", 0x0000000F);
        _knowColor.put("IndianRed", 0xFFCD5C5C);
        _knowColor.put("Indigo", 0xFF4B0082);
        _knowColor.put("Ivory", 0xFFFFFFF0);
        _knowColor.put("Khaki", 0xFFF0E68C);
        _knowColor.put("Lavender", 0xFFE6E6FA);
        _knowColor.put("LavenderBlush", 0xFFFFF0F5);
        _knowColor.put("LawnGreen", 0xFF7CFC00);
        _knowColor.put("LemonChiffon", 0xFFFFFACD);
        _knowColor.put("LightBlue", 0xFFADD8E6);
        _knowColor.put("LightCoral", 0xFFF08080);
        _knowColor.put("LightCyan", 0xFFE0FFFF);
        _knowColor.put("LightGoldenrodYellow", 0xFFFAFAD2);
        _knowColor.put("LightGray", 0xFFD3D3D3);
        _knowColor.put("LightGreen", 0xFF90EE90);
        _knowColor.put("LightPink", 0xFFFFB6C1);
        _knowColor.put("LightSalmon", 0xFFFFA07A);
        _knowColor.put("LightSeaGreen", 0xFF20B2AA);
        _knowColor.put("LightSkyBlue", 0xFF87CEFA);
        _knowColor.put("LightSlateGray", 0xFF778899);
        _knowColor.put("LightSteelBlue", 0xFFB0C4DE);
        _knowColor.put("LightYellow", 0xFFFFFFE0);
        _knowColor.put("Lime", 0xFF00FF00);
        _knowColor.put("LimeGreen", 0xFF32CD32);
        _knowColor.put("Linen", 0xFFFAF0E6);
        _knowColor.put("Magenta", 0xFFFF00FF);
        _knowColor.put("Maroon", 0xFF800000);
        _knowColor.put("MediumAquamarine", 0xFF66CDAA);
        _knowColor.put("MediumBlue", 0xFF0000CD);
        _knowColor.put("MediumOrchid", 0xFFBA55D3);
        _knowColor.put("MediumPurple", 0xFF9370DB);
        _knowColor.put("MediumSeaGreen", 0xFF3CB371);
        _knowColor.put("MediumSlateBlue", 0xFF7B68EE);
        _knowColor.put("MediumSpringGreen", 0xFF00FA9A);
        _knowColor.put("MediumTurquoise", 0xFF48D1CC);
        _knowColor.put("MediumVioletRed", 0xFFC71585);
        _knowColor.put("MidnightBlue", 0xFF191970);
        _knowColor.put("MintCream", 0xFFF5FFFA);
        _knowColor.put("MistyRose", 0xFFFFE4E1);
        _knowColor.put("Moccasin", 0xFFFFE4B5);
        _knowColor.put("NavajoWhite", 0xFFFFDEAD);
        _knowColor.put("Navy", 0xFF000080);
        _knowColor.put("OldLace", 0xFFFDF5E6);
        _knowColor.put("Olive", 0xFF808000);
        _knowColor.put("OliveDrab", 0xFF6B8E23);
        _knowColor.put("Orange", 0xFFFFA500);
        _knowColor.put("OrangeRed", 0xFFFF4500);
        _knowColor.put("Orchid", 0xFFDA70D6);
        _knowColor.put("PaleGoldenrod", 0xFFEEE8AA);
        _knowColor.put("PaleGreen", 0xFF98FB98);
        _knowColor.put("PaleTurquoise", 0xFFAFEEEE);
        _knowColor.put("PaleVioletRed", 0xFFDB7093);
        _knowColor.put("PapayaWhip", 0xFFFFEFD5);
        _knowColor.put("PeachPuff", 0xFFFFDAB9);
        _knowColor.put("Peru", 0xFFCD853F);
        _knowColor.put("Pink", 0xFFFFC0CB);
        _knowColor.put("Plum", 0xFFDDA0DD);
        _knowColor.put("PowderBlue", 0xFFB0E0E6);
        _knowColor.put("Purple", 0xFF800080);
        _knowColor.put("Red", 0xFFFF0000);
        _knowColor.put("RosyBrown", 0xFFBC8F8F);
        _knowColor.put("RoyalBlue", 0xFF4169E1);
        _knowColor.put("SaddleBrown", 0xFF8B4513);
        _knowColor.put("Salmon", 0xFFFA8072);
        _knowColor.put("SandyBrown", 0xFFF4A460);
        _knowColor.put("SeaGreen", 0xFF2E8B57);
        _knowColor.put("SeaShell", 0xFFFFF5EE);
        _knowColor.put("Sienna", 0xFFA0522D);
        _knowColor.put("Silver", 0xFFC0C0C0);
        _knowColor.put("SkyBlue", 0xFF87CEEB);
        _knowColor.put("SlateBlue", 0xFF6A5ACD);
        _knowColor.put("SlateGray", 0xFF708090);
        _knowColor.put("Snow", 0xFFFFFAFA);
        _knowColor.put("SpringGreen", 0xFF00FF7F);
        _knowColor.put("SteelBlue", 0xFF4682B4);
        _knowColor.put("Tan", 0xFFD2B48C);
        _knowColor.put("Teal", 0xFF008080);
        _knowColor.put("Thistle", 0xFFD8BFD8);
        _knowColor.put("Tomato", 0xFFFF6347);
        // Stored as 0x00FFFFFF, the exact value ColorItem.isTransparent tests for, so this name
        // prints as "transparent".
        _knowColor.put("Transparent", 0x00FFFFFF);
        _knowColor.put("Turquoise", 0xFF40E0D0);
        _knowColor.put("Violet", 0xFFEE82EE);
        _knowColor.put("Wheat", 0xFFF5DEB3);
        _knowColor.put("White", 0xFFFFFFFF);
        _knowColor.put("WhiteSmoke", 0xFFF5F5F5);
        _knowColor.put("Yellow", 0xFFFFFF00);
        _knowColor.put("YellowGreen", 0xFF9ACD32);
        return _knowColor;
    }

    /**
     * Mutable holder filled by parseColor: color holds the packed ARGB int, while orgValue keeps
     * input text that is echoed back as-is (rgb()/rgba() strings and gradients).
     */
    public static class ColorItem {
        public int color;
        public String orgValue;
        public boolean isThemeColor;

        @Override
        public String toString() {
            // Check order matters: empty, then transparent, then any stored text, then
            // translucent, then opaque hex. Stored orgValue therefore wins over color.
            if (isEmpty()) {
                return "";
            } else if (isTransparent()) {
                return "transparent";
            } else if (StringUtils.isNotBlank(this.orgValue)) {
                return this.orgValue;
            } else if (getA() != 0xFF) {
                // Alpha becomes a 0-1 fraction with two decimals: 0x80FF0000 has A=128, and
                // 128/255 prints as rgba(255,0,0,0.50). The decimal separator follows the default
                // locale.
                return String.format("rgba(%d,%d,%d,%.2f)", getR(), getG(), getB(), ((double) getA()) / 255);
            } else {
                // Fully opaque colors print as lowercase #rrggbb, so 0xFF1E90FF becomes "#1e90ff".
                String red = String.format("%02X", getR());
                String green = String.format("%02X", getG());
                String blue = String.format("%02X", getB());
                return String.format("#%s%s%s", red, green, blue).toLowerCase();
            }
        }

        public boolean isEmpty() {
            // Opaque colors are negative ints (see makeArgb), so only items with a color of 0
            // and no orgValue count as empty; a 0 produced by a failed parse is empty.
            return color == 0
                    && StringUtils.isEmpty(orgValue);
        }

        public boolean isTransparent() {
            // Only this exact value counts; other colors with zero alpha go to the rgba branch
            // instead.
            return color == 0x00FFFFFF;
        }

        /**
         * red 0-255
         */
        public int getR() {
            // Masking after the shift keeps 0-255 even though opaque colors are negative ints.
            return (color >> 16) & 0xFF;
        }

        /**
         * green 0-255
         */
        public int getG() {
            return (color >> 8) & 0xFF;
        }

        /**
         * blue 0-255
         */
        public int getB() {
            return color & 0xFF;
        }

        /**
         * 透明 0-255
         */
        public int getA() {
            // >> sign-extends, so the mask is what turns the top byte of a negative int into 0-255
            // instead of a negative number.
            return (color >> 24) & 0xFF;
        }
    }

    /**
     * Parsers run in order: hex, decimal ARGB, rgb/rgba text, named color, gradient, and the first
     * match wins. Failed parsers reset state as they go, so a named color reaches toString with
     * orgValue null. Malformed hex digits throw from tryParseHexColor rather than returning false.
     */
    public static boolean parseColor(String value, ColorItem color) {
        if (StringUtils.isEmpty(value)) {
            color.color = 0;
            return false;
        } else if (tryParseHexColor(value, color)) {
            return true;
        } else if (tryParseArgbColor(value, color)) {
            return true;
        } else if (tryParseRgbaColor(value, color)) {
            return true;
        } else if (tryParseKnowColor(value, color)) {
            return true;
        } else if (tryParseGradientColor(value, color)) {
            return true;
        }
        // On total failure color is 0 and orgValue is null (cleared by the rgba step), which makes
        // isEmpty true.
        color.color = 0;
        return false;
    }

    private static boolean tryParseGradientColor(String value, ColorItem color){
        // The prefix test ignores case, but the closing parenthesis must be the last character.
        // Color is left at 0 from the earlier ARGB reset, and the text is kept for toString.
        boolean isGradient = (value.toLowerCase().startsWith("linear-gradient(") || value.toLowerCase().startsWith("radial-gradient(")) && value.endsWith(")");
        if(isGradient){
            color.orgValue = value;
            color.isThemeColor = true;
            return true;
        }
        return false;
    }

    private static boolean tryParseKnowColor(String value, ColorItem color) {
        // On a miss, color keeps the 0 written by the failed ARGB step.
        if (_knowColor.containsKey(value)) {
            color.color = _knowColor.get(value);
            return true;
        }
        return false;
    }

    private static boolean tryParseRgbaColor(String colorStr, ColorItem color) {
        String lowerColor = colorStr.toLowerCase();
        // Only the prefix is checked; the text is not validated or converted, and color stays 0.
        if (lowerColor.startsWith("rgba(") || lowerColor.startsWith("rgb(")) {
            color.orgValue = colorStr;
            return true;
        } else {
            // Clearing here removes any orgValue left from an earlier parse into the same item
            // before the later parsers run.
            color.orgValue = null;
            return false;
        }
    }

    private static boolean tryParseArgbColor(String value, ColorItem color) {
        // Whether text passes depends on StringUtils.isNum; parseInt then reads it as decimal.
        if (StringUtils.isNum(value)) {
            try {
                // The decimal number is used directly as the packed ARGB int with the same layout
                // as makeArgb; values outside int range throw and are reported as no match.
                int v = Integer.parseInt(value);
                color.color = v;
                return true;
            } catch (Exception e) {
                color.color = 0;
                return false;
            }
        }
        color.color = 0;
        return false;
    }

    public static boolean tryParseHexColor(String htmlColor, ColorItem color) {
        // Accepts #RGB, #RRGGBB and #AARRGGBB; any other length, or no leading #, returns false
        // without touching color.
        if (htmlColor.startsWith("#")
                && (htmlColor.length() == 7
                || htmlColor.length() == 4
                || htmlColor.length() == 9)) {
            String alphaHex = "", redHex = "", greenHex = "", blueHex = "";
            if (htmlColor.length() == 9) {
                alphaHex = htmlColor.substring(1, 3);
                redHex = htmlColor.substring(3, 5);
                greenHex = htmlColor.substring(5, 7);
                blueHex = htmlColor.substring(7, 9);
            } else if (htmlColor.length() == 7) {
                redHex = htmlColor.substring(1, 3);
                greenHex = htmlColor.substring(3, 5);
                blueHex = htmlColor.substring(5, 7);
            } else {
                // Short form doubles each digit, so #1af becomes 11, aa, ff, giving 17, 170, 255.
                redHex = String.valueOf(htmlColor.charAt(1));
                greenHex = String.valueOf(htmlColor.charAt(2));
                blueHex = String.valueOf(htmlColor.charAt(3));
                redHex += redHex;
                greenHex += greenHex;
                blueHex += blueHex;
            }

            // Non-hex characters make parseInt throw NumberFormatException, which is not caught
            // here.
            int red = Integer.parseInt(redHex, 16);
            int green = Integer.parseInt(greenHex, 16);
            int blue = Integer.parseInt(blueHex, 16);
            int alpha = 255;
            if (StringUtils.isNotBlank(alphaHex)) {
                // The two leading digits are treated as a percentage, not a raw alpha value.
                // #32ff0000 gives 0x32 = 50, then 255 - 12750/100 = 255 - 127 = 128 with integer
                // division. Forms without the prefix stay at alpha 255.
                alpha = Integer.parseInt(alphaHex, 16);
                //前两位按透明度百分比换算为alpha
                alpha = 255 - (255 * alpha / 100);
            }

            // The result is always opaque for #RGB and #RRGGBB, so those print back through the
            // hex branch of toString.
            color.color = makeArgb(alpha, red, green, blue);
            return true;
        }
        return false;
    }

    /**
     * Packs one byte each as AARRGGBB: makeArgb(255, 30, 144, 255) gives 0xFF1E90FF. Inputs are
     * expected to be 0-255, because wider values would overlap neighbouring bytes in the OR.
     */
    private static int makeArgb(int alpha, int red, int green, int blue) {
        // Alpha shifted by 24 fills the sign bit, so any opaque color is a negative int; this is
        // why ColorItem.isEmpty tests color == 0 together with orgValue, not color sign alone.
        return ((red << 16 | green << 8 | blue) | alpha << 24) & 0XFFFFFFFF;
    }

}
