/*
 * Lets a request reach its controller only when the platform can refresh an authenticated user for
 * the current app, or when the handler method or its class carries @IgnoreAuthen. Otherwise it
 * answers 401 and stops the chain.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.service.core.SecurityService;
import cn.fenrovex.agp.service.model.IgnoreAuthen;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 身份认证拦截：每个请求先由认证令牌（请求头 token 或 Authorization: Bearer，或应用的认证 COOKIE）取得当前用户，
 * 未登入的调用只能访问标有 @IgnoreAuthen 的接口，其余返回 401
 */
public class AuthenInterceptor implements HandlerInterceptor {
    protected Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Non-controller handlers, and forward, include or error dispatches, pass without any
        // check.
        if (!(handler instanceof HandlerMethod) || request.getDispatcherType() != DispatcherType.REQUEST) {
            return true;
        }
        IUser user = null;
        try {
            // A failure while refreshing the user is logged at debug level and treated as not
            // logged in.
            user = SecurityService.instance().refreshAuthorizeUser(null, AppContext.getCurrentAppId());
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        if (user != null && user.isAuthenticated()) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // The annotation is also looked up on the bean class, so marking a class opens all its
        // methods.
        if (method.hasMethodAnnotation(IgnoreAuthen.class)
                || AnnotatedElementUtils.hasAnnotation(method.getBeanType(), IgnoreAuthen.class)) {
            return true;
        }
        response.sendError(HttpStatus.UNAUTHORIZED.value(), "请先登入");
        return false;
    }
}
