/*
 * QQ login provider. QQOAuthConfigs builds the authorize, token, refresh and user-info URLs from
 * per-app settings and a configurable QQ base address. QQReslutPaser turns the token response into
 * an OauthInfo and a result into a local user, and the constructor hands both to
 * BaseNetOauthProvider. getUserInfo calls the me endpoint and returns the openid it extracts.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.module.security.util.HttpUtil;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component("QQProvider")
public class QQOauthProvider extends BaseNetOauthProvider {


    public QQOauthProvider() {
        super(new QQOAuthConfigs(), new QQReslutPaser());
    }

    public static class QQOAuthConfigs implements IOAuthConfigs {

        /**
         * Per-app cache of the key/value pairs parsed from the app's qqParms XML, filled on first
         * use and shared by all calls on this instance. An app with no auth config is not cached
         * and is looked up again next time. A null parse result is cached, so that app keeps
         * getting null settings.
         */
        Map<String, Map<String, String>> appParams = new HashMap<>();

        private String getQQSetting(String appId, String key) {
            if (!appParams.containsKey(appId)) {

                SysAppAuthCfg sysAppAuthCfg = getSysAppAuthCfg(appId);
                if (sysAppAuthCfg == null)
                    return null;
                Map<String, String> map = parseParam(sysAppAuthCfg.getQqParms());
                appParams.put(appId, map);
            }

            if (appParams.get(appId) != null)
                return appParams.get(appId).get(key);
            return null;
        }

        private String getNetAppId(String appId) {
            return getQQSetting(appId, "appId");
        }

        private String getNetAppKey(String appId) {
            return getQQSetting(appId, "appKey");
        }

        @Override
        public String getRedirectUri(String appId) {

            String provider = "QQProvider";
            StringBuilder redirectUri = new StringBuilder();
            // For app demo this is the server base followed by
            // demo/default.aspx?oauth_provider=QQProvider&state=test.
            redirectUri.append(getServerUrl(appId)).append(appId).append("/default.aspx?oauth_provider=")
                    .append(provider).append("&state=test");

            return redirectUri.toString();
        }

        @Override
        public String getCodeUrlByAppId(String appId) {
            // A null appId falls back to the current app.
            appId = appId == null ? AppContext.getCurrentAppId() : appId;
            String qqClientId = this.getNetAppId(appId);

            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/authorize?response_type=code&client_id=");
            // An empty client id leaves client_id= with no value.
            if (!StringUtils.isEmpty(qqClientId))
                url.append(qqClientId);
            url.append("&redirect_uri=");

            String redirectUri = this.getRedirectUri(appId);
            // URLEncoder.encode without a charset uses the platform default encoding.
            url.append(URLEncoder.encode(redirectUri));

            return url.toString();
        }

        @Override
        public String getTokenUrlByCode(String code, String appId) {

            // The redirect URI is rebuilt with getRedirectUri so it matches the one sent in the
            // authorize URL, as OAuth requires for the code exchange.
            String redirect_uri = getRedirectUri(appId);
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token");
            url.append("?grant_type=authorization_code");
            url.append("&client_id=");
            url.append(this.getNetAppId(appId));
            url.append("&client_secret=");
            url.append(getNetAppKey(appId));
            url.append("&code=");
            url.append(code);
            url.append("&redirect_uri=");
            url.append(URLEncoder.encode(redirect_uri));
            return url.toString();
        }

        /**
         * Builds the profile URL, sending the QQ app id as oauth_consumer_key alongside the token
         * and openid.
         */
        private String getUserInfoUrlByTokenAndOpenId(String token, String openId, String appId) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/user/get_user_info");
            url.append("?access_token=");
            url.append(token);
            url.append("&oauth_consumer_key=");
            url.append(this.getNetAppId(appId));
            url.append("&openid=");
            url.append(openId);
            return url.toString();
        }

        @Override
        public String getRefreshTokenUrlByRefreshToken(String refreshToken, String appId) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token");
            url.append("?grant_type=refresh_token");
            url.append("&client_id=");
            url.append(this.getNetAppId(appId));
            url.append("&client_secret=");
            url.append(getNetAppKey(appId));
            url.append("&refresh_token=");
            url.append(refreshToken);
            return url.toString();
        }


        @Override
        public String getUserInfo(OauthInfo token) {
            // Returns the openid, not profile data: it fetches the me endpoint with the access
            // token and extracts the id from the response.
            String openIdResult = HttpUtil.doGet(getOpenIdUrl(token));
            return getOpenidByResult(openIdResult);
        }

        private String getOpenIdUrl(OauthInfo token) {
            StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/me");
            url.append("?access_token=");
            url.append(token.getToken());
            return url.toString();
        }

        private String getOpenidByResult(String result) {
            // The openid must be word characters and the last field before a closing brace. For
            // example, a body containing {"client_id":"x","openid":"ABC1"} gives ABC1; no match
            // gives null.
            Matcher m = Pattern.compile("openid\":\"(\\w+)\"}").matcher(result);
            if (m.find()) {
                return m.group(1);
            }
            return null;
        }
    }


    public static class QQReslutPaser implements IReslutPaser {

        @Override
        public OauthInfo getOauthInfoByResult(String result) {

            if (result.contains("access_token")) {
                // Expects a form-encoded body with these three fields in this order and
                // word-character values. For example,
                // access_token=t1&expires_in=3600&refresh_token=r1 gives token t1, expiry 3600 and
                // refresh token r1. Any other shape gives null, and expires_in must be digits for
                // Integer.valueOf.
                Matcher m = Pattern.compile("access_token=(\\w+)&expires_in=(\\w+)&refresh_token=(\\w+)").matcher(result);
                if (m.find()) {
                    OauthInfo info = new OauthInfo();
                    info.setToken(m.group(1));
                    info.setExpiresIn(Integer.valueOf(m.group(2)));
                    info.setRefreshToken(m.group(3));
                    return info;
                }
            }
            return null;
        }

        @Override
        public IUser getSysUserByResult(String result) {
            if (result == null)
                return null;
            // Matches the result against local users under the QQ type key through the inherited
            // queryUserByFiled.
            return queryUserByFiled("QQ", result);
        }
    }
}
