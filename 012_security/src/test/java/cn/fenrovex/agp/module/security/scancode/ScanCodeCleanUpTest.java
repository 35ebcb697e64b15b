/*
 * Checks the scan-code cleanup. The next run time must be the coming midnight, within one day from
 * now. A record built more than five minutes ago must be invalid. Running the check task must
 * remove such records and keep fresh ones.
 */
package cn.fenrovex.agp.module.security.scancode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ScanCodeCleanUpTest {

    @Test
    void theMidnightTaskDropsCodesOlderThanFiveMinutes() {
        Date midnight = ScanCodeLoginTimerManager.getTomorrow();
        Calendar c = Calendar.getInstance();
        c.setTime(midnight);
        // The hour, minute and second sum to zero only when all three are zero.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND));
        assertTrue(midnight.after(new Date()) && midnight.getTime() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        ScanCodeResult fresh = new ScanCodeResult();
        ScanCodeResult old = new ScanCodeResult();
        // This record is five minutes and one second old, just past the limit.
        old.setBuildDate(new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
        ScanCodeLoginRecordUtils.put("fresh", fresh);
        ScanCodeLoginRecordUtils.put("old", old);
        assertTrue(ScanCodeLoginRecordUtils.checkValid(fresh));
        assertFalse(ScanCodeLoginRecordUtils.checkValid(old));
        // A null record counts as invalid.
        assertFalse(ScanCodeLoginRecordUtils.checkValid(null));

        ScanCodeLoginTimerManager.startTimerTask();
        // The task is run directly so the test does not wait for the timer.
        ScanCodeLoginCheckTimerTask task = new ScanCodeLoginCheckTimerTask();
        task.setKey("now");
        task.run();
        assertNotNull(ScanCodeLoginRecordUtils.get("fresh"));
        assertNull(ScanCodeLoginRecordUtils.get("old"));
    }
}
