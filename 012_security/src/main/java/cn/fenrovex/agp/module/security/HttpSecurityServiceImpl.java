/*
 * Resolves, caches and checks the logged-in user for each request, issues and checks login
 * verification codes, and rewrites an app's role and permission tables. refreshAuthorizeUser finds
 * the user in several ways: a session-cached entry under the request token, a token login,
 * credentials held in AppContext, or password-free login with a work number from an SSO provider.
 * Each successful login goes through writeCachedUser, which sets the per-app cookie and the
 * session entry and registers the token in a per-user login-count cache. checkLoginUserCount reads
 * that cache and puts evicted tokens into the static invalidTokens set, which refreshAuthorizeUser
 * checks first. fetchVerifyCode stores codes in session keys that beforeAuthorize and
 * verifyAuthenticate later read. updateRolePower runs updateRoles, updatePowerTrees,
 * updateRoleLimits and clearLimits in that order inside one transaction.
 */
package cn.fenrovex.agp.module.security;

import cn.fenrovex.agp.module.mq.ClientMessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.security.authentication.IAuthenticationProvider;
import cn.fenrovex.agp.module.security.oauth.TreePartOauthProvider;
import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.module.security.repository.SysPowerRepository;
import cn.fenrovex.agp.module.security.spring.SecurityUtils;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.IWebsockerServer;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.ImageUtil;
import cn.fenrovex.agp.platform.utils.Ref;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.EmailService;
import cn.fenrovex.agp.service.core.SecurityService;
import cn.fenrovex.agp.service.core.SmsService;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.core.util.CacheHelper;
import cn.fenrovex.agp.service.model.AgpResponse;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.email.EmailArgument;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;
import cn.fenrovex.agp.service.model.sys.CommonOperationResult;
import cn.fenrovex.agp.service.model.sys.NoPwdLoginArgument;
import cn.fenrovex.agp.service.model.sys.RolePowerData;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysPowerTree;
import cn.fenrovex.agp.service.model.sys.SysRole;
import cn.fenrovex.agp.service.model.sys.SysRoleObjLimit;
import cn.fenrovex.agp.service.model.sys.SysRoleResLimit;
import cn.fenrovex.agp.service.model.sys.SysUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;
import cn.fenrovex.agp.service.model.sys.VerifyArgument;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "securityServiceImpl". The static fields updateRecord and
 * invalidTokens are shared by every instance and every request thread, so their contents outlive
 * any single request.
 */
@Service("securityServiceImpl")
public class HttpSecurityServiceImpl implements SecurityService {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Maps a throttle key to the earliest time its work may run again. refreshAuthorizeUser stores
	 * "timeoutKey/appId" at now plus 180 s and "token/appId" at now plus 10 s, so the repository
	 * writes behind those keys run at most once per window.
	 */
	private static final ConcurrentHashMap<String, Date> updateRecord = new ConcurrentHashMap<String, Date>();

	/**
	 * Filled lazily by getSecurityUtils from the container rather than at construction; other
	 * methods should go through that getter.
	 */
	SecurityUtils securityUtils;

	/**
	 * Synchronized so that concurrent first callers perform the container lookup and assignment
	 * one at a time.
	 */
	synchronized SecurityUtils getSecurityUtils() {
		if (securityUtils == null) {
			securityUtils = ContextManager.find(SecurityUtils.class);
		}
		return securityUtils;
	}

	/**
	 * 刷新当前用户，如未登入，标识为失败
	 */
	public IUser refreshAuthorizeUser(String authenTokens, String appId) {
		// Caching is on, so a user already stored in the session under token/appId is reused
		// before any token login is tried.
		return refreshAuthorizeUser(authenTokens, appId, true);
	}

	/**
	 * Re-issues the current JSESSIONID cookie as HttpOnly with the given max age in seconds, so
	 * the servlet session cookie lasts as long as the per-app login cookie. writeCachedUser calls
	 * it only when the user's session time is non-zero.
	 */
	private void keepGlobalSessionId(int time) {
		String id = WebHelper.getCookie("JSESSIONID", null);
		Cookie cookie = new Cookie("JSESSIONID", id);
		cookie.setHttpOnly(true);
		cookie.setMaxAge(time);
		WebHelper.addCookie(cookie);
	}

	/**
	 * 刷新当前用户，如未登入，标识为失败
	 */
	public IUser refreshAuthorizeUser(String authenTokens, String appId, Boolean isCacheable) {
		// A blank app id returns null before any token, cookie or session is read.
		if (StringUtils.isBlank(appId)) {
			return null;
		}
		// A token passed in takes precedence; otherwise getAccessKey reads the request header,
		// then the per-app cookie.
		String accessKey = StringUtils.isEmpty(authenTokens) ? getAccessKey(appId) : authenTokens;
		// Tokens evicted by checkLoginUserCount land here. The request clears its session entry
		// through quitAuthenticate with needCookie false, so the cookie stays, and it gets no user
		// until resumeLogin removes the token from the set.
		if (invalidTokens.contains(accessKey)) {
			quitAuthenticate(accessKey, false);
			return null;
		}
		IUser user = null;
		if (isCacheable) {
			user = getCachedUser(accessKey, appId);
		}
		// On a cache miss with a token, the current user is cleared so SecurityUtils.login starts
		// clean. Any result, including null, is returned right away, which skips the SSO branches
		// and the final login(user). Only an exception falls through to those branches, with user
		// still null.
		if (user == null && !StringUtils.isEmpty(accessKey)) {
			try {
				AppContext.setCurrentUser(null);
				user = getSecurityUtils().login(accessKey, appId);
				if (user != null && user.isAuthenticated()) {
					writeCachedUser(user, appId);
				}
				return user;
			} catch (Exception ee) {
				log.debug(ee.getMessage());
			}

		} else {
			if (user != null) {
				if (user != null && user.isAuthenticated()) {
					// heartKey has the same token/appId shape as the session key used by
					// writeCachedUser and getCachedUser. Rewriting the cache on each hit keeps the
					// cookie and session expiry moving forward.
					String heartKey = user.getAuthenTokens() + "/" + (appId == null ? "" : appId);
					String timeoutKey = "timeoutKey/" + (appId == null ? "" : appId);
					writeCachedUser(user, appId);

					IUserRepository userRepository = ContextManager.findService(IUserRepository.class);

					// The key holds only the app id, so the 180-second window is shared by all
					// users of that app. A request at time t stores t+180 s, and any request
					// before then skips updateLogCommand, whichever user sends it.
					if (updateRecord.get(timeoutKey) == null || updateRecord.get(timeoutKey).before(GeneralUtil.Now())) {
						updateRecord.put(timeoutKey, DateUtil.addSeconds(new Date(), 180));
						// 更新用户上次活动时间
						if (userRepository != null) {
							userRepository.updateLogCommand(appId, accessKey, user.getSessionKeepMaxTime());
						}
					}
					// This window is per token and app and lasts 10 s. Inside it, the online-state
					// update runs only when the user's session time is non-zero and the config is
					// in release mode. Exceptions are printed and do not stop the request.
					if (updateRecord.get(heartKey) == null || updateRecord.get(heartKey).before(GeneralUtil.Now())) {
						updateRecord.put(heartKey, DateUtil.addSeconds(new Date(), 10));
						// 更新用户session有效时间过期处理
						if (user.getSessionKeepMaxTime() != 0 && ConfigManager.isRelease()) { // 发布后，才走心跳包
							try {
								// 更新用户是否在线状态
								synchronized (HttpSecurityServiceImpl.this) {
									userRepository.updateStatesByLastHeart(appId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// The app auth config decides which of the SSO branches below may run; isCacheable is
		// passed through to its lookup.
		SysAppAuthCfg sysAppAuthCfg = SysAppAuthCfg.getSysAppAuthCfg(appId, isCacheable);
		// When both userName and userSecret are present in AppContext current data, a password
		// login runs and replaces any user found above, even a cached one.
		if (AppContext.getCurrentData("userName") != null && AppContext.getCurrentData("userSecret") != null) {
			SysUserAuthenArgument authenArgument = new SysUserAuthenArgument();
			authenArgument.setAuthAppId(appId);
			authenArgument.setUserName((String) AppContext.getCurrentData("userName"));
			authenArgument.setUserSecret((String) AppContext.getCurrentData("userSecret"));
			user = getSecurityUtils().login(authenArgument);
			if (user != null && user.isAuthenticated()) {
				writeCachedUser(user, appId);
			}
		}
		// 启用API调用时启用三方登陆
		else if (user == null && sysAppAuthCfg != null && sysAppAuthCfg.getAllowAuthByApi() == 1
				&& sysAppAuthCfg.getAllowAutoLogin() == 1
				&& StringUtils.isNotBlank(sysAppAuthCfg.getApiServerSite())) {
			// Runs only when no user was found, both the API-auth and auto-login flags equal 1,
			// and an API server site is set. The provider bean named "TreePartProvider" returns a
			// work number taken from the cookie, which is then logged in password-free.
			String workNo = ContextManager.find("TreePartProvider", TreePartOauthProvider.class).ssoLoginWithCookie(); // 从COOKIE获取工号
			log.info("三方登陆用户名(COOKIE):" + workNo);
			if (StringUtils.isNotBlank(workNo)) {
				SysUserAuthenArgument authenArgument = new SysUserAuthenArgument();
				authenArgument.setUserName(workNo);
				authenArgument.setAuthAppId(appId);
				authenArgument.setNoPwgLogin(true);
				user = getSecurityUtils().login(authenArgument);
				if (user != null && user.isAuthenticated()) {
					writeCachedUser(user, appId);
				}
			}
		}
		// 允许通过URL登陆时启用三方登陆
		else if (user == null && sysAppAuthCfg != null && sysAppAuthCfg.getAllowAutoLogin() == 1
				&& sysAppAuthCfg.getAllowLoginByUrl() == 2) {

			// Same password-free login, reached when auto-login is 1 and allow-login-by-url is 2.
			// Here the work number comes from the provider's token-based call instead of the
			// cookie.
			String workNo = ContextManager.find("TreePartProvider", TreePartOauthProvider.class).ssoLoginWithToken();
			log.info("三方登陆用户名(URL):" + workNo);
			if (StringUtils.isNotBlank(workNo)) {
				SysUserAuthenArgument authenArgument = new SysUserAuthenArgument();
				authenArgument.setUserName(workNo);
				authenArgument.setAuthAppId(appId);
				authenArgument.setNoPwgLogin(true);
				user = getSecurityUtils().login(authenArgument);
				if (user != null && user.isAuthenticated()) {
					writeCachedUser(user, appId);
				}
			}
		}
		// 未发布时，如果用户表不存在，提示该AppId未配置用户表
		if(user == null && !ConfigManager.isRelease()) {
			// Outside release mode, when no user was found and the "Default" database has no
			// SYS_USERS table, an empty SysUser is returned instead of null. Callers such as
			// checkLogin then see a non-null user, and the final login(user) is skipped.
			IDB db = IDBFactory.createDataBase("Default");			
			if(!db.hasTable("SYS_USERS")) {
				log.warn(appId+"未配置用户表");
				return new SysUser();
			}
		}
		
		// Also called when user is null; the method still returns whatever user the branches above
		// produced.
		getSecurityUtils().login(user);
		return user;
	}

	/**
	 * 调用登陆接口
	 */
	public IUser authorizeUser(SysUserAuthenArgument argument) {
		// beforeAuthorize fills the app id, sets the browser hash and checks the verification
		// code. A bad code throws AppException before any password change or login happens.
		beforeAuthorize(argument);
		// In SMS-code mode "2" with a new password supplied, the password is changed through the
		// default provider before logging in. A blank check password is first set to the new
		// password, and changePassword is called with false as its second argument.
		if ("2".equals(argument.getNeedValidCode()) && StringUtils.isNotBlank(argument.getNewPassword())) {
			if (StringUtils.isBlank(argument.getCheckPassword())) {
				argument.setCheckPassword(argument.getNewPassword());
			}
			IAuthenticationProvider provider = getAuthenticationProvider(null);
			provider.changePassword(argument, false);
		}
		// On success, the token is passed to checkLoginUserCount as the per-user cache key suffix.
		// Then writeCachedUser sets the cookie and session entry and registers the token, so the
		// count check sees this login only afterwards.
		IUser user = getSecurityUtils().login(argument);
		if (user != null && user.isAuthenticated()) {
			checkLoginUserCount(argument.getAuthAppId(), argument.getUserName(), user.getAuthenTokens());
			writeCachedUser(user, argument.getAuthAppId());
		}
		return user;
	}

	/**
	 * Removes the request's token from invalidTokens, so a session evicted by checkLoginUserCount
	 * can log in again with the same token. The count check runs again, which can evict another
	 * session of the same user.
	 */
	public IUser resumeLogin() {
		String accessKey = getAccessKey(AppContext.getCurrentAppId());
		invalidTokens.remove(accessKey);
		String appid = AppContext.getCurrentAppId();
		IUser user = getSecurityUtils().login(accessKey, AppContext.getCurrentAppId());
		if (user != null && user.isAuthenticated()) {
			checkLoginUserCount(appid, user.getName(), user.getAuthenTokens());
			writeCachedUser(user, appid);
		}
		return user;
	}

	private static final String _LOGINUSERCLIENTIPS = "_LOGINUSERCLIENTIPS";

	/**
	 * Cache region that holds one entry per logged-in session, for example
	 * "app1._LOGINUSERCLIENTIPS"; a blank app id is replaced by the current app id.
	 */
	private String getClientipsRegion(String appId) {
		appId = StringUtils.isEmpty(appId) ? AppContext.getCurrentAppId() : appId;
		return new StringBuilder().append(appId).append(".").append(_LOGINUSERCLIENTIPS).toString();
	}

	/**
	 * Entry key inside the region; work number "u01" with token "abc" gives "u01.abc".
	 */
	private String getClientipsCacheKey(String workNo, String clientIp) {
		return workNo + "." + clientIp;
	}

	/**
	 * Stores the token under workNo.token. It expires after getLOGINUSERINTERVAL seconds, so
	 * sessions that stop refreshing drop out of the count.
	 */
	public void registeIp(String appId, String workNo, String token) {
		SysAppAuthCfg appAuthCfgs = AppHelper.getSysAppAuthCfg(appId);
		WebHelper.setCache(this.getClientipsCacheKey(workNo, token), token, this.getClientipsRegion(appId),
				getLOGINUSERINTERVAL(appAuthCfgs));
	}

	/**
	 * Removes the same workNo.token entry that registeIp wrote; checkLoginUserCount and
	 * removeCachedUser use it.
	 */
	public void unRegisteIp(String appId, String workNo, String token) {
		WebHelper.removeCache(this.getClientipsCacheKey(workNo, token), this.getClientipsRegion(appId));
	}

	/**
	 * Static and shared by all requests. checkLoginUserCount adds to it, resumeLogin removes from
	 * it, and refreshAuthorizeUser reads it before anything else.
	 */
	private static final HashSet<String> invalidTokens = new HashSet<String>();

	/**
	 * If this token is already registered, nothing happens. Otherwise the keys for workNo are
	 * listed; when there are at least the configured maximum, the first listed key loses its
	 * region prefix, its token is read, a SYSTEMOFFLINE message is pushed to that token, the token
	 * is marked invalid and it is unregistered. For example, with a maximum of 2 and entries u01.a
	 * and u01.b, a new login with token c evicts whichever is listed first. At most one session is
	 * evicted per call.
	 */
	@SuppressWarnings("unchecked")
	public void checkLoginUserCount(String appId, String workNo, String clientIp) {
		SysAppAuthCfg appAuthCfgs = AppHelper.getSysAppAuthCfg(appId);
		String str = WebHelper.getCacheString(this.getClientipsCacheKey(workNo, clientIp), this.getClientipsRegion(appId));
		if (!StringUtils.isEmpty(str)) {
			return;
		}
		Collection<Object> cl = WebHelper.getCacheKeys(this.getClientipsRegion(appId), workNo);
		// 注册人数超出
		if (cl != null && cl.size() >= getLOGINUSERMAXCOUNT(appAuthCfgs)) {
			ArrayList<Object> keys = (ArrayList<Object>) cl;
			String key = keys.get(0).toString();
			String token = (String) (WebHelper.getCache(key.replace(this.getClientipsRegion(appId) + ".", ""), this.getClientipsRegion(appId)));
			Map<String, Object> info = new HashMap<String, Object>();
			ClientMessageEntryData data = new ClientMessageEntryData(MessageEntryData.From(info),
					AppContext.getCurrentAppId(), "socket_key_pushMsg");
			data.setTopic("SYSTEMOFFLINE");
			String json = data.toSimpleJson();
			IWebsockerServer.instance().sendTextByToken(token, json);
			invalidTokens.add(token);
			this.unRegisteIp(appId, workNo, token);
		}
	}

	/**
	 * Session time is configured in minutes and returned in seconds, for example 30 gives 1800. A
	 * missing config or a non-positive value gives 3600.
	 */
	private int getLOGINUSERINTERVAL(SysAppAuthCfg appAuthCfgs) {
		return appAuthCfgs != null && Convert.toInt(appAuthCfgs.getSessiontime()) * 60 > 0
				? appAuthCfgs.getSessiontime() * 60 : 3600;
	}

	/**
	 * Maximum concurrent logins per work number; a missing config or a value of 0 or less gives
	 * 999.
	 */
	private int getLOGINUSERMAXCOUNT(SysAppAuthCfg appAuthCfgs) {
		return appAuthCfgs != null && Convert.toInt(appAuthCfgs.getAllowperusernum()) > 0
				? appAuthCfgs.getAllowperusernum() : 999;
	}

	/**
	 * Sets the password-free flag, so beforeAuthorize skips the browser hash and all code checks.
	 * The rest of authorizeUser, including the login-count check and cache write, still runs.
	 */
	@Override
	public IUser noPwdLogin(NoPwdLoginArgument noPwdLoginArgument) {
		SysUserAuthenArgument arg = new SysUserAuthenArgument();
		arg.setUserName(noPwdLoginArgument.getUserName());
		arg.setAuthAppId(noPwdLoginArgument.getAppid());
		arg.setNoPwgLogin(true);
		return this.authorizeUser(arg);
	}

	/**
	 * A null app id gives null. Otherwise the token header wins over the per-app cookie named by
	 * getAppCookieKey with getAccessCookieKey.
	 */
	public String getAccessKey(String appId) {
		if (appId == null) {
			return null;
		}
		String cookie = WebHelper.getTokenByHeader();
		if (cookie == null) {
			cookie = WebHelper.getCookie(getAppCookieKey(appId, getAccessCookieKey()), null);
		}
		return cookie;
	}

	/**
	 * Fills the app id first, because the session keys for the codes are built from it.
	 */
	private void beforeAuthorize(SysUserAuthenArgument argument) {
		if (StringUtils.isEmpty(argument.getAuthAppId())) {
			argument.setAuthAppId(AppContext.getCurrentAppId());
		}

		// 非免密登陆
		if (argument.getAuthHashCode() == 0 && !argument.isNoPwgLogin()) {
			StringBuilder idp = new StringBuilder();
			argument.setAuthHashCode(getBrowseKey(WebHelper.getCurrentRequest(), idp));
			if (StringUtils.isEmpty(argument.getClientInfo()) && !StringUtils.isEmpty(idp.toString())) {
				argument.setClientInfo(idp.toString());
			}
			// 试用 或 免验证码登陆 则直接跳过验证码检测
			if (!Convert.toBoolean(ConfigManager.getProperty("test"))) {
				// 需要验证码或短信验证码或邮箱验证码
				if ("1".equals(argument.getNeedValidCode())) {
					// For mode "1", a Boolean session value is a slide-check result: false throws
					// and true passes, and the key is left in place. Any other value is compared
					// case-insensitively with the submitted code and is removed whether or not it
					// matched, so each stored code gets one attempt.
					String key = getVaildCodeKey(argument.getAuthAppId());
					Object value = WebHelper.getSessionAttr(key);
					if (value != null && value instanceof Boolean) {
						if (!(boolean) value) {
							throw new AppException("滑图验证失败！");
						}
					} else {
						String sessionCode = StringUtils.toString(value);
						boolean isEmptySessionCode = StringUtils.isEmpty(sessionCode);
						boolean succ = !isEmptySessionCode && StringUtils.equalsIgnoreCase(sessionCode, argument.getValidCode());
						WebHelper.removeSession(key);
						if (!succ) {
							throw new AppException("无效的验证码");
						}
					}
				} else if ("2".equals(argument.getNeedValidCode())) {
					// Reads the code and phone that fetchVerifyCode stored for validType 1. The
					// code is removed before a failure is thrown, so a wrong guess needs a fresh
					// code; the phone entry is left in the session.
					String sessionCode = StringUtils
							.toString(WebHelper.getSessionAttr("LOGINSMSVALIDCODE_" + argument.getAuthAppId()));
					boolean isEmptySessionCode = StringUtils.isEmpty(sessionCode);
					// the code holds only for the phone it was sent to, which names the account here
					boolean succ = !isEmptySessionCode
							&& StringUtils.equalsIgnoreCase(sessionCode, argument.getValidCode())
							&& StringUtils.equals(StringUtils.toString(WebHelper.getSessionAttr("LOGINSMSVALIDPHONE_" + argument.getAuthAppId())), argument.getUserName());
					WebHelper.removeSession("LOGINSMSVALIDCODE_" + argument.getAuthAppId());
					if (!succ) {
						throw new AppException("无效的短信验证码");
					}
				} else if ("4".equals(argument.getNeedValidCode())) {
					// Email mode "4" compares against the code stored for validType 2, with the
					// same one-attempt removal. This mode binds the code to no account.
					String sessionCode = StringUtils
							.toString(WebHelper.getSessionAttr("LOGINEMAILVALIDCODE_" + argument.getAuthAppId()));
					boolean isEmptySessionCode = StringUtils.isEmpty(sessionCode);
					boolean succ = !isEmptySessionCode
							&& StringUtils.equalsIgnoreCase(sessionCode, argument.getValidCode());
					WebHelper.removeSession("LOGINEMAILVALIDCODE_" + argument.getAuthAppId());
					if (!succ) {
						throw new AppException("无效的邮件验证码");
					}
				}
			}
		}
	}

	/**
	 * When both Via and X-Forwarded-For are present, the hashed string is "via//xff//addr//UA//ip"
	 * and ip is the first comma-separated X-Forwarded-For entry; for "A, B" that is "A". Otherwise
	 * ip is the remote address and the string is "addr//UA//addr". The chosen ip is appended to
	 * rip, and the String hashCode of the whole string is returned.
	 */
	static int getBrowseKey(HttpServletRequest request, StringBuilder rip) {
		StringBuilder sb = new StringBuilder();
		String via = request.getHeader("Via");
		String viafor = request.getHeader("X-Forwarded-For");
		String addr = request.getRemoteAddr() == null ? "" : request.getRemoteAddr();
		String ip = addr;
		if (!StringUtils.isEmpty(via) && !StringUtils.isEmpty(viafor)) {
			sb.append(via);
			sb.append("//");
			sb.append(viafor);
			sb.append("//");
			ip = viafor.split(",")[0];
		}
		sb.append(addr);
		sb.append("//");
		sb.append(request.getHeader("User-Agent"));
		sb.append("//");
		sb.append(ip);
		rip.append(ip);
		return sb.toString().hashCode();
	}

	/**
	 * Does nothing when the token is blank. The cookie is HttpOnly; without a non-zero session
	 * time it gets no max age and JSESSIONID is left alone. The session entry is stored under
	 * token/appId, the key that getCachedUser and refreshAuthorizeUser read. The token is
	 * registered under the user's WORKNO ext argument for the login count.
	 */
	protected void writeCachedUser(IUser user, String appId) {
		if (!StringUtils.isBlank(user.getAuthenTokens())) {
			int sessionTime = user.getSessionKeepMaxTime();
			String sessionKey = getAppCookieKey(appId, getAccessCookieKey());
			Cookie cookie = new Cookie(sessionKey, user.getAuthenTokens());
			cookie.setHttpOnly(true);
			user.setAuthenTokenKey(sessionKey);
			if (sessionTime != 0) {
				cookie.setMaxAge(sessionTime);
				keepGlobalSessionId(sessionTime);
			}
			WebHelper.addCookie(cookie);
			// 删除全局的用户COOKIE
			WebHelper.removeCookie(GlobalUserCookieKey);
			String key = user.getAuthenTokens() + "/" + (appId == null ? "" : appId);
			WebHelper.setSessionAttr(key, user, sessionTime);
			registeIp(appId, (String) user.getExtArgument().get("WORKNO"), user.getAuthenTokens()); //登陆时记录登陆人数
		}
	}

	/**
	 * 返回Appid对应Cookie Key
	 *
	 */
	public static String getAppCookieKey(String appId, String keyName) {
		// A blank app id falls back to the current app, then to "default". With SystemPrefixKey
		// set and different from the app id, the key is "prefix_keyName" and so is shared across
		// apps. Otherwise, with no request the key is "appId_keyName". With a request, the port
		// (omitted when 80) and the application path with slashes turned into dots are GBK
		// URL-encoded as a prefix. For example, port 8080 and path /web give
		// "P8080_.web_appId_keyName".
		if (StringUtils.isBlank(appId)) {
			appId = AppContext.getCurrentAppId();
		}
		if (StringUtils.isBlank(appId)) {
			appId = "default";
		}
		String valCode = ConfigManager.getProperty("SystemPrefixKey");
		if (StringUtils.isBlank(valCode) || appId.equals(valCode)) {

			HttpServletRequest request = WebHelper.getCurrentRequest();
			if (request == null) {
				return appId + "_" + keyName;
			}
			int port = request.getServerPort();
			String vPath = PathFileHelper.getApplicationPath(appId, true).replace('\\', '.').replace('/', '.');
			vPath = vPath.replace(":", "");
			String portPrefix = (port == 80 ? "" : ("P" + port + "_"));
			if (!StringUtils.isBlank(vPath)) {
				String str = portPrefix + vPath;
				try {
					str = URLEncoder.encode(portPrefix + vPath, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return str + "_" + appId + "_" + keyName;
			}
			String str = portPrefix;
			try {
				str = URLEncoder.encode(portPrefix, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return str + appId + "_" + keyName;
		} else {
			return valCode + "_" + keyName;
		}
	}

	/**
	 * 全局用户Cookie Key
	 */
	public static String GlobalUserCookieKey = "_ESB_USER_HAS_";
	/**
	 * Name suffix for the per-app token cookie; getAccessCookieKey returns it and can be
	 * overridden in a subclass.
	 */
	public static final String ESB_AUTHEN_ACCKEY = "_ESB_AUTHEN_ACCKEY_";

	protected String getAccessCookieKey() {
		return ESB_AUTHEN_ACCKEY;
	}

	/**
	 * Returns null for a null token or an empty app id. The session value may be an IUser or a
	 * JSON string parsed into one; any other value gives null.
	 */
	protected IUser getCachedUser(String accessKey, String appId) {
		if (accessKey == null || StringUtils.isEmpty(appId)) {
			return null;
		}
		Object obj = WebHelper.getSessionAttr(
				accessKey + "/" + (StringUtils.isNotBlank(appId) ? appId : ""));
		if (obj instanceof IUser) {
			return (IUser) obj;
		}
		if (obj instanceof String) {
			return SerializeFactory.parseJson(obj.toString(), IUser.class);
		}
		return null;
	}

	/**
	 * The session entry is always removed, and the cookie only when needCookie is true. The
	 * login-count entry removed belongs to AppContext's current user, taken from its WORKNO and
	 * its own token.
	 */
	protected void removeCachedUser(String accessKey, String appId, Boolean needCookie) {
		String sessionKey = accessKey + "/" + (StringUtils.isNotBlank(appId) ? appId : "");
		WebHelper.removeSession(sessionKey);
		String cookieKey = getAppCookieKey(appId, getAccessCookieKey());
		if (needCookie) {
			WebHelper.removeCookie(cookieKey);
		}
		log.info("删除用户session成功: cookie:" + cookieKey + " session:" + sessionKey);
		IUser sysUser = AppContext.getCurrentUser();
		if (sysUser != null) {
			this.unRegisteIp(appId, (String) sysUser.getExtArgument().get("WORKNO"), sysUser.getAuthenTokens());
		}
	}

	/**
	 * Convenience overload that always drops the cookie as well.
	 */
	protected void removeCachedUser(String accessKey, String appId) {
		removeCachedUser(accessKey, appId, true);
	}

	/**
	 * 更改密码
	 *
	 */
	public IUser changeUserPassword(SysUserAuthenArgument argument) {
		// Always goes to the "defaultAuthenticationProvider" bean, whatever the authen mode.
		argument.getAuthenMode();
		IAuthenticationProvider provider = this.getAuthenticationProvider(null);
		return provider.changePassword(argument);
	}

	/**
	 * Full logout that also removes the token cookie.
	 */
	public Boolean quitAuthenticate(String argument) {
		return this.quitAuthenticate(argument, true);
	}

	/**
	 * 退出登陆
	 *
	 */
	public Boolean quitAuthenticate(String argument, boolean needCookie) {
		// Local session and cookie state are cleared before the provider is asked. A provider
		// refusal therefore still leaves the user uncached, and SecurityUtils.logout runs only
		// when the provider returns true.
		if (argument == null || StringUtils.isEmpty(argument)) {
			return false;
		}
		IAuthenticationProvider provider = getAuthenticationProvider(null);
		this.removeCachedUser(argument, AppContext.getCurrentAppId(), needCookie);
		SecurityUtils securityUtils = getSecurityUtils();
		if (provider.quitAuthenticate(argument)) {
			securityUtils.logout();
			return true;
		}
		return false;
	}

	/**
	 * No current user counts as already logged out and returns true.
	 */
	public Boolean quitAuthenticate() {
		if (AppContext.getCurrentUser() == null) {
			return true;
		}
		return quitAuthenticate(AppContext.getCurrentUser().getAuthenTokens());
	}

	/**
	 * The authMode argument is overwritten, so every caller gets the
	 * "defaultAuthenticationProvider" bean.
	 */
	private IAuthenticationProvider getAuthenticationProvider(String authMode) {
		authMode = "defaultAuthenticationProvider";
		return ContextManager.find(authMode, IAuthenticationProvider.class);
	}

	/**
	 * 检查当前App用户是否已登入
	 */
	public boolean checkLogin() {
		// Goes through the full refresh path with caching on, so it can also log in through SSO.
		// Outside release mode with no SYS_USERS table it returns true because of the empty
		// SysUser.
		IUser user = this.refreshAuthorizeUser(null, AppContext.getCurrentAppId());
		return user != null;
	}

	/**
	 * 获取当前用户
	 */
	public IUser getCurrentUser() {
		return AppContext.getCurrentUser();
	}

	/**
	 * Checked exceptions from code creation or sending are rethrown wrapped in AppException.
	 */
	public Object fetchVerifyCode(Map<String, Object> request) {
		ValidateCoderCreater creater = new ValidateCoderCreater();
		try {
			return creater.fetchVerifyCode(request);
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * Creates a code, stores it in the session under the key for the chosen channel, then sends it
	 * by SMS or email or draws it as an image.
	 */
	private static class ValidateCoderCreater {
		// a code the client asks to be shorter or longer gets the nearest of these lengths
		private static final int MinCodeLength = 4;
		private static final int MaxCodeLength = 8;

		/**
		 * Request parameters are aid, email, phone, validType, codeType and codeLength. A
		 * non-numeric validType or codeType becomes 0; the defaults are image delivery, codeType 0
		 * and 6 characters.
		 */
		public Object fetchVerifyCode(Map<String, Object> request) throws Exception {
			String appId = WebHelper.getParameter(request, "aid");//接口应传AppId
			appId = AppContext.getCurrentAppId(appId);
			String email = WebHelper.getParameter(request, "email");
			String phone = WebHelper.getParameter(request, "phone");
			int validType = 0; // 0:validagraph 1:sms 2:email
			int codeType = 0; // 0:字母组合 1:动态验证码 2:数字验证码
			int codeLength = 6; // 长度
			String validTypeT = WebHelper.getParameter(request, "validType", true);
			String codeTypeT = WebHelper.getParameter(request, "codeType", true);
			String codeLengthT = WebHelper.getParameter(request, "codeLength", true);

			if(validTypeT != null) {
				validType = StringUtils.isNum(validTypeT) ? Integer.valueOf(validTypeT) : 0;
			}

			if(codeTypeT != null) {
				codeType = StringUtils.isNum(codeTypeT) ? Integer.valueOf(codeTypeT) : 0;
			}
			if(codeLengthT != null) {
				// For example, "12" becomes 8 and "2" becomes 4.
				codeLength = StringUtils.isNum(codeLengthT) ? Math.min(Math.max(Integer.valueOf(codeLengthT), MinCodeLength), MaxCodeLength) : 0;
			}
			String code = createValidateCode(codeType, codeLength);
			// validType 1 also stores the phone, which beforeAuthorize mode "2" compares with the
			// user name. validType 1 and 2 return an AgpResponse with the send result. Any other
			// value stores the code under getVaildCodeKey and returns PNG bytes.
			if (validType == 1) {
				String key = "LOGINSMSVALIDCODE_" + appId;
				WebHelper.setSessionAttr(key, code);
				WebHelper.setSessionAttr("LOGINSMSVALIDPHONE_" + appId, phone);
				return handleSms(code, phone, appId);
			} else if (validType == 2) {
				String key = "LOGINEMAILVALIDCODE_" + appId;
				WebHelper.setSessionAttr(key, code);
				return handleEmail(code, email, appId);
			}
			String key = getVaildCodeKey(appId);
			WebHelper.setSessionAttr(key, code);
			return this.handleValid(code, appId);
		}

		/**
		 * Sends the raw code as the message content with SMS type 0; a failed send is reported as
		 * success(false), not as an exception.
		 */
		private Object handleSms(String code, String phone, String appId) throws Exception {
			MobileMessageArgument argument = new MobileMessageArgument();
			argument.setContent(code);
			argument.setPhone(phone);
			argument.setSmsType(0);
			SmsService smsService = SmsService.instance();
			MobileBoolean result = smsService.sendMessage(argument);

			if (result.isData()) {
				return AgpResponse.success(true);
			} else {
				return AgpResponse.success(false);
			}
		}

		/**
		 * The email body is the raw code; the response wraps the send result's data flag.
		 */
		private Object handleEmail(String code, String email, String appId) throws Exception {
			EmailArgument argument = new EmailArgument();
			argument.setMails(email);
			argument.setContent(code);
			return AgpResponse.success(ContextManager.findOne(EmailService.class).sendEmail(argument).isData());
		}

		private Object handleValid(String code, String appId) throws Exception {
			return this.createValidateGraphic(code);
		}

		/**
		 * 创建复杂验证码
		 *
		 * @param codeType   "0"  // 0:字母组合 1:动态验证码 2:数字验证码
		 * @param codeLength codeLength
		 */
		private String createValidateCode(int codeType, int codeLength) {
			// Each draw is 0–254, from the exclusive bound of 255. Type 1 takes it mod 36 and
			// lifts 0–9 to 10–19, so it yields only letters; type 2 takes mod 10 for digits;
			// anything else takes mod 36 for digits and letters. Values 0–9 map to '0'–'9' and
			// 10–35 to 'A'–'Z'. For example, a draw of 37 gives '1' under type 0, 'B' under type 1
			// and '7' under type 2.
			String strCode = "";
			Random random = new SecureRandom();
			for (int i = 0; i < codeLength; i++) {
				// 生成范围为0-254的随机数
				int number = random.nextInt(0xFF);
				if (codeType == 1) { // 动态码
					// 生成范围为0-35的随机数
					number = number % 36;
					if (number < 10) {
						number = number + 10;
					}
				} else if (codeType == 2) { // 数字
					number = number % 10;
				} else { // 字母
					number = number % 36;
				}

				// 映射ASCII, 0-9 + 48 = 数字；10-35 + 55 = 大写字母
				if (number < 10) {
					number += 48;
				} else {
					number += 55;
				}

				strCode = strCode + (char) number;
			}
			return strCode;
		}

		/**
		 * 创建图形验证码
		 *
		 * @param validateCode validateCode
		 */
		private byte[] createValidateGraphic(String validateCode) {
			// The image is 15 px wide per character and 22 px high, so a 6-character code gives
			// 90×22.
			return this.createValidateGraphic(validateCode, validateCode.length() * 15, 22);
		}

		/**
		 * Order of drawing: white background, silver border, 25 random silver lines, then the code
		 * in bold italic Arial 16 with a blue-to-dark-red gradient from the top-left to the
		 * bottom-right corner, with stops at 0.1 and 0.7. The translate of (2, 15) puts the text
		 * baseline at (5, 17). Then 100 random-colour pixels are set and the result is encoded as
		 * PNG. The graphics context is disposed in finally, even if encoding throws.
		 */
		private byte[] createValidateGraphic(String validateCode, int width, int height) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// 创建画布
			Graphics2D graphics2D = image.createGraphics();
			try {
				Random random = new Random();
				// 设置背景
				graphics2D.setBackground(java.awt.Color.WHITE);
				// 填充背景
				graphics2D.clearRect(0, 0, image.getWidth(), image.getHeight());
				Color silver = new Color(192, 192, 192, 255); // 银色
				graphics2D.setColor(silver); // 设置图形颜色
				// 设置线宽为1
				graphics2D.setStroke(new BasicStroke(1f));
				// 画矩形边框
				graphics2D.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
				// 画25条干扰线
				for (int i = 0; i < 25; i++) {
					int x1 = random.nextInt(image.getWidth());
					int x2 = random.nextInt(image.getWidth());
					int y1 = random.nextInt(image.getHeight());
					int y2 = random.nextInt(image.getHeight());
					graphics2D.drawLine(x1, y1, x2, y2);
				}

				// 使用系统提供的字体
				Font font = new Font("Arial", Font.BOLD | Font.ITALIC, 16);
				graphics2D.setFont(font);

				// 设置渐变
				Color darkRed = new Color(139, 0, 0, 255);
				float[] dist = {0.1f, 0.7f};
				LinearGradientPaint p = new LinearGradientPaint(new Point(0, 0),
						new Point(image.getWidth(), image.getHeight()), dist, new Color[]{Color.BLUE, darkRed});
				graphics2D.setPaint(p);

				graphics2D.translate(2, 15);
				graphics2D.drawString(validateCode, 3, 2);
				for (int i = 0; i < 100; i++) {
					int x = random.nextInt(image.getWidth());
					int y = random.nextInt(image.getHeight());
					image.setRGB(x, y, new Color(random.nextInt()).getRGB());
				}
				return ImageUtil.imageToPng(image);
			} finally {
				graphics2D.dispose();
			}
		}
	}

	/**
	 * 验证指定的验证码
	 *
	 */
	@Override
	public Boolean verifyAuthenticate(VerifyArgument argument) {
		// authType 0 reads the image code, 1 the SMS code and 2 the email code; any other type
		// leaves the code null, which returns false. The comparison is case-sensitive and does not
		// remove the session code, unlike beforeAuthorize.
		String sessionCode = null;
		switch (argument.getAuthType()) {
		case 0:
			sessionCode = StringUtils
					.toString(WebHelper.getSessionAttr(getVaildCodeKey(argument.getAuthAppId())));
			break;
		case 1:
			sessionCode = StringUtils.toString(
					WebHelper.getSessionAttr("LOGINSMSVALIDCODE_" + argument.getAuthAppId()));
			break;
		case 2:
			sessionCode = StringUtils.toString(
					WebHelper.getSessionAttr("LOGINEMAILVALIDCODE_" + argument.getAuthAppId()));
			break;
		default:
			break;
		}
		return !StringUtils.isEmpty(sessionCode) && StringUtils.equals(argument.getCode(), sessionCode);
	}

	/**
	 * Session key for the image or slide code, shared by fetchVerifyCode, beforeAuthorize and
	 * verifyAuthenticate.
	 */
	public static String getVaildCodeKey(String appId) {
		return "LOGINVALIDCODE_" + appId;
	}

	/**
	 * 加载角色权限集合
	 *
	 */
	@Override
	public RolePowerData fetchRolePowerData(FetchEntityModeArgument argument) {
		// The cache name is this method's own name, read from stack frame 1. The result is cached
		// for 15×60 = 900 s. keyId is used as the app id and extPara1 as the isCfg flag, both
		// taken from the captured argument.
		return CacheHelper.fetchFromCache(Thread.currentThread().getStackTrace()[1].getMethodName(), argument,
				arg -> fetchRolePowerData(argument.getKeyId(), (Boolean) argument.getExtPara1()), true, 15 * 60);
	}

	/**
	 * 加载角色权限集合
	 *
	 */
	public RolePowerData fetchRolePowerData(String appId, Boolean isCfg) {
		// Returns null when no repository is registered. Config data outside release mode comes
		// from "ConfigDatabase"; everything else comes from "Default". The app id is normalised by
		// getAppIdNoBrno before the four loads.
		SysPowerRepository repository = ContextManager.findOne(SysPowerRepository.class);
		if (repository == null) {
			return null;
		}
		String db;
		appId = AppContext.getAppIdNoBrno(appId);
		if (isCfg && !ConfigManager.isRelease()) {
			db = "ConfigDatabase";
		} else {
			db = "Default";
		}
		MobileList<SysRole> roles = repository.loadSysRoles(db, appId);
		MobileList<SysPowerTree> powerTrees = repository.loadSysPowerTrees(db, appId, isCfg);
		MobileList<SysRoleObjLimit> roleObjLimits = repository.loadSysRoleObjLimits(db, appId);
		MobileList<SysRoleResLimit> roleResLimits = repository.loadSysRoleResLimits(db, appId, isCfg);
		RolePowerData data = new RolePowerData();
		data.setAppId(appId);
		data.setSysRoles(roles);
		data.setSysPowerTrees(powerTrees);
		data.setSysRoleObjLimits(roleObjLimits);
		data.setSysRoleResLimits(roleResLimits);
		return data;
	}

	/**
	 * sessiontime is in minutes and is returned in seconds through expires, for example 20 gives
	 * 1200. A missing config or a null session time returns false and leaves expires untouched.
	 */
	@Override
	public boolean isPersistentUserEnabled(String appId, Ref expires) {
		SysAppAuthCfg appAuthCfgs = SysAppAuthCfg.getSysAppAuthCfg(appId, true);
		if (appAuthCfgs == null || appAuthCfgs.getSessiontime() == null) {
			return false;
		}
		expires.argValue = appAuthCfgs.getSessiontime() * 60;
		return true;
	}

	/**
	 * Returns false only when the current user's "userLimitIds" list contains actIns; with no user
	 * or no list, every action is allowed.
	 */
	public boolean verifyActins(String actIns) {
		IUser user = AppContext.getCurrentUser();
		if (user == null) {
			return true;
		}
		List<String> limitIds = (List<String>) user.getExtArgument().get("userLimitIds");
		if (limitIds == null) {
			return true;
		}
		return !limitIds.contains(actIns);
	}

	/**
	 * 更新角色权限集合
	 *
	 *
	 */
	@Override
	public CommonOperationResult updateRolePower(RolePowerData argument) throws Exception {

		// Returns null without a repository. The current roles and power trees are loaded before
		// the transaction, so updateRoles sees the power indexes as they were before
		// updatePowerTrees writes. Commit happens only after all four steps; any exception,
		// including the AppException built by the try* helpers, sets status 2 and the message, and
		// the uncommitted work is left to the scope. clearLimits reloads roles through the
		// repository.
		CommonOperationResult result = new CommonOperationResult();
		SysPowerRepository repository =  ContextManager.find(SysPowerRepository.class);
		String dbName = "Default";
		if (repository == null) {
			return null;
		}
		MobileList<SysRole> roles = repository.loadSysRoles(dbName, argument.getAppId());
		MobileList<SysPowerTree> powerTrees = repository.loadSysPowerTrees(dbName, argument.getAppId(), false);
		try (DataSourceTransactionScope scope = new DataSourceTransactionScope();) {

			IDB db = IDBFactory.createDataBase(dbName);
			// 保证先更新角色、功能树
			updateRoles(db, argument, roles, powerTrees);
			updatePowerTrees(db, argument, powerTrees);
			// 再更新角色限制
			updateRoleLimits(db, argument, roles);
			// 最后清除限制
			clearLimits(db, argument);
			scope.commit();
		} catch (AppException e) {
			result.setStatus(2);
			result.setError(e.getMessage());
		} catch (Exception e) {
			result.setStatus(2);
			result.setError(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新功能树
	 *
	 */
	private void updatePowerTrees(IDB db, RolePowerData argument, MobileList<SysPowerTree> powerTrees) throws Exception {
		// Rows are matched on powerCtrlId, and the first occurrence wins in both maps. A submitted
		// id is cut at its first underscore before matching, so "P10_2" updates or inserts "P10".
		// The delete check uses cfgPowerTreeMap, which was built from the ids as submitted, before
		// that cut.
		List<SysPowerTree> insertList = new ArrayList<>();
		List<SysPowerTree> updateList = new ArrayList<>();
		List<SysPowerTree> deleteList = new ArrayList<>();

		// map<powerCtrlId, entity>
		Map<String, SysPowerTree> cfgPowerTreeMap = new HashMap<>();
		for (SysPowerTree item : argument.getSysPowerTrees()) {
			if (!cfgPowerTreeMap.containsKey(item.getPowerCtrlId())) {
				cfgPowerTreeMap.put(item.getPowerCtrlId(), item);
			}
		}

		Map<String, SysPowerTree> powerTreeMap = new HashMap<>();
		for (SysPowerTree item : powerTrees) {
			if (!powerTreeMap.containsKey(item.getPowerCtrlId())) {
				powerTreeMap.put(item.getPowerCtrlId(), item);
			}
		}

		// 获取所有新增和更新的记录
		for (SysPowerTree item : argument.getSysPowerTrees()) {
			if (item.getPowerCtrlId().contains("_")) {
				item.setPowerCtrlId(item.getPowerCtrlId().split("_")[0]);
			}
			if (powerTreeMap.containsKey(item.getPowerCtrlId())) {
				updateList.add(item);
			} else {
				insertList.add(item);
			}
		}
		// 需要删除的记录
		for (SysPowerTree item : powerTrees) {
			if (!cfgPowerTreeMap.containsKey(item.getPowerCtrlId())) {
				deleteList.add(item);
			}
		}
		// 处理新增记录
		if (!insertList.isEmpty()) {
			for (SysPowerTree entity : insertList) {
				tryInsert(db, entity, "SYS_POWERTREE");
			}
		}
		// 处理修改记录
		if (!updateList.isEmpty()) {
			for (SysPowerTree entity : updateList) {
				tryUpdate(db, entity, "SYS_POWERTREE");
			}
		}
		// 处理删除记录
		if (!deleteList.isEmpty()) {
			for (SysPowerTree entity : deleteList) {
				tryDelete(db, entity, "SYS_POWERTREE");
			}
		}
	}

	/**
	 * 更新角色
	 *
	 */
	private void updateRoles(IDB db, RolePowerData argument, MobileList<SysRole> roles,
			MobileList<SysPowerTree> powerTrees) throws Exception {
		// Every submitted power string is right-padded with '0' to the largest submitted power
		// index; with a maximum of 5, "11" becomes "11000". Each role id is inserted or updated
		// once. Stored roles missing from the submission are deleted when isSysRole is 1; the rest
		// are kept, and their power strings are remapped to the new index positions.
		String tableName = "SYS_ROLE";
		// 获取功能树中配置的功能项和数据库中的索引映射关系
		// key = 数据库中的功能项索引，value = 界面中配置的功能项索引
		Map<Integer, Integer> powerIndexMap = getPowerIndexMap(argument.getSysPowerTrees(), powerTrees);
		// 获取界面中最大的功能项索引
		Integer maxPowerIndex = CollectionUtil.max(argument.getSysPowerTrees(),
				row -> row.getPowerIndex() == null ? 0 : row.getPowerIndex());
		if (maxPowerIndex == null) {
			maxPowerIndex = 0;
		}
		// 获取初始化的权限字符串
		String initPowerStr = getInitPowerStr(maxPowerIndex);

		// 构建旧的角色对象映射表
		Map<String, SysRole> rolesMap = new HashMap<>();
		for (SysRole item : roles) {
			if (!rolesMap.containsKey(item.getRoleId())) {
				rolesMap.put(item.getRoleId(), item);
			}
		}

		// 获取新增和更新的记录
		List<SysRole> insertRoleList = new ArrayList<>();
		List<SysRole> updateRoleList = new ArrayList<>();

		// 角色界面配置项map， 判断角色是否重复配置，重复则不新增
		Map<String, SysRole> insertRoleMap = new HashMap<>();
		// 角色修改记录map，若相同roleId的记录出现多次，则不再重复修改
		Map<String, SysRole> updateRoleMap = new HashMap<>();

		for (SysRole item : argument.getSysRoles()) {
			String powerStr = StringUtils.isBlank(item.getPowerStr()) ? "" : item.getPowerStr();
			if (powerStr.length() < initPowerStr.length()) {
				String newPowerStr = powerStr + getInitPowerStr(initPowerStr.length() - powerStr.length());
				item.setPowerStr(newPowerStr);
			}
			if (rolesMap.containsKey(item.getRoleId())) {
				if (!updateRoleMap.containsKey(item.getRoleId())) {
					updateRoleMap.put(item.getRoleId(), item);
					updateRoleList.add(item);
				}
			} else {
				if (!insertRoleMap.containsKey(item.getRoleId())) {
					insertRoleMap.put(item.getRoleId(), item);
					insertRoleList.add(item);
				}
			}
		}

		// 处理新增记录
		if (!insertRoleList.isEmpty()) {
			for (SysRole entity : insertRoleList) {
				tryInsert(db, entity, tableName);
			}
		}
		// 处理修改记录
		if (!updateRoleList.isEmpty()) {
			for (SysRole entity : updateRoleList) {
				tryUpdate(db, entity, tableName);
			}
		}

		// 配置的角色信息,key=roleId
		Map<String, SysRole> cfgRolesMap = new HashMap<>();
		for (SysRole item : argument.getSysRoles()) {
			if (!cfgRolesMap.containsKey(item.getRoleId())) {
				cfgRolesMap.put(item.getRoleId(), item);
			}
		}
		// 需要更新自定义角色的记录
		List<SysRole> updateCustomRoleList = new ArrayList<SysRole>();
		// 需要删除的记录
		List<SysRole> deleteRoleList = new ArrayList<>();

		for (SysRole item : roles) {
			if (!cfgRolesMap.containsKey(item.getRoleId())) {
				if (item.getIsSysRole() != null && item.getIsSysRole().equals(1)) {
					deleteRoleList.add(item);
				} else {
					updateCustomRoleList.add(item);
				}
			}
		}
		if (!updateCustomRoleList.isEmpty()) {
			for (SysRole entity : updateCustomRoleList) {
				String newPowerStr = getRolePowerStr(initPowerStr, entity.getPowerStr(), powerIndexMap);
				entity.setPowerStr(newPowerStr);
				tryUpdate(db, entity, tableName);
			}
		}
		if (!deleteRoleList.isEmpty()) {
			// 处理删除角色记录
			for (SysRole entity : deleteRoleList) {
				tryDelete(db, entity, tableName);
			}
		}
	}

	/**
	 * 获取界面中新增的功能项在数据库中的索引映射关系
	 *
	 */
	private Map<Integer, Integer> getPowerIndexMap(MobileList<SysPowerTree> sysPowerTrees,
			MobileList<SysPowerTree> powerTrees) {
		// Maps each stored power index to the submitted index of the entry with the same
		// powerCtrlId; entries without an index are skipped, and the first mapping wins. For
		// example, a stored "A" at index 3 and a submitted "A" at index 5 give 3→5.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		Map<String, SysPowerTree> sysPowerTreesMap = new HashMap<String, SysPowerTree>();
		for (SysPowerTree item : sysPowerTrees) {
			if (item.getPowerIndex() == null) {
				continue;
			}
			if (!sysPowerTreesMap.containsKey(item.getPowerCtrlId())) {
				sysPowerTreesMap.put(item.getPowerCtrlId(), item);
			}
		}

		for (SysPowerTree item : powerTrees) {
			if (item.getPowerIndex() == null) {
				continue;
			}
			if (!sysPowerTreesMap.containsKey(item.getPowerCtrlId())) {
				continue;
			}
			SysPowerTree sysPowerTree = sysPowerTreesMap.get(item.getPowerCtrlId());
			if (!map.containsKey(item.getPowerIndex())) {
				map.put(item.getPowerIndex(), sysPowerTree.getPowerIndex());
			}
		}
		return map;
	}

	/**
	 * 获取初始化权限字符串
	 *
	 */
	private String getInitPowerStr(Integer count) {
		// Returns count zeros; 0 gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append('0');
		}
		return sb.toString();
	}

	/**
	 * 获取角色的权限串
	 *
	 *
	 * @param initPowerStr 初始化的权限字符串
	 * @param curPowerStr  角色当前的权限字符串
	 */
	private String getRolePowerStr(String initPowerStr, String curPowerStr, Map<Integer, Integer> powerIndexMap) {
		// Builds a new string from the all-zero template, setting a 1-based position to '1' only
		// where the mapped old position was '1'. Bits with no mapping are dropped, and a blank
		// current string gives all zeros. For example, template "00000", current "101" and map
		// {1→2, 3→5} give "01001".
		String powerStr = initPowerStr;
		if (StringUtils.isNotBlank(curPowerStr)) {
			char[] arr = powerStr.toCharArray();
			for (Map.Entry<Integer, Integer> item : powerIndexMap.entrySet()) {
				if (curPowerStr.length() >= item.getKey() && arr.length >= item.getValue()
						&& curPowerStr.charAt(item.getKey() - 1) == '1') {
					arr[item.getValue() - 1] = '1';
				}
			}
			powerStr = new String(arr);
		}
		return powerStr;
	}

	/**
	 * 更新角色限制对象和角色限制资源,若缺失，则为其生成一条默认的限制对象
	 *
	 */
	private void updateRoleLimits(IDB db, RolePowerData argument, MobileList<SysRole> roles) throws Exception {
		// Only roles in the submission are changed; key and value in cfgRoleMap are both the role
		// id, so containsKey and containsValue give the same answer. Object limits are kept only
		// for power-tree entries of ctrl type 3, keyed by ctrlObjId. Every role then gets one
		// object limit per such entry.
		String roleObjLimitTableName = "SYS_ROLEOBJLIMIT";
		String roleResLimitTableName = "SYS_ROLERESLIMIT";

		// map<id, id>
		Map<String, Object> cfgRoleMap = new HashMap<>();
		for (SysRole entity : argument.getSysRoles()) {
			if (!cfgRoleMap.containsKey(entity.getRoleId())) {
				cfgRoleMap.put(entity.getRoleId(), entity.getRoleId());
			}
		}
		// 功能树子节点为数据源的配置项,key=datasourceId
		Map<String, SysPowerTree> cfgPowerTreeDatasourceMap = new HashMap<>();
		for (SysPowerTree item : argument.getSysPowerTrees()) {
			if (item.getCtrlType() != null && item.getCtrlType().equals(3)) {
				if (!cfgPowerTreeDatasourceMap.containsKey(item.getCtrlObjId())) {
					cfgPowerTreeDatasourceMap.put(item.getCtrlObjId(), item);
				}
			}
		}
		SysPowerRepository repository = ContextManager.find(SysPowerRepository.class);
		// Current limits are reloaded from "Default" to decide what to insert, update or delete.
		MobileList<SysRoleObjLimit> roleObjLimits = repository.loadSysRoleObjLimits("Default", argument.getAppId());
		MobileList<SysRoleResLimit> roleResLimits = repository.loadSysRoleResLimits("Default", argument.getAppId(),
				false);
		List<SysRoleObjLimit> insertRoleObjLimits = new ArrayList<SysRoleObjLimit>();
		List<SysRoleObjLimit> updateRoleObjLimits = new ArrayList<SysRoleObjLimit>();
		List<SysRoleObjLimit> deleteRoleObjLimits = new ArrayList<SysRoleObjLimit>();
		List<SysRoleObjLimit> existRoleObjLimits = new ArrayList<SysRoleObjLimit>();
		List<SysRoleResLimit> insertRoleResLimits = new ArrayList<SysRoleResLimit>();
		List<SysRoleResLimit> updateRoleResLimits = new ArrayList<SysRoleResLimit>();
		List<SysRoleResLimit> deleteRoleResLimits = new ArrayList<SysRoleResLimit>();
		List<SysRoleResLimit> existRoleResLimits = new ArrayList<SysRoleResLimit>();
		Set<String> limitIdSet = new HashSet<String>();
		// 获取新增和更新的记录
		for (SysRoleObjLimit entity : argument.getSysRoleObjLimits()) {
			if (cfgRoleMap.containsValue(entity.getRoleId())) {
				if (cfgPowerTreeDatasourceMap.containsKey(entity.getCtrlObjId())) {
					SysRoleObjLimit limit = CollectionUtil.findOne(roleObjLimits, row -> row.getLimitId().equals(entity.getLimitId()) && row.getCtrlObjId().equals(entity.getCtrlObjId()));
					limitIdSet.add(entity.getLimitId());
					if (limit != null) { // 存在该记录，更新
						// 角色系统id + 数据源id + 角色id 才能确定唯一一条记录，需要考虑配置的数据源id重复的情况
						updateRoleObjLimits.add(entity);
					} else { // 不存在，新增
						insertRoleObjLimits.add(entity);
					}
				}
			}
		}
		// 遍历 roleObjLimits 判断是否存在多余的记录需要删除
		for (SysRoleObjLimit sysRoleObjLimit : roleObjLimits) {
			if (!limitIdSet.contains(sysRoleObjLimit.getLimitId()) && cfgRoleMap.containsKey(sysRoleObjLimit.getRoleId())) {
				deleteRoleObjLimits.add(sysRoleObjLimit);
			}
		}

		// Resource limits are matched first on role, resource and limitId; if that fails, on role
		// and resource alone. A match with a different limitId schedules the old row for deletion
		// and inserts the new one; no match inserts.
		for (SysRoleResLimit entity : argument.getSysRoleResLimits()) {
			if (cfgRoleMap.containsValue(entity.getRoleId())) {
				SysRoleResLimit limit = CollectionUtil.findOne(roleResLimits, row -> row.getRoleId().equals(entity.getRoleId())
						&& row.getResId().equals(entity.getResId()) && row.getLimitId().equals(entity.getLimitId()));
				if (limit == null) {
					limit = CollectionUtil.findOne(roleResLimits, row -> row.getRoleId().equals(entity.getRoleId())
							&& row.getResId().equals(entity.getResId()));
				}
				if (limit != null) {
					// 资源ID相同， limitId 不同，删除原本记录，生成新的记录（因为主键是 limitId）
					if (!limit.getLimitId().equals(entity.getLimitId())) {
						insertRoleResLimits.add(entity);
						deleteRoleResLimits.add(limit);
					} else {
						updateRoleResLimits.add(entity);
					}
				} else {
					insertRoleResLimits.add(entity);
				}
			}
		}

		// 为缺失数据新增对象限制记录
		List<SysRole> allRoles = new ArrayList<>();
		// Covers stored roles plus submitted roles not yet stored, so new roles also get default
		// object limits.
		allRoles.addAll(roles);
		for (SysRole item : argument.getSysRoles()) {
			if (!CollectionUtil.any(roles, row -> row.getRoleId().equals(item.getRoleId()))) {
				allRoles.add(item);
			}
		}
		List<SysRoleObjLimit> allRoleObjLimits = new ArrayList<>();
		List<SysRoleResLimit> allRoleResLimits = new ArrayList<>();
		allRoleObjLimits.addAll(roleObjLimits);
		allRoleObjLimits.addAll(insertRoleObjLimits);
		allRoleResLimits.addAll(roleResLimits);
		allRoleResLimits.addAll(insertRoleResLimits);
		// For each role and data-source entry: with no existing or pending limit, a default limit
		// is inserted. If a limit exists but a submitted role has no submitted limit for that
		// object, it is rewritten to the default under its own limitId and taken out of the delete
		// list. Otherwise it is kept as is.
		for (SysRole role : allRoles) {
			for (SysPowerTree power : cfgPowerTreeDatasourceMap.values()) {
				SysRoleObjLimit limit = CollectionUtil.findOne(allRoleObjLimits, row -> row.getRoleId().equals(role.getRoleId())
						&& row.getCtrlObjId().equals(power.getCtrlObjId()));
				if (limit == null) {
					insertRoleObjLimits.add(getDefaultRoleObjLimit(role, power));
				} else {
					SysRoleObjLimit cfgLimit = CollectionUtil.findOne(argument.getSysRoleObjLimits(), row -> row.getRoleId().equals(role.getRoleId())
							&& row.getCtrlObjId().equals(power.getCtrlObjId()));
					if (cfgRoleMap.containsValue(role.getRoleId()) && cfgLimit == null) {
						SysRoleObjLimit updateLimit = getDefaultRoleObjLimit(role, power);
						updateLimit.setLimitId(limit.getLimitId());
						updateRoleObjLimits.add(updateLimit);
						deleteRoleObjLimits.remove(limit);
					} else {
						existRoleObjLimits.add(limit);
					}
				}
			}
		}

		// Second delete pass over stored object limits of submitted roles: a row is deleted when
		// its limitId appears in none of the insert, update or kept lists.
		for (SysRoleObjLimit entity : roleObjLimits) {
			// 不删除避免影响其他系统的配置
			if (cfgRoleMap.containsKey(entity.getRoleId())) {
				if (CollectionUtil.findOne(insertRoleObjLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null
						&& CollectionUtil.findOne(updateRoleObjLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null
						&& CollectionUtil.findOne(existRoleObjLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null) {
					deleteRoleObjLimits.add(entity);
				}
			}
		}

		// Same pass for resource limits, matched by limitId against the insert, update and kept
		// lists.
		for (SysRoleResLimit entity : roleResLimits) {
			// 不删除避免影响其他系统的配置
			if (cfgRoleMap.containsKey(entity.getRoleId())) {
				if (CollectionUtil.findOne(insertRoleResLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null
						&& CollectionUtil.findOne(updateRoleResLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null
						&& CollectionUtil.findOne(existRoleResLimits, row -> row.getLimitId().equals(entity.getLimitId())) == null) {
					deleteRoleResLimits.add(entity);
				}
			}
		}
		// 处理删除记录(保证先删除)
		if (!deleteRoleObjLimits.isEmpty()) {
			for (SysRoleObjLimit entity : deleteRoleObjLimits) {
				tryDelete(db, entity, roleObjLimitTableName);
			}
		}
		if (!deleteRoleResLimits.isEmpty()) {
			for (SysRoleResLimit entity : deleteRoleResLimits) {
				tryDelete(db, entity, roleResLimitTableName);
			}
		}
		// 处理新增记录
		if (!insertRoleObjLimits.isEmpty()) {
			for (SysRoleObjLimit entity : insertRoleObjLimits) {
				tryInsert(db, entity, roleObjLimitTableName);
			}
		}
		// 处理修改记录
		if (!updateRoleObjLimits.isEmpty()) {
			for (SysRoleObjLimit entity : updateRoleObjLimits) {
				tryUpdate(db, entity, roleObjLimitTableName);
			}
		}
		// 处理新增记录
		if (!insertRoleResLimits.isEmpty()) {
			for (SysRoleResLimit entity : insertRoleResLimits) {
				tryInsert(db, entity, roleResLimitTableName);
			}
		}
		// 处理修改记录
		if (!updateRoleResLimits.isEmpty()) {
			for (SysRoleResLimit entity : updateRoleResLimits) {
				tryUpdate(db, entity, roleResLimitTableName);
			}
		}
	}

	/**
	 * 默认对象限制
	 *
	 */
	private SysRoleObjLimit getDefaultRoleObjLimit(SysRole role, SysPowerTree power) {
		// The new limit gets a 32-character lowercase hex id from a random UUID, the role's app id
		// and an empty filter string.
		SysRoleObjLimit limit = new SysRoleObjLimit();
		limit.setLimitId(UUID.randomUUID().toString().replace("-", "").toLowerCase());
		limit.setRoleId(role.getRoleId());
		limit.setCtrlObjId(power.getCtrlObjId());
		limit.setAppId(role.getAppId());
		limit.setCtrlFilter("");

		return limit;
	}

	/**
	 * 默认资源限制
	 *
	 */
	private SysRoleResLimit getDefaultRoleResLimit(SysRole role) {
		// Builds a resource limit with a fresh 32-character id and all four permission flags set
		// to "0".
		SysRoleResLimit limit = new SysRoleResLimit();
		limit.setLimitId(UUID.randomUUID().toString().replace("-", "").toLowerCase());
		limit.setRoleId(role.getRoleId());
		limit.setAppId(role.getAppId());
		// 添、改、查、删
		limit.setPermitAdd("0");
		limit.setPermitLook("0");
		limit.setPermitUpd("0");
		limit.setPermitDel("0");

		return limit;
	}

	/**
	 * 清除数据库中多余的限制数据
	 *
	 */
	private void clearLimits(IDB db, RolePowerData argument) throws Exception {
		// Deletes resource and object limits whose role id is no longer among the app's roles.
		// Then it deletes object limits whose ctrlObjId is not a submitted ctrl-type-3 power-tree
		// entry. Each delete covers only rows of this app id.
		String roleObjLimitTableName = "SYS_ROLEOBJLIMIT";
		String roleResLimitTableName = "SYS_ROLERESLIMIT";
		// 角色限制对象
		SysPowerRepository repository = ContextManager.find(SysPowerRepository.class);
		String dbName = "Default";
		MobileList<SysRole> roles = repository.loadSysRoles(dbName, argument.getAppId());
		Map<String, Object> roleMap = new HashMap<>();
		for (SysRole entity : roles) {
			if (!roleMap.containsKey(entity.getRoleId())) {
				roleMap.put(entity.getRoleId(), entity.getRoleId());
			}
		}

		// 删除角色资源限制表中角色已被删除的记录
		List<String> roleResLimitDistinctRoleIds = getDistinctFieldValueList(db, roleResLimitTableName, "ROLEID", argument.getAppId(), SysRoleResLimit.class, row -> row.getRoleId());
		List<String> deleteResLimitRoleIdList = new ArrayList<String>();
		for (String item : roleResLimitDistinctRoleIds) {
			if (!roleMap.containsKey(item)) {
				deleteResLimitRoleIdList.add(item);
			}
		}
		if (!deleteResLimitRoleIdList.isEmpty()) {
			deleteRecordsByFieldInList(db, roleResLimitTableName, "ROLEID", deleteResLimitRoleIdList, argument.getAppId());
		}
		// 删除角色对象限制表中角色已被删除的记录
		List<String> roleObjLimitDistinctRoleIds = getDistinctFieldValueList(db, roleObjLimitTableName, "ROLEID", argument.getAppId(), SysRoleObjLimit.class, row -> row.getRoleId());
		List<String> deleteObjLimitRoleIdList = new ArrayList<String>();
		for (String item : roleObjLimitDistinctRoleIds) {
			if (!roleMap.containsKey(item)) {
				deleteObjLimitRoleIdList.add(item);
			}
		}
		if (!deleteObjLimitRoleIdList.isEmpty()) {
			deleteRecordsByFieldInList(db, roleObjLimitTableName, "ROLEID", deleteObjLimitRoleIdList, argument.getAppId());
		}
		// 删除角色资源限制表 ResId 在功能树表中不存在的资源
		getDistinctFieldValueList(db, roleResLimitTableName, "RESID", argument.getAppId(), SysRoleResLimit.class, row -> row.getResId());
		List<String> deleteLimitedResResIdList = new ArrayList<String>();
		if(!deleteLimitedResResIdList.isEmpty()) {
			deleteRecordsByFieldInList(db, roleResLimitTableName, "RESID", deleteLimitedResResIdList, argument.getAppId());
		}
		// 删除角色限制对象表 CtrlObjId 在功能树表中不存在的资源
		// 获取当前角色对象数据
		List<String> roleObjLimitDistinctObjIds = getDistinctFieldValueList(db, roleObjLimitTableName, "CTRLOBJID", argument.getAppId(), SysRoleObjLimit.class, row -> row.getCtrlObjId());
		// 获取配置资源
		Map<String, SysPowerTree> cfgPowerTreeDatasourceMap = new HashMap<String, SysPowerTree>();
		for (SysPowerTree item : argument.getSysPowerTrees()) {
			if (item.getCtrlType() != null && item.getCtrlType().equals(3)) {
				if (!cfgPowerTreeDatasourceMap.containsKey(item.getCtrlObjId())) {
					cfgPowerTreeDatasourceMap.put(item.getCtrlObjId(), item);
				}
			}
		}
		// 筛选出需要删除的对象记录
		Map<String, String> deleteObjIdMap = new HashMap<String, String>();
		for (String item : roleObjLimitDistinctObjIds) {
			if (!cfgPowerTreeDatasourceMap.containsKey(item) && !deleteObjIdMap.containsKey(item)) {
				deleteObjIdMap.put(item, item);
			}
		}
		// 删除
		if (!deleteObjIdMap.isEmpty()) {
			List<String> deleteObjIdList = new ArrayList<String>();
			Iterator<String> it = deleteObjIdMap.keySet().iterator();
			while (it.hasNext()) {
				deleteObjIdList.add(it.next());
			}
			deleteRecordsByFieldInList(db, roleObjLimitTableName, "CTRLOBJID", deleteObjIdList, argument.getAppId());
		}
	}

	/**
	 * 获取数据表对应字段去重后的数据值
	 *
	 */
	private <T> List<String> getDistinctFieldValueList(IDB db, String tableName, String fieldName, String appId, Class<T> clazz, Function<T, String> getFieldValue) throws Exception {
		// Builds "select distinct FIELD from TABLE where appId = <holder>". %2$s is the field and
		// %1$s is the table; both are fixed names passed by this class, while the app id is bound
		// as a parameter. Rows are mapped into clazz, and getFieldValue reads the one selected
		// column.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put(db.buildParameterName("appId"), appId);
		List<T> limits = db.select(String.format("select distinct %2$s from %1$s where appId = %3$s", tableName, fieldName, db.buildParamHolder("appId")), arg, clazz);
		List<String> idList = new ArrayList<>();
		for (T item : limits) {
			idList.add(getFieldValue.apply(item));
		}
		return idList;
	}

	/**
	 * 删除指定应用中 fieldName 字段值在 inStrings 中的记录
	 *
	 */
	private void deleteRecordsByFieldInList(IDB db, String tableName, String fieldName, List<String> inStrings, String appId) throws Exception {
		// Binds each value as p1, p2 and so on; the pre-increment makes the parameter name and its
		// placeholder use the same number. Two values give "delete from T where F in (<p1>,<p2>)
		// and appId = <appId>". Every caller in this class checks that the list is non-empty
		// first.
		Map<String, Object> argMap = new HashMap<String, Object>();
		List<String> parameterNameList = new ArrayList<String>();
		Integer parameterIndex = 0;
		for (String item : inStrings) {
			argMap.put(db.buildParameterName("p" + ++parameterIndex), item);
			parameterNameList.add(db.buildParamHolder("p" + parameterIndex));
		}
		argMap.put(db.buildParameterName("appId"), appId);
		String cmd = String.format("delete from %1$s where %2$s in (%3$s) and appId = %4$s", tableName, fieldName,
				String.join(",", parameterNameList), db.buildParamHolder("appId"));
		tryExecuteNonQuery(db, cmd, argMap);
	}

	/**
	 * Returns false for a blank user name or when no user repository is registered. A blank app id
	 * falls back to the current app.
	 */
	public boolean unlockUserAccount(SysUserAuthenArgument argument) {
		if (StringUtils.isNotBlank(argument.getUserName())) {
			IUserRepository userRepository = ContextManager.findService(IUserRepository.class);
			if (userRepository != null) {
				String appId = argument.getAuthAppId();
				if(StringUtils.isBlank(appId)) {
					appId = AppContext.getCurrentAppId();
				}
				userRepository.unlockUserAccount(appId, argument.getUserName());
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * An AppException is rethrown as a new AppException naming the table and the message of the
	 * nearest SQLException in the cause chain. The original exception is not attached, and other
	 * exception types pass through unchanged.
	 */
	public <T> void tryInsert(IDB db, T entity, String tableName) {
		try {
			db.insert(entity, tableName);
		} catch (AppException e) {
			Throwable ex = getSqlException(e);
			throw new AppException(String.format("表 %s 新增记录出错: %s", tableName, ex.getMessage()));
		}
	}

	/**
	 * Same rewrapping as tryInsert, for updates.
	 */
	public <T> void tryUpdate(IDB db, T entity, String tableName) {
		try {
			db.update(entity, tableName);
		} catch (AppException e) {
			Throwable ex = getSqlException(e);
			throw new AppException(String.format("表 %s 更新记录出错: %s", tableName, ex.getMessage()));
		}
	}

	/**
	 * Same rewrapping as tryInsert, for deletes.
	 */
	public <T> void tryDelete(IDB db, T entity, String tableName) {
		try {
			db.delete(entity, tableName);
		} catch (AppException e) {
			Throwable ex = getSqlException(e);
			throw new AppException(String.format("表 %s 删除记录出错: %s", tableName, ex.getMessage()));
		}
	}

	/**
	 * Same rewrapping, with the full command text in the message instead of a table name.
	 */
	public void tryExecuteNonQuery(IDB db, String cmd, Map<String, Object> params) {
		try {
			db.executeNonQuery(cmd, params);
		} catch (AppException e) {
			Throwable ex = getSqlException(e);
			throw new AppException(String.format("执行 %s 出错: %s", cmd, ex.getMessage()));
		}
	}

	/**
	 * Starts the cause-chain walk at depth 0.
	 */
	private Throwable getSqlException(Throwable ex) {
		return getSqlException(ex, 0);
	}

	/**
	 * Returns the first SQLException found along the cause chain, or the last throwable when none
	 * is found. The depth limit stops after 21 levels, so a cyclic chain cannot recurse forever.
	 * For example, an AppException caused by a RuntimeException caused by an SQLException returns
	 * the SQLException at depth 2.
	 */
	private Throwable getSqlException(Throwable ex, int times) {
		if (times > 20 || (ex instanceof SQLException)) {
			return ex;
		}
		Throwable cause = ex.getCause();
		if (cause == null) {
			return ex;
		} else {
			++times;
			return getSqlException(cause, times);
		}
	}

}
