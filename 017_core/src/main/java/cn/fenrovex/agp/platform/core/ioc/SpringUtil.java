package cn.fenrovex.agp.platform.core.ioc;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Bean lookup and run-time bean registration over the Spring context (see ContextManager).
 */
public class SpringUtil {

    public static Object getBean(String name) {
        ApplicationContext context = ContextManager.getContext();
        if (context == null || !context.containsBean(name))
            return null;
        return context.getBean(name);
    }

    public static <T> T getBean(Class<T> cls) {
        return ContextManager.find(cls);
    }

    public static <T> T getBean(String name, Class<T> cls) {
        return ContextManager.find(name, cls);
    }

    /**
     * A (prototype) bean of the given name created with explicit constructor arguments.
     */
    public static <T> T getBean(String name, Class<T> cls, Object... args) {
        ApplicationContext context = ContextManager.getContext();
        if (context == null || !context.containsBean(name))
            return null;
        return cls.cast(context.getBean(name, args));
    }

    public static boolean containsBean(String name) {
        ApplicationContext context = ContextManager.getContext();
        return context != null && context.containsBean(name);
    }

    private static BeanDefinitionRegistry getRegistry() {
        ApplicationContext context = ContextManager.getContext();
        if (context instanceof ConfigurableApplicationContext) {
            Object factory = ((ConfigurableApplicationContext) context).getBeanFactory();
            if (factory instanceof BeanDefinitionRegistry)
                return (BeanDefinitionRegistry) factory;
        }
        throw new IllegalStateException("Spring context is not available for bean registration");
    }

    public static void registerBean(String name, GenericBeanDefinition definition) {
        getRegistry().registerBeanDefinition(name, definition);
    }

    public static void unregisterBean(String name) {
        BeanDefinitionRegistry registry = getRegistry();
        if (registry.containsBeanDefinition(name))
            registry.removeBeanDefinition(name);
    }
}
