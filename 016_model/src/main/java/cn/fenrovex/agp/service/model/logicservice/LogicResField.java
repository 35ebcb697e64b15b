/*
 * Annotation with no retention set, so reflection cannot see it at runtime.
 */
package cn.fenrovex.agp.service.model.logicservice;

public @interface LogicResField {
    String value() default "";
}
