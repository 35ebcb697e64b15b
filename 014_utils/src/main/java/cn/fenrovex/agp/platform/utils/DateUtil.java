/*
 * Date helpers on SimpleDateFormat and Calendar, using the default time zone and locale.
 * stringToDate tries a fixed list of layouts strictly and must consume the whole text. The toDate
 * methods wrap parsing, mapping blank text to the current time and failures to null; the overload
 * with a format parses leniently. Adding, creating and reading year and month go to GeneralUtil,
 * while the other field getters read a new Calendar.
 */
package cn.fenrovex.agp.platform.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类；加减与取年月委托 GeneralUtil（GeneralUtil 只回调 formatDate）
 */
public class DateUtil {

    /**
     * Used by formatDate whenever the format is null or empty.
     */
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // tried in order by stringToDate; each must consume the whole text
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
            "yyyy/MM/dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日",
            "yyyyMMddHHmmssSSS", "yyyyMMddHHmmss", "yyyyMMdd", "HH:mm:ss", "yyyy-MM", "yyyy"};

    public static Date now() {
        return new Date();
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_FORMAT);
    }

    public static String formatDate(Date date, String format) {
        if (date == null)
            return null;
        // A new SimpleDateFormat per call means no formatter instance is shared between threads.
        return new SimpleDateFormat(format == null || format.isEmpty() ? DEFAULT_FORMAT : format).format(date);
    }

    /**
     * Parses the common date layouts, and Date.toString() text. Null or blank gives null; text
     * that matches no layout throws IllegalArgumentException.
     */
    public static Date stringToDate(String str) {
        if (str == null || str.trim().isEmpty())
            return null;
        String s = str.trim();
        // Because the whole text must match, text with only a date fails every layout with a time,
        // and eight digits match yyyyMMdd after the longer digit layouts run out of text.
        for (String fmt : PARSE_FORMATS) {
            Date d = parseWhole(s, fmt, Locale.getDefault());
            if (d != null)
                return d;
        }
        // Date.toString writes English day and month names, so this last layout is parsed with
        // Locale.US.
        Date d = parseWhole(s, "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        if (d != null)
            return d;
        throw new IllegalArgumentException("无法识别的日期格式：" + str);
    }

    private static Date parseWhole(String s, String format, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // Strict mode rejects out-of-range fields, such as month 13 or day 31 in a 30-day month,
        // instead of rolling them into the next period.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = sdf.parse(s, pos);
        // A parse that stops before the end counts as a failure, so trailing text cannot match a
        // shorter layout.
        return d != null && pos.getIndex() == s.length() ? d : null;
    }

    /**
     * Null or blank gives the current time; unrecognised text gives null.
     */
    public static Date toDate(String str) {
        // Unlike stringToDate, blank text gives the current time here, not null.
        if (str == null || str.trim().isEmpty())
            return new Date();
        try {
            return stringToDate(str);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null or blank text gives the current time; a blank format falls back to toDate(String).
     */
    public static Date toDate(String str, String format) {
        if (format == null || format.trim().isEmpty())
            return toDate(str);
        if (str == null || str.trim().isEmpty())
            return new Date();
        // This formatter is lenient by default, so overflowing fields roll over.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        ParsePosition pos = new ParsePosition(0);
        Date d = sdf.parse(str.trim(), pos);
        // Only the error index is checked, so text after the parsed prefix is ignored.
        return pos.getErrorIndex() >= 0 ? null : d;
    }

    /**
     * month is 1 to 12 (GeneralUtil.createDate takes it zero-based).
     */
    public static Date createDate(int year, int month, int date) {
        return GeneralUtil.createDate(year, month - 1, date);
    }

    /**
     * month is 1 to 12.
     */
    public static Date createDate(int year, int month, int date, int hourOfDay, int minute, int second) {
        return GeneralUtil.createDate(year, month - 1, date, hourOfDay, minute, second);
    }

    /**
     * The add methods pass their arguments unchanged; how a null date or count is handled depends
     * on GeneralUtil.
     */
    public static Date addYear(Date dt, Integer i) {
        return GeneralUtil.addYear(dt, i);
    }

    public static Date addMonth(Date dt, Integer i) {
        return GeneralUtil.addMonth(dt, i);
    }

    public static Date addDay(Date dt, Integer i) {
        return GeneralUtil.addDay(dt, i);
    }

    public static Date addHours(Date dt, Integer i) {
        return GeneralUtil.addHours(dt, i);
    }

    public static Date addMinutes(Date dt, Integer i) {
        return GeneralUtil.addMinutes(dt, i);
    }

    public static Date addSeconds(Date dt, Integer i) {
        return GeneralUtil.addSeconds(dt, i);
    }

    /**
     * true when d1 is earlier than d2
     */
    public static boolean before(Date d1, Date d2) {
        // A null d1 throws NullPointerException, and equal dates give false.
        return d1.before(d2);
    }

    public static int getYear(Date dt) {
        return GeneralUtil.getYear(dt);
    }

    /**
     * zero-based: 0 is January
     */
    public static int getMonth(Date dt) {
        return GeneralUtil.getMonth(dt);
    }

    public static int getDayOfMonth(Date dt) {
        return field(dt, Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday.
     */
    public static int getDayOfWeek(Date dt) {
        return field(dt, Calendar.DAY_OF_WEEK);
    }

    /**
     * The result depends on the locale's first day of the week (see isSundayFirst).
     */
    public static int getWeekOfMonth(Date dt) {
        return field(dt, Calendar.WEEK_OF_MONTH);
    }

    public static int getHourOfDay(Date dt) {
        return field(dt, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date dt) {
        return field(dt, Calendar.MINUTE);
    }

    public static int getSecond(Date dt) {
        return field(dt, Calendar.SECOND);
    }

    /**
     * Whether the week of the default locale starts on Sunday.
     */
    public static boolean isSundayFirst() {
        return Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;
    }

    private static int field(Date dt, int field) {
        // A new Calendar in the default time zone on each call; a null date throws
        // NullPointerException in setTime.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(field);
    }
}
