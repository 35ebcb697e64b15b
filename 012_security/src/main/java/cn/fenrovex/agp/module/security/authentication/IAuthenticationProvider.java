/*
 * Contract for local authentication providers, which also act as OAuth providers: check a user's
 * name and password, change passwords with or without the old one, and report the secret mode used
 * for stored passwords.
 */
package cn.fenrovex.agp.module.security.authentication;

import cn.fenrovex.agp.module.security.oauth.IOauthProvider;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

public interface IAuthenticationProvider extends IOauthProvider{
	/**
	 * 本地用户登录认证<br/>
	 * 通过用户名密码的方式认证用户名密码是否正确
	 */
	IUser authenticateAndCheck(SysUserAuthenArgument argument);

	/**
	 * 更改用户的密码
	 */
	IUser changePassword(SysUserAuthenArgument argument, boolean needOldPassword);

	/**
	 * 更改用户的密码
	 */
	IUser changePassword(SysUserAuthenArgument argument);

	/**
	 * 获取当前加密用户密码的密令模式
	 */
	String getCurrentSecretMode();
}
