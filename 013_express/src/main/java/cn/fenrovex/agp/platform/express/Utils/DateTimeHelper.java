/*
 * Converts text to date-time values and converts between java.util.Date, java.sql.Date, Time and
 * Timestamp. The parse helpers build values from strings, and the to* methods move epoch
 * milliseconds or clock fields between types. The sql parsers use valueOf's fixed JDBC escape
 * syntax and do not read their format argument.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {
    public static Date parseDate(String dateTime, String format) throws ParseException {
        // The string is parsed with the supplied SimpleDateFormat pattern; a mismatch fails with
        // ParseException. Without a pattern the loose Date.parse syntax is used.
        return format == null ? new Date(Date.parse(dateTime)) : new SimpleDateFormat(format).parse(dateTime);
    }

    public static java.sql.Date parseSqlDate(String dateTime, String format) {
        return java.sql.Date.valueOf(dateTime);
    }

    public static Time parseTime(String time, String format) {
        return Time.valueOf(time);
    }

    public static Timestamp parseTimestamp(String timestamp, String format) {
        return Timestamp.valueOf(timestamp);
    }

    public static Timestamp toTimestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    public static Timestamp toTimestamp(Time date) {
        return new Timestamp(date.getTime());
    }

    public static Date toDate(Timestamp date) {
        long t = date.getTime();
        // Integer division truncates the milliseconds to a whole second, e.g. t = 1234567 gives
        // 1234000. For negative t it rounds toward zero, e.g. -1500 gives -1000.
        return new Date((t / 1000) * 1000);
    }
    public static Date toDate(Time date) {
        long t = date.getTime();
        // All milliseconds are kept, including whatever date part the Time carries.
        return new Date(t);
    }

    public static Time toTime(Timestamp date) {
        // The deprecated getters read hours, minutes and seconds in the local time zone. The Time
        // built from them has its date set to 1970-01-01, and fractions of a second are lost.
        return new Time(date.getHours(), date.getMinutes(), date.getSeconds());
    }

    public static Time toTime(Date date) {
        return new Time(date.getHours(), date.getMinutes(), date.getSeconds());
    }
}
