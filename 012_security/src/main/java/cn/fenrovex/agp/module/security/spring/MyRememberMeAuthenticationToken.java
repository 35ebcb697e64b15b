/*
 * Remember-me token that forwards key, principal and authorities to Spring's
 * RememberMeAuthenticationToken, which marks itself authenticated and rejects a null or empty key.
 */
package cn.fenrovex.agp.module.security.spring;

import java.util.Collection;

import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class MyRememberMeAuthenticationToken extends RememberMeAuthenticationToken {

    public MyRememberMeAuthenticationToken(String key, Object principal, Collection<? extends GrantedAuthority> authorities) {
        super(key, principal, authorities);
    }
}
