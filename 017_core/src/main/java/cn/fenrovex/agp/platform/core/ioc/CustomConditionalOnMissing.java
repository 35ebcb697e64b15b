package cn.fenrovex.agp.platform.core.ioc;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.MethodMetadata;
import org.springframework.util.ClassUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registers the annotated component (or @Bean method) only when no bean of its type is defined
 * yet. For a class the types are its interfaces (or the class itself when it has none); for a
 * method, its return type.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(CustomConditionalOnMissing.OnMissingCondition.class)
public @interface CustomConditionalOnMissing {

    class OnMissingCondition implements Condition {

        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            ConfigurableListableBeanFactory factory = context.getBeanFactory();
            if (factory == null)
                return true;
            ClassLoader loader = context.getClassLoader();
            Set<Class<?>> types = new LinkedHashSet<>();
            try {
                if (metadata instanceof MethodMetadata) {
                    types.add(ClassUtils.forName(((MethodMetadata) metadata).getReturnTypeName(), loader));
                } else if (metadata instanceof ClassMetadata) {
                    Class<?> cls = ClassUtils.forName(((ClassMetadata) metadata).getClassName(), loader);
                    for (Class<?> i : cls.getInterfaces())
                        types.add(i);
                    if (types.isEmpty())
                        types.add(cls);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                return true;
            }
            for (Class<?> type : types) {
                if (factory.getBeanNamesForType(type, true, false).length > 0)
                    return false;
            }
            return true;
        }
    }
}
