/*
 * Runs once at its scheduled time: it drops its own key from the timer manager's task cache,
 * removes every expired scan-code record, then cancels itself.
 */
package cn.fenrovex.agp.module.security.scancode;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScanCodeLoginCheckTimerTask extends TimerTask {

    private static final Logger log = LoggerFactory.getLogger(ScanCodeLoginCheckTimerTask.class);
    /**
     * Date key under which ScanCodeLoginTimerManager cached this task; it must be set before the
     * task runs, or removeTask gets null.
     */
    private String key;

    @Override
    public void run() {
        log.info("开始扫码过期检查.....");
        ScanCodeLoginTimerManager.removeTask(key);
        ScanCodeLoginRecordUtils.cleanPassTimeCode();
        //结束任务
        this.cancel();
        log.info("结束扫码过期检查.....");
    }

    public void setKey(String key) {
        this.key = key;
    }
}
