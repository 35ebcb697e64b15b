/*
 * Spring Security provider that authenticates MyAuthenticationToken requests through the platform
 * IAuthenticationProvider service. It looks that service up lazily and caches it in a field. It
 * chooses a token check or a credential check from the request argument. It then wraps the
 * returned IUser in MyUserDetails and returns a new authenticated token. WebSecurityConfig
 * registers it with the authentication manager.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.module.security.authentication.IAuthenticationProvider;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import javax.annotation.Resource;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.StringUtils;

public class MyAuthenticationProvider implements AuthenticationProvider {
    /**
     * Found on the first authenticate call through ContextManager and reused after that; while no
     * service is found it stays null and the lookup is retried on the next call.
     */
    private IAuthenticationProvider authenticationProvider;
    @Resource(name = "passwordEncoder")
    private PasswordEncoder passwordEncoder;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        MyAuthenticationToken token = (MyAuthenticationToken) authentication;
        IUser user = null;
        try {
            if (authenticationProvider == null) {
                authenticationProvider = ContextManager.findService(IAuthenticationProvider.class);
            }
            if (authenticationProvider == null) {
                // A null result tells Spring's provider manager that this provider cannot decide,
                // so it moves on to any other provider.
                return  null;
            }
            // An empty token means a username and secret login; otherwise the token is checked for
            // the given app id.
            if (StringUtils.isEmpty(token.getArgument().getToken())) {
                user = authenticationProvider.authenticateAndCheck(token.getArgument());
            } else {
                user = authenticationProvider.checkAuthenticate(token.getArgument().getToken(), token.getArgument().getAuthAppId());
            }
        } catch (Exception e) {
            // Any failure during lookup or checking is rethrown wrapped in AppException.
            throw new AppException(e);
        }
        if (user == null) {
            throw new AppException("用户不存在");
        }
        // 创建鉴权实例
        UserDetails userDetails = new MyUserDetails(user);
        // The three-argument constructor marks the token authenticated, with the user details as
        // principal.
        return new MyAuthenticationToken(userDetails, userDetails.getPassword(), userDetails.getAuthorities());

    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Matches the exact class only, so subclasses of MyAuthenticationToken are not handled
        // here.
        return MyAuthenticationToken.class.equals(authentication);
    }
}
