/*
 * Logs users in by choosing a pluggable OAuth provider bean, running it, and turning the user it
 * returns into a session with encoded auth tokens; it also changes passwords inside a data-source
 * transaction. Login runs from authenticateAndCheck to getOauthProvider(argument), which picks the
 * provider, and then to oauthLogin, which authenticates, checks the token and checks password
 * strength. The token-based calls instead decode the token and use the provider named in it. The
 * repository, token encoder and providers are looked up from ContextManager on each call rather
 * than kept in fields.
 */
package cn.fenrovex.agp.module.security.authentication;

import cn.fenrovex.agp.module.security.oauth.IOauthProvider;
import cn.fenrovex.agp.module.security.oauth.LocalOauthProvider;
import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.module.security.spring.SecurityUtils;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.LoginFailException;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.util.SecurityHelper;
import cn.fenrovex.agp.service.model.sys.AuthenticationTokenInfo;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.springframework.stereotype.Component;

@Component("defaultAuthenticationProvider")
public class DefaultAuthenticationProvider extends AuthenticationProviderBase implements IAuthenticationProvider {
    protected Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public IUser authenticateAndCheck(SysUserAuthenArgument argument) {
        RefObject<IUser> ruser = new RefObject<IUser>();
        IUser user;

        // The default app id must be set before provider selection, because getOauthProvider loads
        // the app's auth config by this id.
        if (StringUtils.isEmpty(argument.getAuthAppId()))
            argument.setAuthAppId(AppContext.getCurrentAppId());

        String authAccessName = argument.getAuthenAccMode();
        String userToken = null;
        Object treeJsons = null;
        RefObject<OauthInfo> token = new RefObject<OauthInfo>();
        RefObject<Object> result = new RefObject<Object>();

        IOauthProvider oauthProvider = getOauthProvider(argument);
        // oauthLogin either returns true or throws, so the else branch below is reached only when
        // the provider's checkToken gave no user.
        boolean flag = oauthLogin(oauthProvider, argument, ruser, token, result);
        user = ruser.argValue;
        if (flag && user != null) {

            // The encoder is optional: if none is found, the tokens become an empty string (see
            // authTokens below).
            IAuthenticationTokensEncoder tokensEncoder = ContextManager.findOne(IAuthenticationTokensEncoder.class);
            AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
            // The token-based methods read this access name back to choose the provider bean, so
            // it decides which provider later handles this token.
            authInfo.AuthAccessName = authAccessName;
            // Records this class's fixed secret mode, whereas changePassword records the
            // argument's authentication mode.
            authInfo.AuthMode = getCurrentSecretMode();
            authInfo.AuthHashCode = argument.getAuthHashCode();

            authInfo.UserOwner = argument.getUserOwner() == null ? user.getName() : argument.getUserOwner();
            authInfo.UserToken = userToken;
            // A log in by open id names no account, one by SMS code a phone: the token names the found user's account
            // (WORKNO where an app's own look-up leaves LOGINACCOUNT empty; a user just made has no WORKNO).
            MobileDictionary ext = user.getExtArgument();
            authInfo.WorkNo = argument.getUserName() == null || "2".equals(argument.getNeedValidCode())
                    ? StringUtils.toString(ext.get("LOGINACCOUNT") != null ? ext.get("LOGINACCOUNT") : ext.get("WORKNO")) : argument.getUserName();

            authInfo.AppId = argument.getAuthAppId() == null ? AppContext.getCurrentAppId() : argument.getAuthAppId();
            try {
                // Without client info, the server's own local address is used. If that cannot be
                // resolved, ClientInfo stays unset and login still goes on.
                authInfo.ClientInfo = argument.getClientInfo() == null ? InetAddress.getLocalHost().getHostAddress() : argument.getClientInfo();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // The user's maximum session keep time becomes both the token lifetime and the expiry
            // written to the login log.
            authInfo.ExpiresIn = user.getSessionKeepMaxTime();
            String authTokens = tokensEncoder == null ? "" : tokensEncoder.encodeToken(authInfo);

            String appid = argument.getAuthAppId();

            IUserRepository userRepository = getUserRepository();

            //判断是否有微信openid
            if (user != null) {
                // Adds client IP, forbidden ids and role powers to the user's ext arguments before
                // the session is set up.
                this.appendUserExtArgument(userRepository, appid, user);
                boolean isLoginByWx = !StringUtils.isEmpty(argument.getWeiXinId());
                // For logins carrying a WeiXin id, the user token recorded here is the user's own
                // id.
                if (isLoginByWx) {
                    authInfo.UserToken = user.getId();
                }
            }
            log.info("本地登入成功: usertoken:" + authInfo.UserToken + " treeData:" + treeJsons);


            // Every successful login gets a new random session id, so repeated logins never share
            // a session.
            String sessionId = GeneralUtil.UUID();
            user.setSessionId(sessionId);
            user.setAuthenTokens(authTokens, this.getCurrentSecretMode(), true);

            // The login record uses the argument's raw client info and remote address, not the
            // defaults filled into authInfo.
            userRepository.insertLogCommand(appid, argument.getClientInfo(), argument.getRemoteAddr(), authInfo.ExpiresIn, user);
            return user;
        } else {
            throw new AppException("Invalid user!");
        }
    }

    /**
     * Picks the provider in a fixed order: the no-password flag first, then authentication modes
     * "3" and "2", then the app's auth config. With no config, or when AllowLoginByUrl is 1, it
     * uses LocalProvider; AllowLoginByUrl 2 gives NoPwgLocalProvider. For example, mode "1",
     * AllowLoginByUrl null and AllowAuthByNet 1 with Oauth_provider "X" return bean "X".
     */
    private IOauthProvider getOauthProvider(SysUserAuthenArgument argument) {
        SysAppAuthCfg appAuthCfgs = SysAppAuthCfg.getSysAppAuthCfg(argument.getAuthAppId(), true);
        if (argument.isNoPwgLogin()) {
            return ContextManager.find("NoPwgLocalProvider", IOauthProvider.class);
        }

        if ("3".equals(argument.getAuthenMode())) {
            return ContextManager.find("QQProvider", IOauthProvider.class);
        } else if ("2".equals(argument.getAuthenMode())) {
            return ContextManager.find("TreePartProvider", IOauthProvider.class);
        }

        IOauthProvider localProvider = ContextManager.find("LocalProvider", IOauthProvider.class);

        if (appAuthCfgs == null)
            return localProvider;

        // A null setting counts as 0, so it falls through to the net/API check.
        int allowLoginByUrl = appAuthCfgs.getAllowLoginByUrl() == null ? 0 : appAuthCfgs.getAllowLoginByUrl();
        if (allowLoginByUrl == 1)
            return localProvider;

        if (allowLoginByUrl == 2)
            return ContextManager.find("NoPwgLocalProvider", IOauthProvider.class);

        if (appAuthCfgs != null) {
            if (appAuthCfgs.getAllowAuthByNet() > 0 || appAuthCfgs.getAllowAuthByApi() > 0) {
                if (!StringUtils.isEmpty(argument.getOauth_provider())) {
                    // Here the bean name comes straight from the request argument.
                    return ContextManager.find(argument.getOauth_provider(), IOauthProvider.class);
                }
                return localProvider;
            } else
                return localProvider;
        }
        return localProvider;
    }

    /**
     * Makes sure the ext map exists. A POSTID of POST_ADMIN adds only the client IP. Other users
     * get forbidden ids and the client IP only when the repository returns a list. Role object
     * powers are added for every user whenever they are non-null.
     */
    void appendUserExtArgument(IUserRepository userRepository, String appId, IUser user) {
        if (user != null) {
            if (user.getExtArgument() == null) {
                user.setExtArgument(new MobileDictionary());
            }
            if ("POST_ADMIN".equals(user.getExtArgument().get("POSTID"))) {
                user.getExtArgument().put("clientIp", SecurityUtils.getClientIp());
            } else {
                List<String> limitIds = this.getUserRepository().getUserForbidActInsIds(appId, user.getId());
                if (limitIds != null) {
                    user.getExtArgument().put("userLimitIds", limitIds);
                    user.getExtArgument().put("clientIp", SecurityUtils.getClientIp());
                }
            }
            //查询角色权限
            Map<String, String> result = this.getUserRepository().getRoleObjPower(appId, user.getId());
            if (result != null) {
                user.getExtArgument().put("roleObjPower", result);
            }
        }

    }

    @Override
    public IUser changePassword(SysUserAuthenArgument argument, boolean needOldPassword) {
        // The old password's format is checked only when it is required.
        boolean invalid = !userCodeValide(argument.getUserName())
                || ((!passwordValide(argument.getUserSecret())) && needOldPassword)
                || !passwordValide(argument.getNewPassword()) || !passwordValide(argument.getCheckPassword());
        if (invalid) {
            throw new AppException("密码验证失败，请重新填写!");
        }

        // New and confirm passwords are compared after decoding, while the check below compares
        // the encoded new and old forms.
        String newPassword = SecurityHelper.decode(argument.getNewPassword());
        String checkPassword = SecurityHelper.decode(argument.getCheckPassword());
        if (StringUtils.isBlank(argument.getAuthAppId()) || (!newPassword.equals(checkPassword))) {
            throw new AppException("AppId不能为空或新密码与确认密码不一致!");
        }
        

        if (argument.getNewPassword().equals(argument.getUserSecret())){
            throw new LoginFailException("新密码不能与旧密码一致！");
        }

        IAuthenticationTokensEncoder tokensEncoder = ContextManager.findOne(IAuthenticationTokensEncoder.class);
        AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
        authInfo.AuthAccessName = argument.getAuthenAccMode();
        authInfo.AuthMode = argument.getAuthenMode();
        authInfo.AuthHashCode = argument.getAuthHashCode();
        authInfo.UserOwner = argument.getUserOwner();
        authInfo.UserToken = argument.getUserName();
        authInfo.AppId = argument.getAuthAppId();
        authInfo.WorkNo = argument.getUserName();
        authInfo.MemberNo = argument.getMemberNo();
        authInfo.ClientInfo = argument.getClientInfo();
        // The token lifetime is fixed here, unlike login, which takes it from the user's session
        // keep time.
        authInfo.ExpiresIn = 1800;
        // Tokens are encoded before the user is verified and are attached only after the update
        // commits.
        String authTokens = tokensEncoder.encodeToken(authInfo);// 产生授权码

        String appId = argument.getAuthAppId();
        IUser user = null;
        // Any exception inside the scope is rethrown wrapped in AppException, including the
        // LoginFailException for an unknown user.
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            IUserRepository userRepository = getUserRepository();
            // 此用户是否存在且处于可用状态
            if (needOldPassword){
                // With the old password required, the full credential lookup is used; otherwise
                // the user name is looked up as a phone number.
                user = userRepository.getUser(appId, argument.getUserOwner(), argument.getUserName(), argument.getUserSecret(), argument.getMemberNo(), true, argument.getClientInfo(), SysAppAuthCfg.getSysAppAuthCfg(appId, true), false, false, false);
            }else{
                user = userRepository.getUserByPhone(appId, argument.getUserName());
            }

            if (user == null){
                throw new LoginFailException("无效的账号或密码.已连续失败1次。超过5次账号将被锁定。");
            }

            //判断新密码是否符合密码规则
            this.checkPasswordStrength(argument.getAuthAppId(),argument.getNewPassword());
          
            // 计算出用户的失效日期,并更新到用户表中
            Date endvaliddate = userRepository.createUserEndValidTime(appId, GeneralUtil.Now());
            // The password end-valid date is computed from now. The scope commits only when the
            // update reports success.
            if (userRepository.updatePassword(appId, user.getId(), newPassword, true, endvaliddate))
                scope.commit();
            else {
                scope.rollback();
                throw new AppException("密码修改失败!");
            }
        } catch (Exception e) {
            throw new AppException(e);
        }
        if (user != null) {
            user.setAuthenTokens(authTokens, getCurrentSecretMode(), true);
        }
        return user;
    }

    @Override
    public IUser changePassword(SysUserAuthenArgument argument) {
        // The one-argument form always requires the old password.
        return changePassword(argument, true);
    }

    /**
     *  校验密码安全强度
     */
    private void checkPasswordStrength(String appId, String encodePass) {

        // Without an app config, no strength check runs. With one, the check runs only when the
        // auth config forces it, and the app's LoginException is wrapped as AppException.
        SysAppCfg app = AgpModelService.instance().fetchSysAppCfg(appId, true);
        if (app == null)
            return;
        SysAppAuthCfg authCfg = AgpModelService.instance().fetchSysAppAuthCfg(appId, true);
        // Callers pass the encoded password, so it is decoded here before checking.
        String decodePass = SecurityHelper.decode(encodePass);
        try {
            if (authCfg != null && authCfg.forceCheckPassword()) {
                app.checkPassword(decodePass);
            }
        } catch (LoginException e) {
            throw new AppException(e);
        }
    }

    // 当前的密令模式
    @Override
    public String getCurrentSecretMode() {
        // This constant is written into login tokens and passed to setAuthenTokens.
        return "acpLocal";
    }

    /*
     * 本身的用户密码检测
     */
    private boolean oauthLogin(IOauthProvider oauthProvider, SysUserAuthenArgument argument, RefObject<IUser> user, RefObject<OauthInfo> token, RefObject<Object> result) {
        // A null OauthInfo aborts the login. Otherwise the method always returns true and fills
        // the user, token and result holders.
        OauthInfo oi = oauthProvider.authenticate(argument, argument.getAuthAppId());
        if (oi == null) {
            throw new AppException("用户登入验证失败.");
        }

        log.info("登入成功：" + argument);
        // The provider's checkToken fills result and gives the user, which may be null.
        IUser sysUser = oauthProvider.checkToken(oi, result);
        token.argValue = oi;
        user.argValue = sysUser;

        //判断密码强度，第三方登录的不需要
        if (!argument.isNoPwgLogin() && (oauthProvider instanceof LocalOauthProvider)) {
            this.checkPasswordStrength(argument.getAuthAppId(), argument.getUserSecret());
        }
        return true;
    }

    private IUserRepository getUserRepository() {
        return ContextManager.findService(IUserRepository.class);
    }

    @Override
    public OauthInfo authenticate(Object obj, String appId) {
        // Any object other than a SysUserAuthenArgument fails this cast with ClassCastException.
        SysUserAuthenArgument args = SysUserAuthenArgument.class.cast(obj);
        IOauthProvider oauthProvider = getOauthProvider(args);
        return oauthProvider.authenticate(args, appId);
    }

    /**
     * 根据token中的授权方式返回对应的provider
     */
    private IOauthProvider getOauthProvider(OauthInfo info) {
        return getOauthProvider(info.getToken());

    }

    private IOauthProvider getOauthProvider(String token) {
        // A token that the encoder cannot decode yields null instead of a provider.
        IAuthenticationTokensEncoder tokensEncoder = ContextManager.find(IAuthenticationTokensEncoder.class);
        AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
        if (tokensEncoder.decodeToken(token, authInfo)) {
            // A token with an empty access name falls back to the LocalProvider bean.
            String provider = StringUtils.isEmpty(authInfo.AuthAccessName) ? "LocalProvider" : authInfo.AuthAccessName;
            return ContextManager.find(provider, IOauthProvider.class);
        }
        return null;

    }

    @Override
    public IUser checkToken(OauthInfo token, RefObject<Object> result) {
        IOauthProvider oauthProvider = getOauthProvider(token);
        return oauthProvider.checkToken(token, result);
    }

    @Override
    public boolean checkAuthenticate(Object obj) {
        SysUserAuthenArgument args = SysUserAuthenArgument.class.cast(obj);
        IOauthProvider oauthProvider = getOauthProvider(args);
        return oauthProvider.checkAuthenticate(args);
    }

    @Override
    public OauthInfo refushTolen(OauthInfo token) {
        IOauthProvider oauthProvider = getOauthProvider(token);
        return oauthProvider.refushTolen(token);
    }

    @Override
    public boolean quitAuthenticate(String token) {
        IOauthProvider oauthProvider = getOauthProvider(token);
        return oauthProvider.quitAuthenticate(token);
    }

    @Override
    public String parseRedirectUri(String appId, String uri) {
        // Returns null for every app id and uri.
        return null;
    }

    @Override
    public IUser checkAuthenticate(String token, String appId) {
        IOauthProvider oauthProvider = getOauthProvider(token);
        // Like the other token-based calls, this one delegates to whichever provider the token's
        // access name selects.
        return oauthProvider.checkAuthenticate(token, appId);
    }
}
