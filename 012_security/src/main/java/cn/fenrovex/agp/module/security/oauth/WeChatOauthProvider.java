/*
 * Supplies WeChat website login as the Spring bean WeChatProvider, wired like the Sina provider
 * from a URL builder and a response parser passed to BaseNetOauthProvider. Each application's
 * appId and appKey come from the WeChat parameters of SysAppAuthCfg and are cached per
 * application. Hosts come from WxConfig's open and API URLs. No extra request is made for the user
 * id: the token response already carries openid. The parser stores that openid in OauthInfo, and
 * getUserInfo returns it for lookup under the WeiXin field.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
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

@Component("WeChatProvider")
public class WeChatOauthProvider extends BaseNetOauthProvider {

	

	
	
	static public class WeChatOAuthConfigs implements IOAuthConfigs {
		// WeChat parameters per application, parsed once from the auth config
		Map<String, Map<String,String>> appParams = new HashMap<String, Map<String,String>>();
		/**
		 * Parses the config once per appId and caches the result, including a null map, so any
		 * later key for that appId is read from appParams.
		 */
		private String getWeChatSetting(String appId,String key) {
			if(!this.appParams.containsKey(appId)){
				SysAppAuthCfg sysAppAuthCfg = NetOauthProvider.getSysAppAuthCfg(appId);
				Map<String, String> map = NetOauthProvider.parseParam(sysAppAuthCfg.getWeChatParms());
				this.appParams.put(appId, map);
			}
			if (this.appParams.get(appId) != null)
				return this.appParams.get(appId).get(key);
			return null;
		}

		private String getNetAppId(String appId) {
			return this.getWeChatSetting(appId, "appId");
		}

		private String getNetAppKey(String appId) {
			return this.getWeChatSetting(appId, "appKey");
		}

		private static String encodeParam(String value) {
			return value == null ? null : URLEncoder.encode(value);
		}

		

		@Override
		public String getRedirectUri(String appId) {
			String provider = "WeChatProvider";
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
					WxConfig.openUrl() + "/connect/qrconnect?appid=");
			url.append(this.getNetAppId(appId)).append("&redirect_uri=");
			url.append(URLEncoder.encode(this.getRedirectUri(appId)));
			return url.toString();
		}
		
		
		
		@Override
		public String getTokenUrlByCode(String code, String appId) {
			// WeChat names the parameters appid and secret, and this request carries no
			// redirect_uri.
			StringBuilder url = new StringBuilder(WxConfig.apiUrl() + "/sns/oauth2/access_token");
			url.append("?appid=");
			url.append(this.getNetAppId(appId));
			url.append("&secret=");
			url.append(this.getNetAppKey(appId));
			url.append("&code=");
			url.append(encodeParam(code));
			url.append("&grant_type=authorization_code");
			return url.toString();
		}
		
		private String getUserInfoUrlByTokenAndOpenId(String token, String openId) {
			StringBuilder url = new StringBuilder(WxConfig.apiUrl() + "/sns/userinfo");
			url.append("?access_token=");
			url.append(encodeParam(token));
			url.append("&openid=");
			url.append(encodeParam(openId));
			return url.toString();
		}

		
		@Override
		public String getRefreshTokenUrlByRefreshToken(String refreshToken, String appId) {
			// Only appid and the refresh token are sent; the app secret is not part of this URL.
			StringBuilder url = new StringBuilder(WxConfig.apiUrl() + "/sns/oauth2/refresh_token");
			url.append("?appid=");
			url.append(this.getNetAppId(appId));
			url.append("&grant_type=refresh_token");
			url.append("&refresh_token=");
			url.append(encodeParam(refreshToken));
			return url.toString();
		}
		
		
		@Override
		public String getUserInfo(OauthInfo token) {
			
			// Makes no network call. It returns the openid captured by WeChatReslutPaser, so the
			// OauthInfo passed in must come from that parser or have its openId set.
			return token.getOpenId();
		}
		
		
	}
	
	
	static public class WeChatReslutPaser implements IReslutPaser {
		
		
		@Override
		public OauthInfo getOauthInfoByResult(String result) {
			// Returns null without access_token. Otherwise it keeps the token, the lifetime
			// (expires_in must be an integer or Integer.valueOf throws), the refresh_token and the
			// openid.
			JSONObject json = JSON.parseObject(result);
			String access_token = json.getString("access_token");
			if (access_token != null) {
				OauthInfo info = new OauthInfo();
				info.setToken(access_token);
				info.setExpiresIn(Integer.valueOf(String.valueOf(json.get("expires_in"))));
				info.setRefreshToken(String.valueOf(json.get("refresh_token")));
				info.setOpenId(json.getString("openid"));
				return info;
			}
			return null;
		}
		@Override
		public IUser getSysUserByResult(String result) {
			if(result == null) return null;
			return BaseNetOauthProvider.queryUserByFiled("WeiXin",result);
		}
	}

	public WeChatOauthProvider(){
		// Each provider instance gets its own config object, so its per-app cache is not shared
		// with other providers.
		super(new WeChatOAuthConfigs(), new WeChatReslutPaser());
	}
	
}
