/*
 * Supplies Sina Weibo OAuth2 login as the Spring bean SinaProvider. The constructor hands a URL
 * builder and a response parser to BaseNetOauthProvider. The builder reads each application's
 * client id and key from that application's SysAppAuthCfg Sina parameters and caches them per
 * appId. It builds the authorize, token and uid-lookup URLs on the host from the sinaauth.url
 * property, which defaults to api.weibo.com. The parser turns a token response into an OauthInfo
 * and maps a Sina uid to a system user.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.module.security.util.HttpUtil;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("SinaProvider")
public class SinaOauthProvider extends BaseNetOauthProvider {

	public SinaOauthProvider() {
		super(new SinaOAuthConfigs(), new SinaReslutPaser());
	}

	


	
	static public class SinaOAuthConfigs implements IOAuthConfigs {
		// Sina parameters per application, parsed once from the auth config
		Map<String, Map<String,String>> appParams = new HashMap<String, Map<String,String>>();
		/**
		 * Reads and parses the config only on the first call for an appId. The parsed map is
		 * stored even if parseParam returns null, so later calls for that appId return null
		 * without reading the config again. Example: getSinaSetting("a1","appKey") parses a1's
		 * Sina params once, and any later key for a1 is served from appParams.
		 */
		private String getSinaSetting(String appId,String key) {
			if(!this.appParams.containsKey(appId)){
				SysAppAuthCfg sysAppAuthCfg = NetOauthProvider.getSysAppAuthCfg(appId);
				Map<String, String> map = NetOauthProvider.parseParam(sysAppAuthCfg.getSinaParms());
				this.appParams.put(appId, map);
			}
			if (this.appParams.get(appId) != null)
				return this.appParams.get(appId).get(key);
			return null;
		}

		private String getNetAppId(String appId) {
			return this.getSinaSetting(appId, "appId");
		}

		private String getNetAppKey(String appId) {
			return this.getSinaSetting(appId, "appKey");
		}

		/**
		 * A null value stays null, and StringBuilder.append then writes the text "null" into the
		 * URL instead of throwing.
		 */
		private static String encodeParam(String value) {
			return value == null ? null : URLEncoder.encode(value);
		}

		

		@Override
		public String getRedirectUri(String appId) {
			// The provider value equals this class's @Component name. The same URI is rebuilt in
			// getTokenUrlByCode, so both requests carry an identical redirect_uri.
			String provider = "SinaProvider";
			StringBuilder redirectUri = new StringBuilder();
			redirectUri.append(NetOauthProvider.getServerUrl(appId)).append(appId).append("/default.aspx?oauth_provider=")
					.append(provider).append("&state=test");
			return redirectUri.toString();
		}

		@Override
		public String getCodeUrlByAppId(String appId) {
			// A null appId falls back to the current application from AppContext.
			appId = appId != null ? appId : AppContext.getCurrentAppId();
			StringBuilder url = new StringBuilder(
					ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/oauth2/authorize?client_id=");
			url.append(this.getNetAppId(appId)).append("&response_type=code&redirect_uri=");
			// The whole redirect URI is URL-encoded because it carries its own query string, which
			// would otherwise merge into this URL's parameters.
			url.append(URLEncoder.encode(this.getRedirectUri(appId)));
			return url.toString();
		}

		@Override
		public String getTokenUrlByCode(String code, String appId) {
			// Built the same way as in getCodeUrlByAppId, so the value sent here matches the one
			// used in the authorize request.
			String redirect_uri = this.getRedirectUri(appId);
			StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/oauth2/access_token");
			url.append("?client_id=");
			url.append(this.getNetAppId(appId));
			url.append("&client_secret=");
			// The client secret travels in the query string along with the client id.
			url.append(this.getNetAppKey(appId));
			url.append("&grant_type=authorization_code");
			url.append("&redirect_uri=");
			url.append(URLEncoder.encode(redirect_uri));
			url.append("&code=");
			url.append(encodeParam(code));
			return url.toString();
		}

		private String getUserInfoUrlByTokenAndUid(String token, String uid,String appId) {
			StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/2/users/show.json");
			url.append("?access_token=");
			url.append(encodeParam(token));
			url.append("&uid=");
			url.append(encodeParam(uid));
			return url.toString();
		}

		@Override
		public String getRefreshTokenUrlByRefreshToken(String refreshToken,String appId) {
			StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token");
			url.append("?grant_type=refresh_token");
			url.append("&client_id=");
			url.append(this.getNetAppId(appId));
			url.append("&client_secret=");
			url.append(this.getNetAppKey(appId));
			url.append("&refresh_token=");
			url.append(encodeParam(refreshToken));
			return url.toString();
		}

		@Override
		public String getUserInfo(OauthInfo token) {
			// Makes a blocking HTTP GET to the get_uid endpoint with the access token. It returns
			// the uid field as text, or null when the response has no uid.
			String uidResult = HttpUtil.doGet(this.getUidUrl(token));
			JSONObject json = JSON.parseObject(uidResult);
			String uid = json.getString("uid");
			if(uid == null) return null;
			return uid;
		}

		private String getUidUrl(OauthInfo token) {

			StringBuilder url = new StringBuilder(ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/2/account/get_uid.json");
			url.append("?access_token=");
			url.append(encodeParam(token.getToken()));
			return url.toString();
		}

	}

	static public class SinaReslutPaser implements IReslutPaser {

		@Override
		public OauthInfo getOauthInfoByResult(String result) {
			// Returns null when the response has no access_token. Otherwise expires_in must be
			// present and an integer, because Integer.valueOf on the text "null" throws
			// NumberFormatException.
			JSONObject json = JSON.parseObject(result);
			String access_token = json.getString("access_token");
			if (access_token != null) {
				OauthInfo info = new OauthInfo();
				info.setToken(access_token);
				info.setExpiresIn(Integer.valueOf(String.valueOf(json.get("expires_in"))));
				return info;
			}
			return null;
		}

		@Override
		public IUser getSysUserByResult(String result) {
			// A null uid short-circuits to null; otherwise the user is looked up under the "Sina"
			// field.
			if(result == null) return null;
			return BaseNetOauthProvider.queryUserByFiled("Sina", result);
		}

	}

}
