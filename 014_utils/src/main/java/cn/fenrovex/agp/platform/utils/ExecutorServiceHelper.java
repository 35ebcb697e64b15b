/*
 * Builds JDK executors whose threads carry readable names derived from a pool name. A blank name
 * yields the plain Executors factory. Otherwise each executor gets a ThreadFactory that joins two
 * counters: one shared by every executor with that name, held in poolNumbers, and one private to
 * the executor. The shared counters stay for the life of the class and are never removed.
 */
package cn.fenrovex.agp.platform.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorServiceHelper {
    /**
     * One counter per pool name, starting at 1; the concurrent map lets executors be created from
     * several threads at once.
     */
    private static final Map<String, AtomicInteger> poolNumbers = new ConcurrentHashMap<>();
    private static AtomicInteger getPoolNumber(String poolName){
        if(!poolNumbers.containsKey(poolName)){
            // If two threads both pass the containsKey check, putIfAbsent keeps the first counter,
            // so both get the same instance from get.
            poolNumbers.putIfAbsent(poolName,new AtomicInteger(1));
        }
        return poolNumbers.get(poolName);
    }

    public static ExecutorService newFixedThreadPool(int nThreads, String poolName){
        if(StringUtils.isBlank(poolName))
            return Executors.newFixedThreadPool(nThreads);
        else {
            final AtomicInteger poolNumber = getPoolNumber(poolName);
            return Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
                AtomicInteger atomic = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    // Both counters advance on every new thread: the first executor named "io"
                    // names its threads io1-t-0 then io2-t-1, and a second "io" executor continues
                    // with io3-t-0.
                    return new Thread(r, poolName + poolNumber.getAndIncrement() + "-t-" + atomic.getAndIncrement());
                }
            });
        }
    }
    public static ExecutorService newSingleThreadExecutor(String poolName){
        if(StringUtils.isBlank(poolName))
            return Executors.newSingleThreadExecutor();
        else {
            final AtomicInteger poolNumber = getPoolNumber(poolName);
            return Executors.newSingleThreadExecutor(new ThreadFactory() {
                AtomicInteger atomic = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, poolName + poolNumber.getAndIncrement() + "-t-" + atomic.getAndIncrement());
                }
            });
        }
    }
    public static ExecutorService newCachedThreadPool(String poolName){
        if(StringUtils.isBlank(poolName))
            return Executors.newCachedThreadPool();
        else {
            final AtomicInteger poolNumber = getPoolNumber(poolName);
            // A cached pool creates threads on demand and drops idle ones, so the shared number
            // keeps rising as threads are replaced.
            return Executors.newCachedThreadPool(new ThreadFactory() {
                AtomicInteger atomic = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, poolName + poolNumber.getAndIncrement() + "-t-" + atomic.getAndIncrement());
                }
            });
        }
    }
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String poolName){
        if(StringUtils.isBlank(poolName))
            return Executors.newSingleThreadScheduledExecutor();
        else {
            final AtomicInteger poolNumber = getPoolNumber(poolName);
            // The single scheduler thread draws its number from the same shared counter as any
            // other executor with this name.
            return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                AtomicInteger atomic = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, poolName + poolNumber.getAndIncrement() + "-t-" + atomic.getAndIncrement());
                }
            });
        }
    }
    /**
     * Returns a work-stealing pool sized to parallelism; it is an ExecutorService, not a
     * ScheduledExecutorService, and its threads keep the default names.
     */
    public static ExecutorService newSingleThreadScheduledExecutor(int parallelism) {
        return Executors.newWorkStealingPool(parallelism);
    }
}
