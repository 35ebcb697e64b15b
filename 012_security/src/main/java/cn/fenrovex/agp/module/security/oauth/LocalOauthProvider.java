/*
 * Authenticates users against the local user repository, and checks, refreshes and revokes the
 * tokens it issues. Both authenticate and the Object overload of checkAuthenticate go through
 * generalLogin to the argument-based getUser, which picks a WeChat, phone or password lookup. The
 * String overload of checkAuthenticate unescapes and decodes a token, applies the cross-app rule
 * from request data, requires a live session row, reloads the user, adds extra arguments and
 * caches the user in the web session. quitAuthenticate signs out at a provider named in the token,
 * then deletes the stored session. refushTolen re-encodes a decoded token with a new id.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.module.security.authentication.IAuthenticationTokensEncoder;
import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.module.security.spring.SecurityUtils;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.LoginFailException;
import cn.fenrovex.agp.platform.core.app.NeedLoginException;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.AuthenticationTokenInfo;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component("LocalProvider")
public class LocalOauthProvider implements IOauthProvider {

    private static final String AuthTypeWx = "WX";
    /**
     * Filled lazily only by refushTolen; the other methods look up the encoder into a local
     * variable on every call.
     */
    private IAuthenticationTokensEncoder tokensEncoder;
    protected Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public IUser checkAuthenticate(String authenTokens, String appId) {

        // An empty token yields no user instead of an exception, so callers treat it as not logged
        // in.
        if (StringUtils.isEmpty(authenTokens)) {
            return null;
        }

        // Shortcut for the same request: if the current user already carries this exact token
        // string, it is returned without decoding or any repository call. The comparison uses the
        // token as received, before unescaping.
        if (AppContext.getCurrentUser() != null && StringUtils.equals(AppContext.getCurrentUser().getAuthenTokens(), authenTokens)) {
            return AppContext.getCurrentUser();
        }

        // The token is unescaped before decoding and escaped again for the session lookup below,
        // so session rows are matched on the escaped form.
        authenTokens = Endecrypt.unescape(authenTokens);
        IAuthenticationTokensEncoder tokensEncoder = ContextManager.find(IAuthenticationTokensEncoder.class);
        AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
        if (!tokensEncoder.decodeToken(authenTokens, authInfo))
            return null;

        // If the request data holds no "appAuthCfgs" entry, the cross-app check below is skipped.
        SysAppAuthCfg appAuthCfgs = (SysAppAuthCfg) AppContext.getCurrentData("appAuthCfgs");

        // The check runs only when an appId is given, cross-app auth is enabled and the allow list
        // is not empty. Matching is a case-insensitive substring test, e.g. AllowApps "a1,B2" with
        // appId "b2" passes because "b2".contains("b2").
        if (appId != null && appAuthCfgs != null && Convert.toBoolean(appAuthCfgs.getAllowAuthByOtherApps())
                && !StringUtils.isEmpty(appAuthCfgs.getAllowApps())) {
            String[] apps = appAuthCfgs.getAllowApps().split(",");
            if (!CollectionUtil.any(apps, a -> a.toLowerCase().contains(appId.toLowerCase()))) {
                log.warn("用其它APP的认证信息登录不允许！" + appId);
                return null;
            }
        }

        // An explicit appId wins over the one inside the token, and the result goes through
        // AppContext.getCurrentAppId to get the id used for the session lookup.
        String dbAppId = appId == null ? authInfo.AppId : appId;
        dbAppId = AppContext.getCurrentAppId(dbAppId);

        IUserRepository userRepository = getUserRepository();

        Map<String, Object> userSession = userRepository.getUserSession(dbAppId, Endecrypt.escape(authenTokens));
        // a token whose session has ended (logged out) or was never written is not logged in
        if (userSession == null)
            return null;
        // The field at index 12 is read as the session end date. A null date never expires, and a
        // past date throws NeedLoginException rather than returning null, so the caller is told to
        // log in again.
        Date endDate = Convert.toDate(userSession.get(IUserRepository.SESSIONTABLE_FIELDS[12]));
        if (endDate != null && endDate.before(GeneralUtil.Now()))
            throw new NeedLoginException("登入会话超时，请重新登入。");

        // The user is rebuilt from the fields inside the token, not from the session row.
        IUser user = getUser(userRepository, authInfo);
        if (user == null)
            return null;

        // Receives the caller's appId, which may be null, not the resolved dbAppId.
        appendUserExtArgument(userRepository, appId, user);

        // The session id comes from field index 0 and becomes null when that field is missing.
        user.setSessionId(Objects.toString(userSession.get(IUserRepository.SESSIONTABLE_FIELDS[0]), null));
        user.setAuthenTokens(authenTokens, getAuthMode(), true);
        // Cache key is the token plus "/" plus the appId, e.g. "tok/" when appId is null, so each
        // app gets its own cached user for one token.
        String key = user.getAuthenTokens() + "/" + (appId == null ? "" : appId);
        WebHelper.setSessionAttr(key, user);

        return user;
    }

    /**
     * 根据签发的用户Token信息，重新获取用户
     *
     * @param userRepository
     * @param authInfo       Token 信息
     * @return 用户
     */
    protected IUser getUser(IUserRepository userRepository, AuthenticationTokenInfo authInfo) {
        IUser user = null;
        try {
            // No password is passed and the password check flag is false, so the token alone
            // identifies the user; any failure is rethrown unchecked.
            user = userRepository.getUser(authInfo.AppId, authInfo.UserOwner, authInfo.WorkNo, null, authInfo.MemberNo, false, authInfo.ClientInfo, null, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return user;
    }

    /**
     * 根据用户登入信息获取系统用户信息
     *
     * @param argument 参数
     * @return 系统用户信息
     */
    protected IUser getUser(IUserRepository userRepository, SysUserAuthenArgument argument) {
        // Password-free login returns right away, before the format checks and the AuthAppId check
        // below.
        if (argument.isNoPwgLogin())
            return userRepository.getNoPwdUser(argument.getAuthAppId(), argument.getUserName(), null);
        boolean isLoginByWx = !StringUtils.isEmpty(argument.getWeiXinId());
        // WeChat logins skip the format checks. Others need a valid user code, and a non-blank
        // secret unless NeedValidCode is "2".
        if (!isLoginByWx && (!userCodeValide(argument.getUserName()) || (!"2".equals(argument.getNeedValidCode()) &&
                !passwordValide(argument.getUserSecret())))) {
            throw new LoginFailException("无效的账号或密码.已连续失败1次。超过5次账号将被锁定。");
        }

        // Runs after the format checks, so bad credentials fail with LoginFailException before a
        // missing app id is reported.
        if (StringUtils.isBlank(argument.getAuthAppId()))
            throw new AppException("AuthAppId is null.");
        String appid = argument.getAuthAppId();
        IUser user = null;
        // A WeChat id takes priority over NeedValidCode "2". Both of these branches create the
        // account when none is found, so they return null only if creation does.
        if (isLoginByWx) {
            String tAuthType = argument.getUserOwner();
            user = userRepository.getUserByWx(appid, argument.getWeiXinId(), false);
            if (user == null) {
                // 微信登入，如果没有帐号的，创建，再返回用户。
                user = userRepository.createWxUser(appid, argument, tAuthType);
            }
        } else if ("2".equals(argument.getNeedValidCode())) {
            user = userRepository.getUserByPhone(appid, argument.getUserName());
            if (user == null) {
                // 手机登入时，如果没有帐号的，创建，再返回用户。
                String tAuthType = argument.getUserOwner();
                user = userRepository.createPhoneUser(appid, argument.getUserName(), tAuthType);
            }
        } else {
            // Only this branch sends the secret and the app's auth configuration to the repository
            // for checking.
            user = userRepository.getUser(appid,
                    argument.getUserOwner(), argument.getUserName(), argument.getUserSecret(),
                    argument.getMemberNo(), true, argument.getClientInfo(),
                    SysAppAuthCfg.getSysAppAuthCfg(appid, true), true);
        }
        return user;
    }

    private IUserRepository getUserRepository() {
        return ContextManager.findService(IUserRepository.class);
    }

    /**
     * 给用户对象补充额外准备的数据
     *
     * @param userRepository
     * @param appId
     * @param user           用户
     */
    void appendUserExtArgument(IUserRepository userRepository, String appId, IUser user) {
        // A null user is ignored. Otherwise an ext-argument map is created if needed before
        // entries are added.
        if (user != null) {
            if (user.getExtArgument() == null)
                user.setExtArgument(new MobileDictionary());
            // Users whose POSTID is "POST_ADMIN" skip the forbidden-instance lookup and only get
            // the client IP. For other users the IP is recorded only when a forbidden list comes
            // back.
            if ("POST_ADMIN".equals(user.getExtArgument().get("POSTID"))) {
                user.getExtArgument().put("clientIp", SecurityUtils.getClientIp());
            } else {
                List<String> limitIds = getUserRepository().getUserForbidActInsIds(appId, user.getId());
                if (limitIds != null) {
                    user.getExtArgument().put("userLimitIds", limitIds);
                    user.getExtArgument().put("clientIp", SecurityUtils.getClientIp());
                }
            }
            // Role object power is attached whatever the POSTID, whenever the repository returns a
            // map.
            Map<String, String> result = getUserRepository().getRoleObjPower(appId, user.getId());
            if (result != null)
                user.getExtArgument().put("roleObjPower", result);
        }
    }

    /**
     * 登入用户
     *
     * @param userRepository
     * @param argument       参数
     * @param ruser          返回的用户
     * @return 是否成功
     */
    protected boolean generalLogin(IUserRepository userRepository, SysUserAuthenArgument argument, RefObject<IUser> ruser) {

        // Exceptions from getUser propagate; the result is true exactly when a user was found.
        ruser.argValue = getUser(userRepository, argument);
        return ruser.argValue != null;
    }

    public boolean userCodeValide(String usercode) {
        if (StringUtils.isBlank(usercode))
            return false;
        // Any of these characters rejects the code, e.g. "a b" fails on the space and "x;y" on the
        // semicolon.
        if (StringUtils.indexOfAny(usercode, " ',;:?(){}+-|\\%*&~`!^".toCharArray()) >= 0)
            return false;
        // More than 100 characters is rejected.
        if (usercode.length() > 100)
            return false;
        return true;
    }

    public boolean passwordValide(String password) {
        // Only blankness is checked; length and content are not.
        if (StringUtils.isBlank(password))
            return false;
        return true;
    }


    private String getAuthMode() {
        return "acpLocal";
    }

    @Override
    public boolean quitAuthenticate(String authenTokens) {
        IAuthenticationTokensEncoder tokensEncoder = ContextManager.
                find(IAuthenticationTokensEncoder.class);
        AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
        // Remote sign-out happens only when the token decodes and names an access provider. That
        // provider's errors are logged and swallowed, so local session removal still runs.
        if (tokensEncoder.decodeToken(authenTokens, authInfo) && !StringUtils.isEmpty(authInfo.AuthAccessName)) {
            IOauthProvider oauthProvider = ContextManager.find(authInfo.AuthAccessName, IOauthProvider.class);
            if (oauthProvider != null) {
                try {
                    oauthProvider.quitAuthenticate(authenTokens);
                } catch (Exception e) {
                    log.error(e);
                }
            }
            log.info("调用三方登出:" + authInfo.AuthAccessName);
        }
        log.info("删除Db用户Session");
        IUserRepository userRepository = getUserRepository();
        try {
            // The token is passed as received, not unescaped. The result is false only when the
            // repository call throws.
            userRepository.quitLogCommand(authInfo.AppId, authenTokens);
            return true;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public OauthInfo authenticate(Object obj, String appId) {

        // A non-SysUserAuthenArgument input throws ClassCastException here.
        SysUserAuthenArgument args = SysUserAuthenArgument.class.cast(obj);
        RefObject<IUser> ruser = new RefObject<IUser>();
        // The boolean result is not used; a null user below gives a null OauthInfo.
        generalLogin(getUserRepository(), args, ruser);
        IUser user = ruser.argValue;
        if (user == null)
            return null;

        OauthInfo oauthInfo = new OauthInfo();
        // Token and token type are read from the user the repository returned.
        oauthInfo.setToken(user.getAuthenTokens());
        oauthInfo.setTokenType(user.getAuthenticationType());
        oauthInfo.setClientId(args.getAuthAppId());
        oauthInfo.setTagUser(user);

        return oauthInfo;
    }


    @Override
    public IUser checkToken(OauthInfo token, RefObject<Object> result) {

        // A user already attached to the OauthInfo is returned without checking the token again.
        if (token.getTagUser() != null)
            return token.getTagUser();

        return checkAuthenticate(token.getToken(), token.getClientId());
    }

    @Override
    public boolean checkAuthenticate(Object obj) {

        SysUserAuthenArgument args = SysUserAuthenArgument.class.cast(obj);

        RefObject<IUser> ruser = new RefObject<IUser>();
        // Login failures, including LoginFailException, are logged as warnings and reported as
        // false.
        try {
            generalLogin(getUserRepository(), args, ruser);
        } catch (Exception ee) {
            log.warn(ee);
        }

        return ruser.argValue != null;
    }

    @Override
    public OauthInfo refushTolen(OauthInfo token) {
        if (tokensEncoder == null) {
            tokensEncoder = ContextManager.find(IAuthenticationTokensEncoder.class);
        }

        AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
        // A token that fails to decode gives null, and the input is left unchanged.
        if (!tokensEncoder.decodeToken(token.getToken(), authInfo))
            return null;
        // Re-encodes the decoded info, so the contents stay the same. The same OauthInfo is
        // changed and returned, with a fresh jti and the ExpiresIn taken from the decoded token.
        token.setToken(tokensEncoder.encodeToken(authInfo));
        token.setJti(GeneralUtil.UUID());
        token.setExpiresIn(authInfo.ExpiresIn);
        return token;
    }

    @Override
    public String parseRedirectUri(String appId, String uri) {
        // Returns null for every app and uri.
        return null;
    }
}
