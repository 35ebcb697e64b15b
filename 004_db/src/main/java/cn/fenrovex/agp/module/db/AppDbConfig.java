/*
 * Reads database connection settings from the Spring Environment and registers them, then builds
 * the primary routing DataSource and transaction manager for the release running mode. When Spring
 * hands this configuration its Environment, the spring.datasource block is registered first,
 * followed by each block listed in custom.datasource.names. Each block is converted to a
 * ConnectStringElement and passed to IDBFactory.instance().regiestConnectSetting. The
 * dynamicDataSource bean routes to the first element listed by IDBSourceFactory. The transaction
 * manager resolves that routing source to its current target, so a transaction stays on one
 * physical database. Both beans are created only when ReleaseRunningModeConditon matches.
 */
package cn.fenrovex.agp.module.db;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.dynamic.DynamicDataSource;
import cn.fenrovex.agp.platform.core.db.dynamic.DynamicDataSourceContextHolder;
import cn.fenrovex.agp.platform.core.db.dynamic.IDBSourceFactory;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.condition.ReleaseRunningModeConditon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

@Order(1)
@Configuration
public class AppDbConfig implements EnvironmentAware {
    Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Plain bean properties, reached only through the getters and setters below; the binding in
     * setEnvironment fills local maps, not these fields.
     */
    private String type;
    private String driverClassName;
    private String url;
    private String username;
    private String password;
    private String name;

    @Override
    public void setEnvironment(final Environment environment) {
        initDefaultDataSource(environment);
        initCustomDataSources(environment);
    }

    private void initDefaultDataSource(Environment env) {
        // dsMap stays empty when nothing is bound under spring.datasource; the element filled from
        // it is then registered only if fillFromMap still yields a non-null key.
        Map<String, String> dsMap = new HashMap<>();
        // Binding the prefix to a Map collects the properties under it, keyed by sub-name; they
        // are then renamed to the keys fillFromMap reads, e.g. driver-class-name becomes driver
        // and jndi-name becomes jndiName.
        Binder.get(env).bind("spring.datasource", Map.class).ifBound(map -> {
            final Map<String, String> m = (Map<String, String>) map;
            dsMap.put("dbtype", m.get("type"));
            dsMap.put("driver", m.get("driver-class-name"));
            // jdbc-url wins over url: with jdbc-url=A and url=B both set, url becomes A; with
            // neither set, no url key is put at all.
            if (m.containsKey("jdbc-url")) dsMap.put("url", m.get("jdbc-url"));
            else if (m.containsKey("url")) dsMap.put("url", m.get("url"));
            dsMap.put("username", m.get("username"));
            dsMap.put("password", m.get("password"));
            dsMap.put("name", m.get("name"));
            // Only the default block carries usetype; custom blocks never read it.
            dsMap.put("usetype", m.get("usetype"));
            dsMap.put("jndiName", m.get("jndi-name"));
            dsMap.put("providername", m.get("providerName"));
        });
        ConnectStringElement cse = new ConnectStringElement();
        cse.fillFromMap(dsMap);
        // An element without a key is dropped silently rather than registered.
        if (cse.getKey() != null) {
            IDBFactory.instance().regiestConnectSetting(cse);
        }
    }

    private void initCustomDataSources(Environment env) {
        Binder binder = Binder.get(env);
        // The value is one comma-separated string, e.g. custom.datasource.names=main,report, and
        // each name is itself the full property prefix of its block.
        BindResult<String> binderPrefixs = binder.bind("custom.datasource.names", String.class);
        if (!binderPrefixs.isBound()) return;
        // Names are trimmed, so "db1, db2" binds "db2" without the leading space.
        Stream.of(binderPrefixs.get().split(","))
            .map(String::trim)
            .map(prefix -> binder.bind(prefix, Map.class))
            .forEach(binderSubProp -> binderSubProp.ifBound(subProp -> {
                Map<String, String> dsMap = new HashMap<>();
                dsMap.put("dbtype", Convert.toString(subProp.get("type")));
                dsMap.put("driver", Convert.toString(subProp.get("driver-class-name")));
                if (subProp.containsKey("jdbc-url")) dsMap.put("url", Convert.toString(subProp.get("jdbc-url")));
                else if (subProp.containsKey("url")) dsMap.put("url", Convert.toString(subProp.get("url")));
                dsMap.put("username", Convert.toString(subProp.get("username")));
                dsMap.put("password", Convert.toString(subProp.get("password")));
                dsMap.put("name", Convert.toString(subProp.get("name")));
                dsMap.put("jndiName", Convert.toString(subProp.get("jndi-name")));
                dsMap.put("providername", Convert.toString(subProp.get("providerName")));
                ConnectStringElement cse = new ConnectStringElement();
                cse.fillFromMap(dsMap);
                if (cse.getKey() != null) {
                    IDBFactory.instance().regiestConnectSetting(cse);
                }
            }));
    }

    @Bean(name = "dynamicDataSource")
    @Conditional(ReleaseRunningModeConditon.class)
    @Primary
    public DynamicDataSource dynamicDataSource() {
        System.out.println("初始化bean:dynamicDataSource");
        DynamicDataSource ds = new DynamicDataSource();
        ConnectStringElement connectStringElement = getFirstConnectStringElement();
        // With nothing registered, the bean is still returned unrouted, so startup continues with
        // only a warning.
        if (connectStringElement == null) {
            log.warn("未加载到数据源。");
            return ds;
        }
        // The first element's key is both stored in DynamicDataSourceContextHolder and selected on
        // the new source, making it the starting route.
        DynamicDataSourceContextHolder.setDataSourceType(connectStringElement.getKey());
        ds.selectDataSource(connectStringElement.getKey());
        return ds;
    }

    private ConnectStringElement getFirstConnectStringElement() {
        // Element order in this list decides which database becomes the default; the first is cast
        // and returned, or null on a null or empty list.
        List<?> elements = IDBSourceFactory.instance().getRegiestConnectStringElements();
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        return (ConnectStringElement) elements.get(0);
    }

    /**
     * The transaction (of @Transactional) is kept on the real DataSource the thread is routed to when
     * it begins, the one MyBatis's MyManagedTransaction takes its connections from, so the
     * statements of that database join it.
     */
    @Bean(name = "transactionManager")
    @Primary
    @ConditionalOnBean(DataSource.class)
    @Conditional(ReleaseRunningModeConditon.class)
    public PlatformTransactionManager annotationDrivenTransactionManager() {
        // Inside this @Configuration class, the call goes through Spring's bean proxy and returns
        // the existing dynamicDataSource bean rather than building a second one.
        return new DataSourceTransactionManager(dynamicDataSource()) {
            @Override
            protected DataSource obtainDataSource() {
                // super.obtainDataSource() returns the DynamicDataSource passed to the
                // constructor, so the cast holds; the target is resolved each time the manager
                // asks, using the route current at that moment.
                return ((DynamicDataSource) super.obtainDataSource()).determineTargetDataSource();
            }
        };
    }

    public Logger getLog() {
        return log;
    }

    public String getType() {
        return type;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public void setLog(Logger log) {
        this.log = log;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

}
