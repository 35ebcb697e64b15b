/*
 * Carries a login through Spring Security in two forms: the unauthenticated one holds the
 * SysUserAuthenArgument, and the authenticated one holds user details and authorities.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class MyAuthenticationToken extends UsernamePasswordAuthenticationToken {
    private static final long serialVersionUID = 1L;

    SysUserAuthenArgument argument;

    /**
     * Username and secret become principal and credentials; this form is unauthenticated.
     */
    public MyAuthenticationToken(SysUserAuthenArgument argument) {
        super(argument.getUserName(), argument.getUserSecret());
        this.argument = argument;
    }

    /**
     * Used after authentication; argument stays null in this form.
     */
    public MyAuthenticationToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
    }

    public SysUserAuthenArgument getArgument() {
        return argument;
    }
}
