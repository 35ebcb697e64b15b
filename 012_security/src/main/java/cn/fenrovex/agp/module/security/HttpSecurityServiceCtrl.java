/*
 * Exposes the security endpoints under /api/securityservice and runs a third-party login flow for
 * WeChat, QQ, DingTalk and Weibo. Most endpoints pass their arguments straight to the injected
 * HttpSecurityServiceImpl. The login flow needs two requests in order: threepartlogin stores a
 * random nonce in the session and redirects to the provider with a dotted state string, and
 * logincallback checks that nonce, restores the app context from the state and calls the matching
 * provider method. Each provider method trades the code for a token, reads the user's profile and
 * passes openid, nickname and avatar to WeixinService.authByOpenId, except WeChat, which hands the
 * whole exchange to WeixinService.getOpenUser.
 */
package cn.fenrovex.agp.module.security;

import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.HttpUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;
import cn.fenrovex.agp.service.model.sys.VerifyArgument;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.dingtalkcontact_1_0.models.GetUserHeaders;
import com.aliyun.dingtalkcontact_1_0.models.GetUserResponseBody;
import com.aliyun.dingtalkoauth2_1_0.Client;
import com.aliyun.dingtalkoauth2_1_0.models.GetUserTokenRequest;
import com.aliyun.dingtalkoauth2_1_0.models.GetUserTokenResponse;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping(value = "/api/securityservice")
public class HttpSecurityServiceCtrl {
	@Autowired
	HttpSecurityServiceImpl securityService;

	@RequestMapping("getCurrentUser")
	@ResponseBody
	public Object getCurrentUser() {
		return securityService.getCurrentUser();
	}

	@RequestMapping("checkLogin")
	@ResponseBody
	public Object checkLogin() {
		return securityService.checkLogin();
	}

	@RequestMapping("refreshAuthorizeUser")
	@ResponseBody
	public Object refreshAuthorizeUser(String token, String appId, String iscacheable) {
		// Only a case-insensitive "true" enables caching; null, empty or any other value gives
		// false.
		return securityService.refreshAuthorizeUser(token, appId, "true".equalsIgnoreCase(iscacheable));
	}

	@RequestMapping("authorizeUser")
	@ResponseBody
	@IgnoreAuthen
	public Object authorizeUser(@RequestBody SysUserAuthenArgument argument) {
		return securityService.authorizeUser(argument);
	}

	@RequestMapping("changeUserPassword")
	@ResponseBody
	@IgnoreAuthen
	public Object changeUserPassword(@RequestBody SysUserAuthenArgument argument) {
		return securityService.changeUserPassword(argument);
	}

	@RequestMapping("quitAuthenticateByToken")
	@ResponseBody
	public Object quitAuthenticateByToken(String token) {
		return securityService.quitAuthenticate(token);
	}

	@RequestMapping("quitAuthenticate")
	@ResponseBody
	public Object quitAuthenticate() {
		return securityService.quitAuthenticate();
	}

	@IgnoreAuthen
	@RequestMapping("resumeLogin")
	@ResponseBody
	public Object resumeLogin() {
		return securityService.resumeLogin();
	}

	@RequestMapping("fetchVerifyCode")
	@IgnoreAuthen
	public ResponseEntity<?> fetchVerifyCode(HttpServletRequest request) {
		// Without @ResponseBody, the result is wrapped in a ResponseEntity with status 200 so it
		// is still written as the response body; every request parameter is first collected into a
		// map.
		return new ResponseEntity<>(securityService.fetchVerifyCode(WebHelper.requestToMap(request)), HttpStatus.OK);
	}

	@RequestMapping("verifyAuthenticate")
	@ResponseBody
	@IgnoreAuthen
	public Boolean verifyAuthenticate(VerifyArgument argument) {
		return securityService.verifyAuthenticate(argument);
	}

	@IgnoreAuthen
	@RequestMapping("/threepartlogin")
	public String wxlogin(HttpServletRequest request,String plat, String appid, String cfgid, String acpmemberid)
			throws Exception {
		// A configured threeLogin.redirecturl is used exactly as stored, while the fallback is
		// derived from this request and already URL-encoded by getRedirectURL.
		String redriectURL = ConfigManager.getProperty("threeLogin.redirecturl") == null ? getRedirectURL(request) : ConfigManager.getProperty("threeLogin.redirecturl");
		String nonce = GeneralUtil.javaUUID();
		// The nonce is kept in the session for logincallback to compare; starting a second login
		// in the same session replaces it, so only the most recent redirect can complete.
		request.getSession().setAttribute("threeLoginState", nonce);
		// Each branch sends state as plat.cfgid.acpmemberid.appid.nonce; any plat other than
		// wechat, qq or dingding, including null, takes the Weibo branch.
		if ("wechat".equals(plat)) {
			String wxappid = ConfigManager.getProperty("wxauth.appid");
			return "redirect:" + WxConfig.openUrl() + "/connect/qrconnect?appid=" + wxappid +
					"&redirect_uri=" + redriectURL + "&response_type=code&scope=snsapi_login&state=wechat."
					+ cfgid + "." + acpmemberid + "." + appid + "." + nonce + "#wechat_redirect";
		} else if ("qq".equals(plat)) {
			String qqappid = ConfigManager.getProperty("qqauth.appid");
			return "redirect:" + ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/authorize?display=pc&response_type=code&client_id=" + qqappid +
					"&redirect_uri=" + redriectURL + "&state=qq."+ cfgid + "." + acpmemberid + "." + appid + "." + nonce;
		} else if ("dingding".equals(plat)) {
			String ddappid = ConfigManager.getProperty("ddauth.appid");
			return "redirect:" + ConfigManager.getPropertyValue("ddauth.url", "https://login.dingtalk.com") + "/oauth2/auth?redirect_uri=" + redriectURL + "&response_type=code&client_id=" + ddappid +
					"&scope=openid&prompt=consent&state=dingding."+ cfgid + "." + acpmemberid + "." + appid + "." + nonce;
		} else {
			String sinaappid = ConfigManager.getProperty("sinaauth.appid");
			return "redirect:" + ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/oauth2/authorize?client_id=" + sinaappid +
					"&response_type=code&redirect_uri=" + redriectURL + "&state=sina."+ cfgid + "." + acpmemberid + "." + appid + "." + nonce;
		}
	}

	@IgnoreAuthen
	@RequestMapping("/logincallback")
	public String logincallback(HttpServletRequest request,WebRequest webrequest) throws Exception {
		String code = request.getParameter("code");
		// Falls back to the authCode parameter when code is absent or blank.
		if (StringUtils.isBlank(code))
			code = request.getParameter("authCode");
		// state is built by wxlogin as plat.cfgid.acpmemberid.appid.nonce
		String state = request.getParameter("state");
		Object expected = request.getSession().getAttribute("threeLoginState");
		// The nonce is removed before it is checked, so each state can pass at most one callback,
		// and a failed attempt also uses it up.
		request.getSession().removeAttribute("threeLoginState");
		String[] parts = state == null ? new String[0] : state.split("\\.");
		// Rejects a missing session nonce, a state with fewer than five dot-separated parts, or a
		// last part that differs from the nonce. For example, "qq.c1.m1.APP1.n9" passes only when
		// the session holds "n9".
		if (expected == null || parts.length < 5 || !expected.equals(parts[parts.length - 1]))
			throw new IllegalStateException("invalid login state");
		String brhno = "";
		String plat = parts[0];
		String cfgid = parts[1];
		String acpmemberid = parts[2];
		String appid = parts[3];
		// An appid may carry a branch suffix: "APP1_BRH002" becomes appid "APP1" and brhno "002";
		// without the suffix brhno stays empty.
		if (appid.contains("_BRH")) {
			brhno = appid.split("_BRH")[1];
			appid = appid.split("_BRH")[0];
		}
		// Must run before the provider calls, because qqLogin, sinaLogin and wechatLogin read
		// AppContext.getCurrentAppId.
		AppContext.setCurrentAppId(appid, brhno);
		if ("wechat".equals(plat))
			wechatLogin(request, code);
		else if ("qq".equals(plat))
			qqLogin(code, appid);
		else if ("dingding".equals(plat))
			dingdingLogin(code, appid);
		else
			sinaLogin(code,appid);
		String url;
		// Outside release mode the user lands on the preview page with every value from the state;
		// in release mode only appid is carried to the root page.
		if (!ConfigManager.isRelease()) {
			url = String.format("/preview.html?cfgid=%s&acpmemberid=%s&appid=%s&brhno=%s&plt=weixin&actinsid=%s", cfgid,
					acpmemberid, appid, brhno, "MainUI_" + appid);
		} else
			url = "/?appid=" + appid;
		return "redirect:" + url;
	}

	public void sinaLogin(String code, String appid) {
		WxAccessArg.WxCorp wxCorp = new WxAccessArg.WxCorp();
		wxCorp.setCorpId(ConfigManager.getProperty("sinaauth.appid"));
		wxCorp.setAppId(AppContext.getCurrentAppId());
		wxCorp.setCorpSecret(ConfigManager.getProperty("sinaauth.appsec"));
		// The token response supplies both access_token and uid, and the uid is used as the openid
		// passed to authByOpenId.
		JSONObject access = getweiboaccesstoken(code);
		String token = (String)access.get("access_token");
		String uid = (String)access.get("uid");
		JSONObject jsonObject = getweibouserinfo(token,uid);
		System.out.println(jsonObject);
		WxAccessArg.WxUserInfo wxUserInfo = new WxAccessArg.WxUserInfo();
		wxUserInfo.setOpenId(uid);
		// The Weibo fields avatar_hd and name fill the avatar and nickname.
		wxUserInfo.setHeadImgUrl(jsonObject.getString("avatar_hd"));
		wxUserInfo.setNickName(jsonObject.getString("name"));
		WeixinService weixinService = ContextManager.findService(WeixinService.class);
		weixinService.authByOpenId( uid, WxConfig.WeixinType.SINA, wxUserInfo, appid);
	}

	/**
	 * Builds a new DingTalk OAuth client on each call; protocol and endpoint come from
	 * configuration, defaulting to https and api.dingtalk.com, and the region is fixed to central.
	 */
	public static com.aliyun.dingtalkoauth2_1_0.Client authClient() throws Exception {
		Config config = new Config();
		config.protocol = ConfigManager.getPropertyValue("ddauth.api.protocol", "https");
		config.endpoint = ConfigManager.getPropertyValue("ddauth.api.endpoint", "api.dingtalk.com");
		config.regionId = "central";
		return new com.aliyun.dingtalkoauth2_1_0.Client(config);
	}

	/**
	 * Uses the same configuration as authClient, but for the contact API, which serves the user
	 * profile.
	 */
	public static com.aliyun.dingtalkcontact_1_0.Client contactClient() throws Exception {
		Config config = new Config();
		config.protocol = ConfigManager.getPropertyValue("ddauth.api.protocol", "https");
		config.endpoint = ConfigManager.getPropertyValue("ddauth.api.endpoint", "api.dingtalk.com");
		config.regionId = "central";
		return new com.aliyun.dingtalkcontact_1_0.Client(config);
	}

	public void dingdingLogin(String code,String appid) throws Exception {
		com.aliyun.dingtalkoauth2_1_0.Client client = authClient();
		// Trades the authorization code, together with the configured client id and secret, for a
		// user access token using the authorization_code grant.
		GetUserTokenRequest getUserTokenRequest = new GetUserTokenRequest()
				.setClientId(ConfigManager.getProperty("ddauth.appid"))
				.setClientSecret(ConfigManager.getProperty("ddauth.appsec"))
				.setCode(code)
				.setGrantType("authorization_code");
		GetUserTokenResponse getUserTokenResponse = client.getUserToken(getUserTokenRequest);
		String accessToken = getUserTokenResponse.getBody().getAccessToken();
		com.aliyun.dingtalkcontact_1_0.Client client1 = contactClient();
		GetUserHeaders getUserHeaders = new GetUserHeaders();
		getUserHeaders.xAcsDingtalkAccessToken = accessToken;
		// The id "me", together with the token in the access-token header, asks for the profile of
		// the user who owns the token.
		GetUserResponseBody getUserResponseBody = client1.getUserWithOptions("me", getUserHeaders, new RuntimeOptions()).getBody();
		WxAccessArg.WxUserInfo wxUserInfo = new WxAccessArg.WxUserInfo();
		wxUserInfo.setOpenId(getUserResponseBody.getOpenId());
		wxUserInfo.setHeadImgUrl(getUserResponseBody.getAvatarUrl());
		wxUserInfo.setNickName(getUserResponseBody.getNick());
		WeixinService weixinService = ContextManager.findService(WeixinService.class);
		weixinService.authByOpenId( getUserResponseBody.getOpenId(), WxConfig.WeixinType.DD, wxUserInfo, appid);
	}

	public void qqLogin(String code,String appid) {
		WxAccessArg.WxCorp wxCorp = new WxAccessArg.WxCorp();
		wxCorp.setCorpId(ConfigManager.getProperty("qqauth.appid"));
		wxCorp.setAppId(AppContext.getCurrentAppId());
		wxCorp.setCorpSecret(ConfigManager.getProperty("qqauth.appsec"));
		// The calls must run in this order: the token is needed to look up the openid, and both
		// are needed to read the profile.
		String token = getqqaccesstoken(code);
		String openid = getqqopenid(token);
		JSONObject jsonObject = getqquserinfo(token,openid);
		System.out.println(jsonObject);
		WxAccessArg.WxUserInfo wxUserInfo = new WxAccessArg.WxUserInfo();
		wxUserInfo.setOpenId(openid);
		// figureurl_qq_1 supplies the avatar and nickname supplies the display name.
		wxUserInfo.setHeadImgUrl(jsonObject.getString("figureurl_qq_1"));
		wxUserInfo.setNickName(jsonObject.getString("nickname"));
		WeixinService weixinService = ContextManager.findService(WeixinService.class);
		weixinService.authByOpenId( openid, WxConfig.WeixinType.QQ, wxUserInfo, appid);
	}

	public void wechatLogin(HttpServletRequest request, String code) {
		WxAccessArg.WxCorp wxCorp = new WxAccessArg.WxCorp();
		wxCorp.setCorpId(ConfigManager.getProperty("wxauth.appid"));
		wxCorp.setAppId(AppContext.getCurrentAppId());
		wxCorp.setCorpSecret(ConfigManager.getProperty("wxauth.appsec"));
		WeixinService weixinService = ContextManager.findService(WeixinService.class);
		// The code exchange and the user lookup happen inside getOpenUser, using the WeChat
		// credentials and current app id set on wxCorp; the request is passed through as well.
		weixinService.getOpenUser(WxConfig.WeixinType.WX, code, request, wxCorp);
	}

	public String getRedirectURL(HttpServletRequest request) throws UnsupportedEncodingException {
		// Replaces the local address and port with the server name so the URL uses the host the
		// browser called, swaps the threepartlogin path for logincallback and UTF-8-encodes the
		// result. getRequestURL has no query string, so the incoming parameters are not carried
		// over.
		return URLEncoder.encode(request.getRequestURL().toString().
				replace(request.getLocalAddr() + ":" + request.getLocalPort(), request.getServerName()).replace("/api/securityservice/threepartlogin", "/api/securityservice/logincallback"),"UTF-8");
	}

	public JSONObject getweiboaccesstoken(String code) {
		String appid = ConfigManager.getProperty("sinaauth.appid");
		String appsec = ConfigManager.getProperty("sinaauth.appsec");
		// Posts the app credentials and code as query parameters with an empty form map; the JSON
		// reply is parsed and returned whole for sinaLogin to read.
		String gethtml = HttpUtil.post(ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/oauth2/access_token?client_id=" + appid +
				"&client_secret=" + appsec +
				"&grant_type=authorization_code&redirect_uri=http%3a%2f%2fsso.example%2fapi%2fsecurityservice%2flogincallback&code=" + code,
				new HashMap<>());
		return JSON.parseObject(gethtml);
	}

	public String getqqaccesstoken(String code) {
		String appid = ConfigManager.getProperty("qqauth.appid");
		String appsec = ConfigManager.getProperty("qqauth.appsec");
		String gethtml = HttpUtil.get(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/token?client_id=" + appid +
				"&client_secret=" + appsec +
				"&grant_type=authorization_code&redirect_uri=http%3a%2f%2fsso.example%2fapi%2fsecurityservice%2flogincallback&code=" + code);
		// The reply is read as a query string, and the value of its first key=value pair is
		// returned: "access_token=ABC&expires_in=3600" yields "ABC".
		return gethtml.split("&")[0].split("=")[1];
	}

    public String getqqopenid(String token) {
		String gethtml = HttpUtil.get(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/oauth2.0/me?access_token=" + token);
		// The reply wraps JSON in a callback(...) call, so the text between the first "(" and the
		// first ")" is parsed: callback( {"openid":"X"} ); yields "X".
		gethtml = gethtml.substring(gethtml.indexOf("(")+1,gethtml.indexOf(")"));
		return JSON.parseObject(gethtml).getString("openid");
	}

	public JSONObject getweibouserinfo(String access_token,String uid) {
		// The access token goes to HttpUtil.get as a second argument rather than in the query
		// string; the parsed body supplies name and avatar_hd.
		String body = HttpUtil.get(ConfigManager.getPropertyValue("sinaauth.url", "https://api.weibo.com") + "/2/users/show.json?uid="+uid,access_token);
		return JSON.parseObject(body);
	}

	public JSONObject getqquserinfo(String access_token,String openid) {
		String appid = ConfigManager.getProperty("qqauth.appid");
		// The token appears both in the query string and as the second HttpUtil.get argument, and
		// oauth_consumer_key carries the configured QQ app id.
		String body = HttpUtil.get(ConfigManager.getPropertyValue("qqauth.url", "https://graph.qq.com") + "/user/get_user_info?openid="+openid + "&access_token=" + access_token + "&oauth_consumer_key=" + appid,access_token);
		return JSON.parseObject(body);
	}
}
