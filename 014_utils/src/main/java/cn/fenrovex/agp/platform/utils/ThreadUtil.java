/*
 * Hands each task to one static executor that ExecutorServiceHelper supplies when the class is
 * loaded.
 */
package cn.fenrovex.agp.platform.utils;

import java.util.concurrent.ExecutorService;

/**
 * 后台任务执行
 */
public class ThreadUtil {

    private static final ExecutorService executor = ExecutorServiceHelper.newCachedThreadPool("ThreadUtil");

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
