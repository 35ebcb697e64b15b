package cn.fenrovex.agp.platform.core.ioc;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static bean lookup over the Spring application context. It is a bean factory post-processor
 * only so that Spring hands it the context before any ordinary bean is created.
 * Lookups give null when the bean is missing or Spring is not running.
 */
@Component
public class ContextManager implements ApplicationContextAware, BeanFactoryPostProcessor {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    /**
     * The application context; null outside Spring.
     */
    public static ApplicationContext getContext() {
        return context;
    }

    public static <T> T find(Class<T> cls) {
        if (context == null || cls == null)
            return null;
        try {
            return context.getBean(cls);
        } catch (NoSuchBeanDefinitionException e) {
            if (e.getNumberOfBeansFound() > 1) {
                List<T> list = findList(cls);
                return list.isEmpty() ? null : list.get(0);
            }
            return null;
        }
    }

    /**
     * The bean of the given name, or null when there is none or it is not of the type.
     */
    public static <T> T find(String name, Class<T> cls) {
        if (context == null || name == null || !context.containsBean(name))
            return null;
        Object bean = context.getBean(name);
        return cls != null && cls.isInstance(bean) ? cls.cast(bean) : null;
    }

    public static <T> T findService(Class<T> cls) {
        return find(cls);
    }

    public static <T> T findOne(Class<T> cls) {
        return find(cls);
    }

    /**
     * All beans of the type, in @Order / Ordered order.
     */
    public static <T> List<T> findList(Class<T> cls) {
        if (context == null || cls == null)
            return Collections.emptyList();
        List<T> list = new ArrayList<>(context.getBeansOfType(cls).values());
        AnnotationAwareOrderComparator.sort(list);
        return list;
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> cls) {
        if (context == null)
            return Collections.emptyMap();
        return context.getBeansOfType(cls);
    }
}
