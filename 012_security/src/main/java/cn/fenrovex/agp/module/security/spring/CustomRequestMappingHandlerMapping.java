/*
 * Narrows Spring MVC handler detection to beans annotated with Controller, directly or through a
 * meta-annotation such as RestController, so a class carrying only RequestMapping is not
 * registered.
 */
package cn.fenrovex.agp.module.security.spring;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class CustomRequestMappingHandlerMapping extends RequestMappingHandlerMapping {
    protected boolean isHandler(Class<?> beanType) {
        return AnnotatedElementUtils.hasAnnotation(beanType, Controller.class);
    }
}
