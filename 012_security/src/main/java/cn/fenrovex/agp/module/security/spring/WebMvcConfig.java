/*
 * Adds AuthenInterceptor to every MVC request path. It also makes Spring Boot use
 * CustomRequestMappingHandlerMapping as the request-mapping handler mapping.
 */
package cn.fenrovex.agp.module.security.spring;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 注册身份认证拦截（AuthenInterceptor）与只把 @Controller 类当作处理器的映射（CustomRequestMappingHandlerMapping）
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor is created here with new, not taken from the Spring context.
        registry.addInterceptor(new AuthenInterceptor());
    }

    @Bean
    public WebMvcRegistrations customRequestMappingRegistrations() {
        return new WebMvcRegistrations() {
            @Override
            public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
                return new CustomRequestMappingHandlerMapping();
            }
        };
    }
}
