/*
 * Runs a generic code-for-token OAuth login, with the endpoint URLs supplied by an IOAuthConfigs
 * and the response parsing supplied by an IReslutPaser. authenticate checks that the app allows
 * network login, exchanges the request's "code" for a token, and parses the reply. checkToken then
 * turns that token into a user id and finds the matching platform user, while refushTolen trades a
 * refresh token for a new one. The HTTP calls go through HttpUtil.doGet.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.module.security.util.HttpUtil;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;

public class BaseNetOauthProvider extends NetOauthProvider {

    private IOAuthConfigs oAuthConfigs;
    private IReslutPaser paser;

    public BaseNetOauthProvider(IOAuthConfigs oAuthConfigs, IReslutPaser paser) {
        this.oAuthConfigs = oAuthConfigs;
        this.paser = paser;
    }

    /**
     * Looks up the IUserRepository service on every call and does not cache it.
     */
    protected static IUser queryUserByFiled(String field, String userId) {
        return getUserRepository().queryUserByFiled(field, userId);
    }

    protected static IUserRepository getUserRepository() {
        return ContextManager.findService(IUserRepository.class);
    }

    @Override
    public OauthInfo authenticate(Object args, String appId) {
        SysAppAuthCfg sysAppAuthCfg = getSysAppAuthCfg(appId);
        // Rejects the login when the app has no auth config or its allow flag is below 1, and
        // reports the error as a JSON-style message inside an AppException.
        if (sysAppAuthCfg == null || sysAppAuthCfg.getAllowAuthByNet() < 1) {
            throw new AppException("{\"errorcode\":500,\"error\":\"当前系统不支持QQ登录方式\"}");
        }

        IWrapper params = getOgnlWrapper(args);
        // The authorization code is read from the request arguments through the OGNL wrapper, and
        // a missing code is passed on to the URL unchanged.
        String code = params.getString("code");

        String result = HttpUtil.doGet(oAuthConfigs.getTokenUrlByCode(code, appId));

        return paser.getOauthInfoByResult(result);
    }

    @Override
    public IUser checkToken(OauthInfo token, RefObject<Object> result) {
        // The value returned here is an identifier, not a profile, and the parser treats it as the
        // user key.
        String userId = oAuthConfigs.getUserInfo(token);

        return paser.getSysUserByResult(userId);
    }

    @Override
    public boolean checkAuthenticate(Object args) {
        return false;
    }

    @Override
    public OauthInfo refushTolen(OauthInfo token) {
        // The token's client id is used as the app id when looking up credentials, so it must be
        // set on tokens passed to this method.
        String result =HttpUtil.doGet(oAuthConfigs.getRefreshTokenUrlByRefreshToken(token.getRefreshToken(), token.getClientId()));
        return paser.getOauthInfoByResult(result);
    }

    @Override
    public boolean quitAuthenticate(String token) {
        return false;
    }


    @Override
    public String parseRedirectUri(String appId, String type) {
        // The type argument is ignored, so every type gets the same authorize URL.
        return oAuthConfigs.getCodeUrlByAppId(appId);
    }

    @Override
    public IUser checkAuthenticate(String authenTokens, String appId) {
        return null;
    }


    public static interface IOAuthConfigs {
        String getRedirectUri(String appId);

        String getCodeUrlByAppId(String appId);

        String getTokenUrlByCode(String code, String appId);

        String getRefreshTokenUrlByRefreshToken(String refushTolen, String appId);

        String getUserInfo(OauthInfo token);
    }

    public static interface IReslutPaser {

        OauthInfo getOauthInfoByResult(String result);

        IUser getSysUserByResult(String result);
    }
}
