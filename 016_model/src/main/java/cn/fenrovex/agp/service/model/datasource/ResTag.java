package cn.fenrovex.agp.service.model.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 资源标签类，标注在类前，必须指定resid属性。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ResTag
{
	/** 
	 * 资源标识
	 * @return the resid
	 */
	public String resid();

	/** 
	 * 资源版本
	 * @return the version
	 */
	public String version() default "";
}
