/*
 * Implements Baidu sign-in for the OAuth flow that BaseNetOauthProvider drives, pairing a URL
 * builder with a response parser. BaiduOAuthConfigs builds the authorize, token, refresh and
 * openid URLs from per-app settings, which it loads once per app id and caches. BaiduReslutPaser
 * turns a form-encoded token response into an OauthInfo, and turns an openid into a platform user
 * by looking it up under the "Baidu" field. The constructor hands both objects to the base class,
 * which performs the HTTP calls.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.module.security.util.HttpUtil;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component("BaiduProvider")
public class BaiduOauthProvider extends BaseNetOauthProvider {

    public BaiduOauthProvider() {
        super(new BaiduOAuthConfigs(), new BaiduReslutPaser());

    }

    /**
     * Builds the endpoint URLs for one provider instance, keeping an unsynchronised map of parsed
     * settings keyed by app id.
     */
    public static class BaiduOAuthConfigs implements IOAuthConfigs {

        BaseNetOauthProvider provider;
        Map<String, Map<String, String>> appParams = new HashMap<>();


        /**
         * On the first call for an app id, this loads the app's auth config and parses its Baidu
         * parameter string, then caches the result even when it is null. Later calls for that app
         * id therefore skip the lookup and return null for every key. A null config object from
         * getSysAppAuthCfg would throw here.
         */
        private String getBaiduSetting(String appId, String key) {
            if (!appParams.containsKey(appId)) {
                SysAppAuthCfg sysAppAuthCfg = NetOauthProvider.getSysAppAuthCfg(appId);
                Map<String, String> map = NetOauthProvider.parseParam(sysAppAuthCfg.getBaiduParms());
                appParams.put(appId, map);
            }
            if (appParams.get(appId) != null) {
                return appParams.get(appId).get(key);
            }
            return null;
        }

        private String getNetAppId(String appId) {
            return getBaiduSetting(appId, "appId");
        }

        private String getNetAppKey(String appId) {
            return getBaiduSetting(appId, "appKey");
        }

        @Override
        public String getRedirectUri(String appId) {
            String provider = "BaiduProvider";

            StringBuilder redirectUri = new StringBuilder();
            // For server URL S and app id a1 this yields S +
            // "a1/default.aspx?oauth_provider=BaiduProvider&state=test", and the provider name
            // matches the bean name on the class.
            redirectUri.append(NetOauthProvider.getServerUrl(appId)).append(appId).append("/default.aspx?oauth_provider=").append(provider).append("&state=test");

            return redirectUri.toString();
        }

        @Override
        public String getCodeUrlByAppId(String appId) {
            // A null app id falls back to the app id of the current context.
            appId = appId == null ? AppContext.getCurrentAppId() : appId;

            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("baiduauth.url", "https://openapi.baidu.com") + "/oauth/2.0/authorize?response_type=code&client_id=");
            url.append(getNetAppId(appId));
            url.append("&redirect_uri=");
            // The redirect URI must be URL-encoded because it carries its own query string.
            url.append(URLEncoder.encode(getRedirectUri(appId)));
            return url.toString();
        }

        @Override
        public String getTokenUrlByCode(String code, String appId) {
            // This must match the redirect URI sent in the authorize request, since both are built
            // by getRedirectUri for the same app id.
            String redirect_uri = getRedirectUri(appId);

            // The base URL comes from the qqauth.url property, with a fallback default.
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token");
            url.append("?grant_type=authorization_code");
            url.append("&client_id=").append(getNetAppId(appId));
            url.append("&client_secret=").append(getNetAppKey(appId));
            url.append("&code=").append(code);
            url.append("&redirect_uri=");
            url.append(URLEncoder.encode(redirect_uri));
            return url.toString();
        }

        private String getUserInfoUrlByTokenAndOpenId(String token, String openId, String appId) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/user/get_user_info");
            url.append("?access_token=").append(token);
            url.append("&oauth_consumer_key=").append(getNetAppId(appId));
            url.append("&openid=").append(openId);
            return url.toString();
        }

        @Override
        public String getRefreshTokenUrlByRefreshToken(String refreshToken, String appId) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token");
            url.append("?grant_type=refresh_token");
            url.append("&client_id=").append(getNetAppId(appId));
            url.append("&client_secret=").append(getNetAppKey(appId));
            url.append("&refresh_token=");
            url.append(refreshToken);
            return url.toString();
        }

        @Override
        public String getUserInfo(OauthInfo token) {
            // Returns the openid taken from the /me response rather than a full profile;
            // BaseNetOauthProvider.checkToken passes it to the parser as the user key.
            String openIdResult = HttpUtil.doGet(getOpenIdUrl(token));
            String openId = getOpenidByResult(openIdResult);
            if (openId == null) {
                return null;
            }
            return openId;
        }

        private String getOpenIdUrl(OauthInfo token) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/me");
            url.append("?access_token=").append(token.getToken());
            return url.toString();
        }

        private String getOpenidByResult(String result) {
            // The pattern only matches an openid made of word characters that is followed directly
            // by the closing brace. For example, {"client_id":"x","openid":"AB12"} gives AB12. A
            // null result throws NullPointerException in matcher.
            Pattern pattern = Pattern.compile("openid\":\"(\\w+)\"}");
            Matcher m = pattern.matcher(result);
            if (m.find()) {
                return m.group(1);
            }
            return null;
        }
    }

    public static class BaiduReslutPaser implements IReslutPaser {

        @Override
        public OauthInfo getOauthInfoByResult(String result) {
            OauthInfo token = null;
            if (result.contains("access_token")) {
                // The pattern expects the three fields in this order, each made only of word
                // characters. For example, access_token=T1&expires_in=7200&refresh_token=R1 gives
                // token T1, expiry 7200 and refresh token R1. Any other layout returns null.
                Pattern pattern = Pattern.compile("access_token=(\\w+)&expires_in=(\\w+)&refresh_token=(\\w+)");
                Matcher m = pattern.matcher(result);
                if (m.find()) {
                    token = new OauthInfo();
                    token.setToken(m.group(1));
                    // Because \w also matches letters, a non-numeric expiry passes the pattern but
                    // throws NumberFormatException here.
                    token.setExpiresIn(Integer.valueOf(m.group(2)));
                    token.setRefreshToken(m.group(3));
                    return token;
                }
            }
            return token;
        }

        @Override
        public IUser getSysUserByResult(String result) {
            if (result == null) {
                return null;
            }
            // Looks up the platform user whose "Baidu" field equals the openid.
            return BaseNetOauthProvider.queryUserByFiled("Baidu", result);
        }
    }
}
