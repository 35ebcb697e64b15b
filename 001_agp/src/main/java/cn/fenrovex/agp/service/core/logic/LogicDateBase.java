package cn.fenrovex.agp.service.core.logic;

import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.service.core.ICalendarServiceCore;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers; every Object date goes through toDate, so null means now and strings are parsed.
 */
public interface LogicDateBase {
    ICalendarServiceCore getCalendarService();

    /**
     * 给指定日期加上指定天数
     * @param date 日期
     * @param value 天数
     * @return 计算后的日期
     */
    default Date addDay(Object date, Integer value) {
        return DateUtil.addDay(toDate(date), value);
    }


    /**
     * 给指定日期加上指定小时数
     * @param date 日期
     * @param i 小时数
     * @return
     */
    default Date addHour(Object date, Integer i) {
        return DateUtil.addHours(toDate(date), i);
    }


    /**
     * 给指定日期加上指定分钟数
     * @param date 日期
     * @param i 分钟数
     * @return  计算后的日期
     */
    default Date addMinute(Object date, Integer i) {
        return DateUtil.addMinutes(toDate(date), i);
    }

    /**
     * 给指定日期加上指定月数
     * @param date 日期
     * @param i 月数
     * @return  计算后的日期
     */
    default Date addMonth(Object date, int i) {
        return  DateUtil.addMonth(toDate(date), i);
    }

    /**
     * 给指定日期加上若干秒
     * @param date 日期
     * @param i 秒
     * @return  处理后的日期
     */
    default Date addSecond(Object date, Integer i) {
        return DateUtil.addSeconds(toDate(date), i);
    }


    /**
     * 给指定日期加上若干年
     * @param date 日期
     * @param i 年
     * @return  处理后的日期
     */
    default Date addYear(Object date, Integer i) {
        return DateUtil.addYear(toDate(date), i);
    }


    /**
     * 使用年、月、日来生成一个日期
     * @param year 年
     * @param month 月
     * @param date 日
     * @return
     */
    default Date createDate(Integer year, Integer month, Integer date) {
        return DateUtil.createDate(year, month, date);
    }


    /**
     * 创建带有时分秒
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    default Date createDate(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second) {
        return DateUtil.createDate(year, month, day, hour, minute, second);
    }


    /**
     * 如果date为空或者null则返回当前值，如果是Date类型，则返回转型值，如果为字符串，则用当前默认格式或数据库默认格式返回一个日期
     * @param date 表达式
     * @return
     */
    default Long date(Object date) {
        return toDate(date).getTime();
    }


    /**
     * 返回当前日期的时间戳
     * @return  当前的时间戳
     */
    default Long date() {
        return date(now());
    }


    /**
     * 返回指定的日是此月的第几天
     * @param date 指定的日期
     * @return
     */
    default Integer day(Object date) {
        return DateUtil.getDayOfMonth(toDate(date));
    }


    /**
     * 返回当前的日是此月的第几天
     * @return
     */
    default Integer day() {
        return day(now());
    }


    /**
     * 返回a，b的相差月数
     * @param a 日期1
     * @param b 日期2
     * @return
     */
    default Integer diffMonth(Object a, Object b) {
        // Calendar-month difference ignoring days: Jan 31 to Feb 1 gives 1, Dec 2023 to Jan 2024
        // gives 1.
        return month(b) - month(a) + (year(b) - year(a)) * 12;
    }


    /**
     * 返回a，b相差天数
     * @param a 日期1
     * @param b 日期2
     * @return
     */
    default Integer diffDay(Object a, Object b) {
        // Integer division truncates toward zero, so 47 hours gives 1 day and negative spans round
        // toward zero too.
        return (int)((toDate(b).getTime() - toDate(a).getTime()) / (24*3600*1000L));
    }


    /**
     * 返回a，b相差小时数
     * @param a 日期1
     * @param b 日期2
     * @return
     */
    default Integer diffHour(Object a, Object b) {
        return (int)((toDate(b).getTime() - toDate(a).getTime()) / (3600*1000L));
    }


    /**
     * 返回a，b的分钟差
     * @param a 时间1
     * @param b 时间2
     * @return
     */
    default Integer diffMinute(Object a, Object b) {
        return (int)((toDate(b).getTime() - toDate(a).getTime()) / (60*1000L));
    }


    /**
     * 返回a，b的秒数差
     * @param a 时间1
     * @param b 时间2
     * @return
     */
    default Integer diffSecond(Object a, Object b) {
        return (int)((toDate(b).getTime() - toDate(a).getTime()) / (1000L));
    }


    /**
     * 获取当前日期的秒数
     * @return 当前日期的秒数
     */
    default Integer getSeconds() {
        // Epoch seconds cast to int; this overflows after early 2038.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 返回日期的“时”
     * @param date 日期
     * @return  传入日期的“时”
     */
    default Integer hour(Object date) {
        return DateUtil.getHourOfDay(toDate(date));
    }


    /**
     * 返回当前的“时”
     * @return 当前的“时”
     */
    default Integer hour() {
        return hour(now());
    }


    /**
     * 返回当前时间的“分”
     * @return  当前的分钟数
     */
    default Integer minute() {
        return minute(now());
    }


    /**
     * 返回指定日期的“分”
     * @param date 指定日期
     * @return  指定日期的分钟数
     */
    default Integer minute(Object date){
        return DateUtil.getMinute(toDate(date));
    }


    /**
     * 返回指定日期是第几个月
     * @param date 指定日期
     * @return  指定日期是几月份
     */
    default Integer month(Object date) {
        // DateUtil.getMonth is zero-based, so one is added to give 1 to 12.
        return DateUtil.getMonth(toDate(date)) + 1; //月从0开始
    }


    /**
     * 返回当前时间的第几个月
     * @return 当前时间是几月份
     */
    default Integer month() {
        return  month(now());
    }


    /**
     * 获取指定时间的第几个季度
     * @param date 指定时间
     * @return  指定时间的第几个季度
     */
    default Integer quatumn(Object date) {
        // Months 1 to 3 give 1, 4 to 6 give 2, e.g. May is ceil(5/3.0) = 2.
        return (int)Math.ceil(month(date) / 3.0);
    }


    /**
     * 获取当前时间的第几个季度
     * @return 当前时间的第几个季度
     */
    default Integer quatumn(){
        return  quatumn(now());
    }

    /**
     * 返回指定日期的“秒”
     * @param date 指定日期
     * @return  指定日期的秒
     */
    default Integer second(Object date){
        return DateUtil.getSecond(toDate(date));
    }


    /**
     * 返回当前时间的“秒”
     * @return  当前时间的“秒”
     */
    default Integer second() {
        return second(now());
    }


    /**
     * 将输入值转成系统默认的时间格式
     * @param date 需要转化成时间的输入值 ，空或Null为当前时间
     * @return  转换后的时间
     */
    default Date toDate(Object date) {
        // Null maps to the current time; strings use DateUtil's default format.
        if (date == null) return now();
        if (date instanceof Date) return (Date) date;
        return DateUtil.toDate(date.toString());
    }


    /**
     * 将输入值转成指定格式的时间格式
     * @param str 需要转化成时间的输入值 ，空或Null为当前时间
     * @param format 需要转换的时间格式值 ， 空或Null 则用系统默认的格式转换
     * @return  转换后的时间
     */
    default Date toDate(String str, String format) {
        return DateUtil.toDate(str, format);
    }


    /**
     * 返回输入日期是第几周
     * @param date 输入日期
     * @return 输入日期是第几周
     */
    default Integer week(Object date) {
        // Returns day of week, not a week number. With Sunday-first counting, Sunday (1) would
        // become 0 and wraps to 7, after Saturday.
        var day = DateUtil.getDayOfWeek(toDate(date));
        if (DateUtil.isSundayFirst()) {
            day--;
            if (day < 1) day = 7;
        }
        return day;
    }


    /**
     * 返回当前时间是第几周
     * @return 当前时间是第几周
     */
    default Integer week() {
        return week(now());
    }


    /**
     * 返回当前时间在本年是第几周，每周7天，周日为第一天（可自定义），如果非整周，按 1 周计,每周日后一天开始新的一周。
     * @return 当前时间在本年是第几周，每周7天，周日为第一天（可自定义），如果非整周，按 1 周计,每周日后一天开始新的一周。
     */
    default Integer weekOfYear(Object date) {
        // Week number within the year, as counted by Calendar.
        var calendar = Calendar.getInstance();
        calendar.setTime(toDate(date));
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }


    /**
     * 返回输入日期的“年”
     * @param date 输入日期
     * @return 输入日期的“年”
     */
    default Integer year(Object date) {
        return DateUtil.getYear(toDate(date));
    }


    /**
     * 返回当前日期的“年”
     * @return 当前日期的“年”
     */
    default Integer year() {
        return year(now());
    }


    /**
     * 系统默认的当前时间
     * @return 返回默认的当前时间
     */
    default Date now(){
        return new Date();
    }


    /**
     * 获得指定年月,返回数据的格式为YYYYMM例如201302代表2013年的第2个月
     * @param date 指定日期
     * @param inc 单位为月，可加可减，如加报表时加1、减报表时减1
     * @return 指定年月
     */
    default String yearMonth(Object date, Integer inc) {
        // Month is zero-padded so results sort as text: March 2013 gives "201303".
        var dt = addMonth(date, inc);

        var year = year(dt).toString();
        var month = month(dt).toString();
        if (month.length() == 1) month = "0" + month;
        return year + month;
    }


    /**
     * 获得指定年月,返回数据的格式为YYYYMM例如201302代表2013年的第2个月
     * @param date 指定日期
     * @return 指定日期的年月情况
     */
    default String yearMonth(Object date) {
        return yearMonth(date, 0);
    }


    /**
     * 获得指定年季,返回数据的格式为YYYYQ例如20132代表2013年的第2个季度
     * @param date 指定日期
     * @param inc 单位为季度，可加可减，如加报表时加1、减报表时减1
     * @return 指定年月
     */
    default String yearQuatumn(Object date, Integer inc) {
        // inc counts quarters, so each step moves three months: May 2013 with inc 1 gives "20133".
        var dt = addMonth(date, inc * 3);

        var year = year(dt).toString();
        var quatumn = quatumn(dt).toString();
        return year + quatumn;
    }


    /**
     * 获当前时间年季，返回数据的格式为YYYYQ例如20132代表2013年的第2个季度
     * @param date 指定时间
     * @return 指定时间的年季情况
     */
    default String yearQuatumn(Object date) {
        return yearQuatumn(date, 0);
    }


    /**
     * 获得指定年周  <br/>
     * 注意的结果其他时间格式不一致，如yearMonth返回的是201302<br/>
     * 而yearWeek返回的是201308 <br/>
     * 因为这里返回的是一年中的第几周
     * ，周的概念跟传统上的日历不一样，传统一个自然年是从1月1号开始算<br/>
     * 但周则不一样，由于周是从周日开始算起<br/>
     * 这样1年中比如2014,<br/>
     * 并不是3月3号开始算第一周的，而是从12月29号开始就算第一周<br/>
     * 所以2014年算到最后一周时<br/>
     * 分别是：<br/>
     * 201446  比如[1]<br/>
     * 201447  比如[2]<br/>
     * 201448 比如 [2.5]<br/>
     * 201448包括1号到3号，都是用201448表示<br/>
     * 所以在输入日期是建议直接输入天，不要输入月份，这样日期范围会扩展到一年<br/>
     * 不然可能会有输入错误<br/>
     * 比如[1]，你后面在输入20140101。。。等范围就会变成2014年至2015年，因为2015年1号开始算第一周<br/>
     * @param date 指定日期
     * @param inc inc 单位为周，可加可减，如加报表时加1、减报表时减1
     * @return 指定周
     */
    default String yearWeek(Object date, Integer inc) {
        var dt = addDay(date, inc * 7);
        var year = year(dt).toString();
        // The week number is zero-padded, so week 8 gives "201408".
        var week = weekOfYear(dt).toString();
        if (week.length() == 1) week = "0" + week;
        return year + week;
    }


    /**
     * 当前时间周,具体计算周参考“该方法yearWeek(Integer inc) ”这个注释
     * @param date 当前时间周
     * @return 当前时间周
     */
    default String yearWeek(Object date) {
        return  yearWeek(date, 0);
    }


    /**
     * 获得指定年与小时的字符串形式 ，返回数据的格式为YYYY<br/>
     * MMDDHH例如2013021208代表2013年2月12日8点<br/>
     * 数字不足两位前面补0
     * @param date 指定日期
     * @param inc inc 单位为小时，可加可减，如加报表时加1、减报表时减1
     * @return 指定小时时间
     */
    default String dateHour(Object date, Integer inc) {
            // Month, day and hour are zero-padded: 12 Feb 2013 08:00 gives "2013021208".
            var dt = addHour(date, inc);

            var year = year(dt).toString();
            var month = month(dt).toString();
            if (month.length() == 1) month = "0" + month;
            var day = day(dt).toString();
            if (day.length() == 1) day = "0" + day;
            var hour = hour(dt).toString();
            if (hour.length() == 1) hour = "0" + hour;

            return year + month + day + hour;
    }


    /**
     * 判断指定时间是否为工作日
     * @param time 指定时间
     * @return 0为非工作日 1为工作日
     */
    default Integer isWorkTime(Date time) {
        // Time of day is dropped so only the calendar date is compared.
        var currentDate = DateUtil.createDate(year(time), month(time), day(time));

        var calendarServiceCore = getCalendarService();
        if (calendarServiceCore != null) {
            try {
                // Adding zero working time moves a non-working date to a later one; the date is a
                // working day only if it stays the same.
                var endDate = calendarServiceCore.addDurationToTime(currentDate,0);
                endDate = DateUtil.createDate(year(endDate), month(endDate), day(endDate));
                if (year(currentDate).equals(year(endDate))
                   && month(currentDate).equals(month(endDate))
                   && day(currentDate).equals(day(endDate))) {
                    return 1;
                }else {
                    return 0;
                }

            } catch (Exception e) {
                // On calendar failure, falls through to the plain Saturday and Sunday check below.
                e.printStackTrace();
            }
        }

        var dayOfWeek = DateUtil.getDayOfWeek(time);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY ? 0 : 1;
    }


    /**
     *  获取若干秒后的时间
     * @param time 指定时间
     * @param inc 秒数
     * @return ‘指定’时间的若干秒后时间
     */
    default Date workTimeAdd(Date time, Integer inc){
        var calendarServiceCore = getCalendarService();
        if (calendarServiceCore != null) {
            try {
                // inc is in seconds of working time; without a calendar service or on error the
                // time is returned unchanged.
                return calendarServiceCore.addDurationToTime(time,inc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }


    /**
     * 计算两个时间之间秒数
     * @param start
     * @param end
     * @return 两个时间之间的秒数

     */
    default Integer workTimeSub(Date start, Date end){
        var calendarServiceCore = getCalendarService();
        if (calendarServiceCore != null) {
            try {
                return calendarServiceCore.calculateDuration(start,end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fallback is plain elapsed seconds truncated to int, with no working-time rules.
        return  (int)((end.getTime() - start.getTime()) / 1000);
    }

}
