/*
 * Builds the MyBatis SqlSessionFactory on the bean named dynamicDataSource. It takes the config
 * file and mapper XML locations from ConfigManager properties, with classpath fallbacks.
 * initializeFactory then adjusts the built Configuration: null handling, cache, language driver,
 * type handlers, an interceptor and an object-wrapper factory. That wrapper factory lets
 * IParamerValueResolver objects answer properties they have no getter for, and lets ADsModel
 * objects match property names that differ in form. A prototype SqlSessionTemplate is built on
 * whichever bean is named sqlSessionFactory.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.ioc.CustomConditionalOnMissing;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.ADsModel;

import java.math.BigDecimal;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.ibatis.logging.LogFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.reflection.wrapper.BeanWrapper;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class MybatisConfig {

    /**
     * The order of steps matters. Logging is switched before the factory exists, and sources are
     * set on the bean. getObject then parses the config and mapper XML, and only after that does
     * initializeFactory change the finished Configuration.
     */
    @Bean
    @CustomConditionalOnMissing
    public SqlSessionFactory sqlSessionFactory(@Qualifier("dynamicDataSource") DataSource dataSource) throws Exception {

        //使用自定义的日志输出类
        LogFactory.useCustomLogging(AgpLogging.class);
        MyBatisFunctionExtension.notEmpty(null);
        SqlSessionFactoryBean sessionFactoryBean = new SqlSessionFactoryBean();
        // Replaces mybatis-spring's default Spring-managed transaction factory, so sessions from
        // this factory get connections and commit handling from MyManagedTransactionFactory.
        sessionFactoryBean.setTransactionFactory(new MyManagedTransactionFactory());
        sessionFactoryBean.setDataSource(dataSource);
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        String configLocation = ConfigManager.getProperty("mybatis.config-location");
        // An explicit mybatis.config-location wins and is resolved without an existence check.
        // Otherwise config/mybatis-config.xml on the classpath is used only if it exists, and with
        // neither MyBatis runs on its defaults.
        if (!StringUtils.isEmpty(configLocation)) {
            sessionFactoryBean.setConfigLocation(resolver.getResource(configLocation));
        } else {
            Resource[] rs = resolver.getResources("classpath:config/mybatis-config.xml");
            if (rs != null && rs.length > 0 && rs[0].exists()) {
                // The fallback file is used as the config location when it is present.
                sessionFactoryBean.setConfigLocation(rs[0]);
            }
        }
        String mapperLocations = ConfigManager.getProperty("mybatis.mapper-locations");
        Resource[] mappers = resolver.getResources("classpath*:mapper/*Mapper.xml");
        if (mappers == null) {
            mappers = new Resource[0];
        }

        if (!StringUtils.isEmpty(mapperLocations)) {
            mappers = ArrayUtils.addAll(mappers, resolver.getResources(mapperLocations));
        }
        sessionFactoryBean.setMapperLocations(mappers);
        sessionFactoryBean.setDefaultScriptingLanguageDriver(XMLLanguageDriver.class);
        SqlSessionFactory factory = sessionFactoryBean.getObject();
        initializeFactory(factory);
        return factory;
    }

    /**
     * Changes only the given factory's Configuration, in place, so it needs a factory that is
     * already built.
     */
    public static void initializeFactory(SqlSessionFactory factory) {
        TypeHandlerRegistry handlerRegistry = factory.getConfiguration().getTypeHandlerRegistry();
        // Nulls bound without an explicit jdbcType are sent as VARCHAR.
        factory.getConfiguration().setJdbcTypeForNull(JdbcType.VARCHAR);
        // With this and the next setting, a NULL column still reaches its setter or map key, and a
        // row whose columns are all NULL yields an empty object rather than null.
        factory.getConfiguration().setCallSettersOnNulls(true);
        factory.getConfiguration().setReturnInstanceForEmptyRow(true);
        // Turns off the second-level cache for every mapper.
        factory.getConfiguration().setCacheEnabled(false);
        factory.getConfiguration().setDefaultScriptingLanguage(XMLLanguageDriver.class);
        factory.getConfiguration().setObjectWrapperFactory(new ExObjectWrapperFactory());

        // Types are given as class names, not classes, so vendor driver classes need not be on the
        // classpath; RowIdTypeHandlerCallback.register skips any name it cannot load.
        ClobTypeHandlerCallback.register(handlerRegistry, new String[]{"oracle.sql.CLOB", "weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB"});
        RowIdTypeHandlerCallback.register(handlerRegistry, new String[]{"oracle.sql.ROWID"});
        BigDecimalTypeHandlerEx.register(handlerRegistry, new Class[]{BigDecimal.class});
        DoubleTypeHandlerEx.register(handlerRegistry, new Class[]{Double.class});
        DateTypeHandlerEx.register(handlerRegistry, new Class[]{Date.class});
        MybatisStructTypeHandler.register(handlerRegistry);
        // Its plugin method then sees each executor and statement handler this configuration
        // creates.
        factory.getConfiguration().addInterceptor(new MybatisDbInterceptor());
    }

    /**
     * Lets names that are not valid Java identifiers still find an ADsModel property. A failed
     * lookup of user-name is retried as user_name, which with camel-case mapping matches userName.
     * A name whose lowercase form is in StringUtils.JAVAKEYNAMES is retried with a leading
     * underscore. A hyphenated name returns after its one retry, even if that also fails.
     */
    private static class ADsModelWrapper extends BeanWrapper {

        public ADsModelWrapper(MetaObject metaObject, Object object) {
            super(metaObject, object);
        }

        @Override
        public String findProperty(String name, boolean useCamelCaseMapping) {
            String prop = super.findProperty(name, useCamelCaseMapping);
            if (prop == null) {
                if (name.contains("-")) {
                    return super.findProperty(name.replace("-", "_"), useCamelCaseMapping);
                }
                if (StringUtils.JAVAKEYNAMES.contains(name.toLowerCase())) {
                    return super.findProperty("_" + name, useCamelCaseMapping);
                }
            }
            return prop;
        }
    }

    /**
     * MyBatis asks hasWrapperFor before getWrapperFor, so both methods test the same types in the
     * same order. An object that is both kinds gets the resolver wrapper. Other objects go to the
     * default factory, which claims none of them, so MyBatis's usual wrappers apply.
     */
    private static class ExObjectWrapperFactory extends DefaultObjectWrapperFactory {
        @Override
        public boolean hasWrapperFor(Object object) {
            if (object instanceof IParamerValueResolver) {
                return true;
            }
            if (object instanceof ADsModel) {
                return true;
            }
            return super.hasWrapperFor(object);
        }

        @Override
        public ObjectWrapper getWrapperFor(MetaObject metaObject, Object object) {
            if (object instanceof IParamerValueResolver) {
                return new ParamResolverObjectWrapper(metaObject, object);
            }
            if (object instanceof ADsModel) {
                return new ADsModelWrapper(metaObject, object);
            }
            return super.getWrapperFor(metaObject, object);
        }
    }

    private static class ParamResolverObjectWrapper extends BeanWrapper {
        public ParamResolverObjectWrapper(MetaObject metaObject, Object object) {
            super(metaObject, object);
        }

        /**
         * The normal bean getter is tried first. When it throws ReflectionException, the property
         * name without index is passed to resolveParamerValue, so items[0] asks for items. An
         * object that is not a resolver rethrows.
         */
        @Override
        public Object get(PropertyTokenizer prop) {
            try {
                return super.get(prop);
            } catch (ReflectionException e) {
                Object object = metaObject.getOriginalObject();
                if (object instanceof IParamerValueResolver) {
                    return ((IParamerValueResolver) object).resolveParamerValue(prop.getName());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Prototype scope gives each lookup a new template. The factory is fetched by bean name
     * through SpringUtil rather than injected, so it uses whatever bean is registered as
     * sqlSessionFactory.
     */
    @Bean
    @Scope("prototype")
    SqlSessionTemplate sqlSessionTemplate() {
        return new SqlSessionTemplate((SqlSessionFactory) SpringUtil.getBean("sqlSessionFactory"));
    }
}
