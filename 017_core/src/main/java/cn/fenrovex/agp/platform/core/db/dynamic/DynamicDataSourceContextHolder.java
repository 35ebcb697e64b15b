package cn.fenrovex.agp.platform.core.db.dynamic;

/**
 * The routing key of DynamicDataSource for the current thread.
 */
public final class DynamicDataSourceContextHolder {
    /**
     * Kept per thread. Pooled threads keep the key until it is set to null.
     */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();

    private DynamicDataSourceContextHolder() {
    }

    /**
     * Null clears the thread's key, so the data source's selected default applies.
     */
    public static void setDataSourceType(String dataSourceType) {
        if (dataSourceType == null) {
            // remove() drops the entry instead of keeping a null value in the thread's map.
            contextHolder.remove();
        } else {
            contextHolder.set(dataSourceType);
        }
    }

    public static String getDataSourceType() {
        return contextHolder.get();
    }
}
