/*
 * Reads and sets the login state held in Spring's SecurityContextHolder and mirrors the user into
 * AppContext. The static readers decide logged-in status from the authentication name and unwrap
 * MyUserDetails principals. login runs a token or credentials through the authentication manager,
 * which reaches MyAuthenticationProvider, and then stores the result. The IUser overload installs
 * a user directly, without checking credentials, and logout clears both holders.
 */
package cn.fenrovex.agp.module.security.spring;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SecurityUtils {
	@Resource(name = "authenticationManager")
	private AuthenticationManager authenticationManager;

	/**
	 * <p>
	 * Title: isLogin
	 * </p>
	 * <p>
	 * Description: 当前用户是否登录
	 * </p>
	 *
	 * @return: boolean
	 */
	public static boolean isLogin() {
		// No authentication, or Spring's anonymous principal name, counts as logged out; any other
		// name counts as logged in.
		if (SecurityContextHolder.getContext().getAuthentication() == null) return false;
		String username = SecurityContextHolder.getContext().getAuthentication().getName();
		if ("anonymousUser".equals(username)) {
			return false;
		} else {
			return true;
		}
	}

	public static String getClientIp() {
		return WebHelper.getClientIp();
	}

	public static String getClientIp(HttpServletRequest request) {
		return WebHelper.getClientIp(request);
	}

	public static IUser getCurrentUser() {
		if (SecurityContextHolder.getContext().getAuthentication() == null) return null;
		Object principle = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		if (isLogin()) {
			// Any non-anonymous principal must be a MyUserDetails here, or the cast throws
			// ClassCastException.
			MyUserDetails userDetails = (MyUserDetails) principle;
			return userDetails.getUser();
		} else {
			return null;
		}
	}

	public static String getLoginUserId() {
		if (SecurityContextHolder.getContext().getAuthentication() == null) return null;
		Object principle = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		if (isLogin()) {
			MyUserDetails userDetails = (MyUserDetails) principle;
			return userDetails.getUserId();
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * Title: login
	 * </p>
	 * <p>
	 * Description: 登录验证
	 * </p>
	 *
	 *
	 * @param authenTokens
	 * @param appId
	 * @return: IUser
	 */
	public IUser login(String authenTokens, String appId) {
		// Only the token and app id are set, so MyAuthenticationProvider takes its token branch.
		SysUserAuthenArgument arg = new SysUserAuthenArgument();
		arg.setToken(authenTokens);
		arg.setAuthAppId(appId);

		return this.login(arg);
	}

	/**
	 * <p>
	 * Title: login
	 * </p>
	 * <p>
	 * Description: 登录验证
	 * </p>
	 *
	 * @param argument
	 * @return: IUser
	 */
	public IUser login(SysUserAuthenArgument argument) {
		// 设置你的用户名和密码
		Authentication token = new MyAuthenticationToken(argument);
		try {
			// A failure is rethrown wrapped in AppException before the context is touched, so the
			// earlier login state stays in place.
			token = authenticationManager.authenticate(token);
		} catch (Exception e) {
			throw  new AppException(e);
		}
		// The Spring context is set first; the principal is then read back from it to fill
		// AppContext, so both holders show the same user.
		SecurityContextHolder.getContext().setAuthentication(token);
		Object principle = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		if (principle != null) {
			IUser user = ((MyUserDetails)principle).getUser();
			AppContext.setCurrentUser(user);
			return user;
		}
		else {
			// A null principal clears all login state instead of leaving a partial one.
			this.logout();
			return null;
		}


	}

	public void logout() {
		// Clears both Spring's context and AppContext so the two stay in step.
		SecurityContextHolder.getContext().setAuthentication(null);
		AppContext.setCurrentUser(null);
	}

	/**
	 * Switches to the given user without checking credentials. The Spring token is replaced only
	 * when the current user is absent or differs by equals, while AppContext is set every time. A
	 * null user logs out.
	 */
	public void login(IUser user) {
		 if (user != null) {
			 //若当前登录用户不一致，则自动切换
			 IUser old= getCurrentUser();
			 if (old == null || (old != null && !old.equals(user))) {
				 MyUserDetails userDetails = new  MyUserDetails(user);
				 MyAuthenticationToken token = new MyAuthenticationToken(userDetails, userDetails.getPassword(), userDetails.getAuthorities());
				 if (token != null) {
					 SecurityContextHolder.getContext().setAuthentication(token);
				 }
			 }
			 AppContext.setCurrentUser(user);
		 }else {
			 logout();
		 }
	}

}
