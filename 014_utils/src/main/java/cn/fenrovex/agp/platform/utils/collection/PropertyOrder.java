/*
 * Runtime annotation on methods or fields giving a sort order; createPropertyMap reads it from
 * methods only, lower values first.
 */
package cn.fenrovex.agp.platform.utils.collection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义属性顺序
 */

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyOrder {
    int value();
}
