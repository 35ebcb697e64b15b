/*
 * Runtime annotation on a type giving an enum group id, group name and catalog order; the strings
 * default empty, the order to 0.
 */
package cn.fenrovex.agp.service.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注枚举组ID和名称
 **/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumInfo {

	String statusgrpid() default "";

	String stgrpname() default "";

	int catlogorder() default 0;
}
