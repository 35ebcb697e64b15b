package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.dynamic.IDBSourceFactory;
import cn.fenrovex.agp.platform.core.db.query.IDbQuery;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;

/**
 * The one registry behind IDBFactory and IDBSourceFactory. Relational settings get a pooled
 * DataSource on first use; an IDB runs its SQL through the IDbQuery bean named by the setting's
 * providerName ("MyBatisQuery" for relational stores, "noSqlDbQuery" for NoSQL ones).
 */
public class DBFactory implements IDBFactory, IDBSourceFactory {
    public static final String DefaultQueryProvider = "MyBatisQuery";
    public static final String NoSqlQueryProvider = "noSqlDbQuery";

    private static final DBFactory instance = new DBFactory();

    private final Map<String, ConnectStringElement> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();
    private final Map<String, IDB> dataBases = new ConcurrentHashMap<>();

    private DBFactory() {
    }

    public static DBFactory getInstance() {
        return instance;
    }

    @Override
    public void regiestConnectSetting(ConnectStringElement element) {
        String key = element == null ? null : element.getKey();
        if (key == null) {
            return;
        }
        synchronized (settings) {
            String old = findKey(key);
            if (old != null) {
                settings.remove(old);
                closeDataSource(old);
            }
            settings.put(key, element);
        }
        dataBases.clear();
    }

    @Override
    public void unRegiestConnectSetting(String prefix) {
        if (StringUtils.isBlank(prefix)) {
            return;
        }
        synchronized (settings) {
            for (String key : new ArrayList<>(settings.keySet())) {
                if (key.equalsIgnoreCase(prefix) || StringUtils.startsWithIgnoreCase(key, prefix + ".")) {
                    settings.remove(key);
                    closeDataSource(key);
                }
            }
        }
        dataBases.clear();
    }

    @Override
    public ConnectStringElement getConnectStringElement(String dbName) {
        if (StringUtils.isBlank(dbName)) {
            return null;
        }
        synchronized (settings) {
            String key = findKey(dbName.trim());
            if (key == null && dbName.contains(".")) {
                key = findKey(dbName.substring(dbName.lastIndexOf('.') + 1).trim());
            }
            return key == null ? null : settings.get(key);
        }
    }

    @Override
    public Map<String, ConnectStringElement> getConnectSettings() {
        synchronized (settings) {
            return new LinkedHashMap<>(settings);
        }
    }

    @Override
    public List<ConnectStringElement> getRegiestConnectStringElements() {
        synchronized (settings) {
            return new ArrayList<>(settings.values());
        }
    }

    @Override
    public DataSource getDataSource(String dbName) {
        ConnectStringElement cse = resolve(dbName);
        if (cse == null || cse.getDbTypeSection().isNoSql()) {
            return null;
        }
        return dataSources.computeIfAbsent(cse.getKey(), k -> buildDataSource(cse));
    }

    /**
     * The setting for dbName, else the "Default" setting, else the first registered one.
     */
    ConnectStringElement resolve(String dbName) {
        ConnectStringElement cse = getConnectStringElement(dbName);
        if (cse == null) {
            cse = getConnectStringElement(ConnectStringElement.DefaultName);
        }
        if (cse == null) {
            List<ConnectStringElement> all = getRegiestConnectStringElements();
            cse = all.isEmpty() ? null : all.get(0);
        }
        return cse;
    }

    IDB create(String dbName) {
        String name = dbName;
        if (StringUtils.isBlank(name)) {
            String appId = AppContext.getCurrentAppId();
            name = ConnectStringElement.DefaultName;
            if (StringUtils.isNotBlank(appId)) {
                synchronized (settings) {
                    if (findKey(appId + "." + name) != null) {
                        name = appId + "." + name;
                    }
                }
            }
        }
        final String dbKey = name;
        return dataBases.computeIfAbsent(dbKey.toLowerCase(), k -> newDataBase(dbKey));
    }

    private IDB newDataBase(String name) {
        ConnectStringElement cse = resolve(name);
        ConnectStringElement.DbTypeSection type = cse == null ? ConnectStringElement.DbTypeSection.MySql : cse.getDbTypeSection();
        String provider = cse == null ? null : cse.getProviderName();
        if (StringUtils.isBlank(provider)) {
            provider = type.isNoSql() ? NoSqlQueryProvider : DefaultQueryProvider;
        }
        IDbQuery query = null;
        try {
            query = ContextManager.find(provider, IDbQuery.class);
        } catch (RuntimeException e) {
            throw new AppException(e);
        }
        if (query == null) {
            throw new AppException(String.format("数据库%s的查询提供者%s不存在", name, provider));
        }
        String routeKey = cse == null ? name : cse.getKey();
        if (type.isNoSql()) {
            query.setDb(routeKey, type.name());
        } else {
            query.setDb(routeKey);
        }
        return new DataBase(name, routeKey, type, query);
    }

    private String findKey(String name) {
        if (settings.containsKey(name)) {
            return name;
        }
        for (String key : settings.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    private DataSource buildDataSource(ConnectStringElement cse) {
        if (StringUtils.isNotBlank(cse.getJndiName())) {
            return new JndiDataSourceLookup().getDataSource(cse.getJndiName());
        }
        DataSourceBuilder<?> builder = DataSourceBuilder.create().url(cse.getUrl()).username(cse.getUsername())
            .password(cse.getPassword() == null ? "" : cse.getPassword());
        if (StringUtils.isNotBlank(cse.getDriver())) {
            builder.driverClassName(cse.getDriver());
        }
        // spring.datasource.type names a pool class
        String type = cse.getDbType();
        if (type != null && type.contains(".")) {
            try {
                builder.type((Class<? extends DataSource>) Class.forName(type));
            } catch (ClassNotFoundException e) {
                throw new AppException(e);
            }
        }
        return builder.build();
    }

    private void closeDataSource(String key) {
        DataSource ds = dataSources.remove(key);
        if (ds instanceof AutoCloseable) {
            try {
                ((AutoCloseable) ds).close();
            } catch (Exception e) {
                // the pool is dropped either way
            }
        }
    }
}
