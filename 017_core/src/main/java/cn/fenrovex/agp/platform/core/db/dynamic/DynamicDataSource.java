package cn.fenrovex.agp.platform.core.db.dynamic;

import java.util.HashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes each connection request to the registered source named by
 * DynamicDataSourceContextHolder, or to the source chosen with selectDataSource when the thread
 * names none. Targets come from IDBSourceFactory, so sources registered later are reachable too.
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
    /**
     * Volatile, so a default chosen on one thread is seen by all threads.
     */
    private volatile String selectedKey;

    public DynamicDataSource() {
        // The parent's afterPropertiesSet refuses null targets. Lookups never use this map, since
        // determineTargetDataSource is overridden.
        setTargetDataSources(new HashMap<>());
    }

    /**
     * Sets the default routing key.
     */
    public void selectDataSource(String key) {
        this.selectedKey = key;
    }

    @Override
    protected Object determineCurrentLookupKey() {
        String key = DynamicDataSourceContextHolder.getDataSourceType();
        // The thread's key wins over the selected default.
        return key == null ? selectedKey : key;
    }

    /**
     * The real DataSource the current thread is routed to.
     */
    @Override
    public DataSource determineTargetDataSource() {
        Object key = determineCurrentLookupKey();
        IDBSourceFactory factory = IDBSourceFactory.instance();
        DataSource ds = key == null ? null : factory.getDataSource(key.toString());
        // An unknown thread key falls back to the default once; the equals check skips repeating
        // the same failed lookup.
        if (ds == null && selectedKey != null && !selectedKey.equals(key)) {
            ds = factory.getDataSource(selectedKey);
        }
        if (ds == null) {
            // There is no lenient fallback: with no source, every connection request fails.
            throw new IllegalStateException("Cannot determine target DataSource for lookup key [" + key + "]");
        }
        return ds;
    }
}
