/*
 * Builds a separate MyBatis configuration for one mapper XML stream and registers a Spring
 * MapperFactoryBean for the interface named by the XML namespace under the given bean id. The
 * configuration uses the "dynamicDataSource" bean with MyManagedTransactionFactory, so statements
 * get MyManagedTransaction connections. An existing bean with the same id is unregistered first,
 * and the new one is then created at once.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;

import java.io.InputStream;

import javax.sql.DataSource;

import org.apache.ibatis.logging.LogFactory;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.mapper.MapperFactoryBean;
import org.springframework.beans.factory.support.GenericBeanDefinition;

public class MyBatisUtils {
    private static Class<? extends MapperFactoryBean> mapperFactoryBeanClass=MapperFactoryBean.class;
    /**
     * When a classLoader is given, it becomes the current thread's context class loader before
     * parsing and is left in place. The namespace class is loaded with that loader, or otherwise
     * with the existing context loader. A missing namespace class is rethrown as AppException.
     */
    public static void buildXml(String beanId,String file, InputStream xmlStream, ClassLoader classLoader ){
        try {
            Configuration configuration = new Configuration();

            javax.sql.DataSource dataSource = (javax.sql.DataSource) SpringUtil.getBean("dynamicDataSource");
            MyManagedTransactionFactory transactionFactory = new MyManagedTransactionFactory();
            Environment environment = new Environment("development", transactionFactory, dataSource);
            configuration.setEnvironment(environment);

            // Null parameters are bound as VARCHAR, and setters are called for null column values,
            // so null columns still appear as keys in result maps.
            configuration.setJdbcTypeForNull(JdbcType.VARCHAR);
            configuration.setCallSettersOnNulls(true);

            // MyBatis logging is switched for the whole process, not only for this configuration.
            LogFactory.useCustomLogging(AgpLogging.class);

            DefaultSqlSessionFactory factory=new DefaultSqlSessionFactory(configuration);
            MybatisConfig.initializeFactory(factory);
            if(classLoader!=null ){
                Thread.currentThread().setContextClassLoader(classLoader);
            }
            XMLMapperBuilderEx builder = new XMLMapperBuilderEx(xmlStream, configuration, file,  configuration.getSqlFragments());
            builder.parse();

            String nameSpace = builder.getNameSpace();

            Class<?> nsclazz = Class.forName(nameSpace,true,
                    classLoader!=null ? classLoader : Thread.currentThread().getContextClassLoader());

            GenericBeanDefinition definition = new GenericBeanDefinition();
            definition.setLazyInit(false);
            definition.getConstructorArgumentValues().addGenericArgumentValue(nsclazz);
            definition.setBeanClass(mapperFactoryBeanClass);
            // With addToConfig false, the factory bean does not add the mapper interface to the
            // configuration itself.
            definition.getPropertyValues().add("addToConfig", false);
            definition.getPropertyValues().add("sqlSessionFactory", factory);
            if(SpringUtil.containsBean(beanId))
                SpringUtil.unregisterBean(beanId);
            SpringUtil.registerBean(beanId,definition);
            // Fetching the bean by its id makes Spring create it eagerly.
            SpringUtil.getBean(beanId);
        } catch (ClassNotFoundException e) {
            throw new AppException(e);
        }
    }
}
