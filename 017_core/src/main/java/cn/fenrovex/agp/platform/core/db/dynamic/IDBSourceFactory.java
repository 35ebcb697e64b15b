package cn.fenrovex.agp.platform.core.db.dynamic;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.DBFactory;

import java.util.List;

import javax.sql.DataSource;

/**
 * Gives the JDBC DataSource of each registered connection setting.
 */
public interface IDBSourceFactory {

    static IDBSourceFactory instance() {
        // The same registry as IDBFactory.instance(), so settings registered there are reachable
        // here.
        return DBFactory.getInstance();
    }

    /**
     * The registered settings in registration order.
     */
    List<ConnectStringElement> getRegiestConnectStringElements();

    /**
     * The pooled DataSource of the named setting (created on first use); null for NoSQL stores
     * or unknown names.
     */
    DataSource getDataSource(String dbName);

    ConnectStringElement getConnectStringElement(String dbName);
}
