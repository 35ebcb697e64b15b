/*
 * Keeps at most one cleanup task per upcoming midnight on a single shared Timer, keyed by that
 * midnight formatted as yyyy-MM-dd HH:mm:ss. startTimerTask runs each time a QR code is created.
 * The first call before a given midnight schedules the task, and later calls find the key and do
 * nothing. When the task runs it removes its key through removeTask, so the next code created
 * schedules the following night's sweep. Both mutating methods are synchronized on the class.
 */
package cn.fenrovex.agp.module.security.scancode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanCodeLoginTimerManager {
    private static final Logger log = LoggerFactory.getLogger(ScanCodeLoginTimerManager.class);
    /**
     * Maps each formatted midnight to the task scheduled for it; it only holds tasks that have not
     * run yet.
     */
    private static final ConcurrentHashMap<String, ScanCodeLoginCheckTimerTask> cacheTimerTask = new ConcurrentHashMap<>();

    private ScanCodeLoginTimerManager() {
    }

    /**
     * A Timer created this way runs all sweeps on one non-daemon background thread.
     */
    private static Timer timer = new Timer();

    //移除任务
    public synchronized static void removeTask(String key) {
        // Removing a key that is not cached does nothing.
        if (cacheTimerTask.get(key) != null) {
            cacheTimerTask.remove(key);
        }
    }

    //启动任务
    public synchronized static void startTimerTask() {
        // 获取明天0点
        Date tomorrow = getTomorrow();
        SimpleDateFormat smdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stringTomorrow = smdate.format(tomorrow.getTime());
        if (cacheTimerTask.get(stringTomorrow) == null) {
            //清除已取消的任务
            timer.purge();
            //新建任务
            ScanCodeLoginCheckTimerTask timerTask = new ScanCodeLoginCheckTimerTask();
            timerTask.setKey(stringTomorrow);
            cacheTimerTask.put(stringTomorrow, timerTask);
            timer.schedule(timerTask, tomorrow);
            log.info(String.format("%s 将会开启任务清理扫码缓存数据", new Object[]{stringTomorrow}));
        }
    }

    // 获取明天0点
    public static Date getTomorrow() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Example: at 15:30 on the last day of a month, adding one day rolls over to the 1st of
        // the next month, and hours, minutes and seconds are then set to 0.
        calendar.add(Calendar.DATE, 1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // This set call leaves the milliseconds of the current time in place; the formatted key
        // ignores them.
        calendar.set(year, month, day, 0, 0, 0);

        return calendar.getTime();
    }

}
