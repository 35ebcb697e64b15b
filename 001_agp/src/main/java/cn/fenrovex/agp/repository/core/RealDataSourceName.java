/*
 * Marks methods with a data source value, prefix and resource id, kept at runtime so reflection
 * can read them; each attribute defaults to an empty string.
 */
package cn.fenrovex.agp.repository.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(value = { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME) //运行时注解
@Documented
@Component
public @interface RealDataSourceName {
	String value() default "";
	String prefix() default "";
	String resId() default "";
}
