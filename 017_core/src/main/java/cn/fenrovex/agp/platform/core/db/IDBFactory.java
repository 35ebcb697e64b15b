package cn.fenrovex.agp.platform.core.db;

import java.util.Map;

/**
 * Registry of connection settings and the way to obtain an IDB for a database name.
 */
public interface IDBFactory {

    /**
     * The same object that IDBSourceFactory.instance() returns, so both views share one registry.
     */
    static IDBFactory instance() {
        return DBFactory.getInstance();
    }

    /**
     * The current app's default database ("&lt;appId&gt;.Default" when registered, else "Default").
     */
    static IDB createDataBase() {
        // Null takes the same default resolution as a blank name.
        return DBFactory.getInstance().create(null);
    }

    /**
     * The database registered under dbName; a name with no setting of its own uses the default
     * setting. A blank name means the default database.
     */
    static IDB createDataBase(String dbName) {
        return DBFactory.getInstance().create(dbName);
    }

    /**
     * Adds or replaces the setting under its key.
     */
    void regiestConnectSetting(ConnectStringElement element);

    /**
     * Removes the setting named prefix and every setting named "prefix.xxx".
     */
    void unRegiestConnectSetting(String prefix);

    /**
     * The setting registered under dbName (case ignored); "appId.Name" falls back to "Name". Null
     * when neither is registered.
     */
    ConnectStringElement getConnectStringElement(String dbName);

    Map<String, ConnectStringElement> getConnectSettings();
}
