/*
 * Runtime annotation on a type naming its key column and fields to verify; both default to empty
 * strings.
 */
package cn.fenrovex.agp.service.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注实体类主键，校验字段
 **/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnOwner {

	String id() default "";

	String verifyfields() default "";
}
