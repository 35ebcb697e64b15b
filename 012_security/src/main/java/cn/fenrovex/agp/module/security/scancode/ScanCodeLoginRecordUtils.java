/*
 * Keeps every pending QR-login record in one static concurrent map keyed by UUID, shared by the
 * service, the controller and the timer task. Validity depends only on age. A record is good for
 * five minutes from its buildDate. cleanPassTimeCode deletes every record that has passed that
 * limit.
 */
package cn.fenrovex.agp.module.security.scancode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanCodeLoginRecordUtils {

    private static final ConcurrentHashMap<String, ScanCodeResult> QrCodeLoginRecord = new ConcurrentHashMap<>();

    public static void remove(String uuid) {
        QrCodeLoginRecord.remove(uuid);
    }

    public static void put(String uuid, ScanCodeResult result) {
        QrCodeLoginRecord.put(uuid, result);
    }

    public static ScanCodeResult get(String uuid) {
        return QrCodeLoginRecord.get(uuid);
    }

    /**
     * 当前时间超过5分钟就是过期的
     *
     * @param result
     * @return
     */
    public static boolean checkValid(ScanCodeResult result) {
        // A null record counts as invalid, so callers handle unknown UUIDs like expired ones.
        if (result != null) {
            Date cur = new Date();
            long m = 5L;
            // Example: a record built at 10:00:00.000 is still valid at 10:05:00.000, because
            // 300000 ms is not greater than the limit; at 10:05:00.001 it is invalid.
            if ((cur.getTime() - result.getBuildDate().getTime()) > (m * 60L * 1000L)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 清理过期
     *
     * @return
     */
    public static synchronized boolean cleanPassTimeCode() {
        if (QrCodeLoginRecord.size() > 0) {
            // Expired keys are gathered first and removed in a second pass.
            List<String> removeKeys = new ArrayList<>();
            for (Map.Entry<String, ScanCodeResult> resultEntry : QrCodeLoginRecord.entrySet()) {
                if (!checkValid(resultEntry.getValue())) {
                    removeKeys.add(resultEntry.getKey());
                }
            }
            if (removeKeys.size() > 0) {
                removeKeys.stream().forEach((key) -> {
                    QrCodeLoginRecord.remove(key);
                });
            }
        }
        // The result is true whether or not anything was removed.
        return true;
    }
}
