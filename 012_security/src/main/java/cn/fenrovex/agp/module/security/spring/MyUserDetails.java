/*
 * Adapts a platform user to Spring Security's UserDetails. The name comes from the user's name,
 * the password from its authentication tokens, and there is one authority per role id key. The
 * account, lock, credential and enabled checks always pass.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.platform.core.app.IUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 鉴权用户：Spring Security 的主体，包装平台用户。凭证是用户的认证令牌，权限是用户的角色编号
 */
public class MyUserDetails implements UserDetails {
    private static final long serialVersionUID = 1L;

    private final IUser user;

    public MyUserDetails(IUser user) {
        this.user = user;
    }

    public IUser getUser() {
        return user;
    }

    public String getUserId() {
        return user.getId();
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> list = new ArrayList<>();
        // A null role map gives an empty list, and the map's values are ignored.
        if (user.getRoles() != null) {
            for (String roleId : user.getRoles().keySet()) {
                list.add(new SimpleGrantedAuthority(roleId));
            }
        }
        return list;
    }

    @Override
    public String getPassword() {
        // The authentication token text is returned where Spring expects a password.
        return user.getAuthenTokens();
    }

    @Override
    public String getUsername() {
        return user.getName();
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
