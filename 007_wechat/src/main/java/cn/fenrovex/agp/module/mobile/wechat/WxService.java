/*
 * Wraps WeChat server API calls for one account type and agent, each needing an access token from
 * the WxConfig chosen at construction. Media downloads go through checkIsOverDue, which fetches or
 * renews the access arg before the token is read. Menu, material and message calls instead call
 * getAccessToken directly and then read the token from config.getWxArg(). Each call builds its URL
 * from WxConfig.apiUrl() or getMediaUrl and runs the request through HttpProvider. It then returns
 * the raw body, or parses it with fastjson and checks the errcode. checkServer needs no token and
 * only verifies a callback signature.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.text.MessageFormat;

/**
 * 微信相关接口的操作
 */
public class WxService {
	public static final String Key_WxOpenToken = "wxopentoken";
	public static final String Key_WxOpenInfo = "wxopeninfo";
	private WxConfig config = null;

	/**
	 * The config is looked up once here and reused by every later call on this instance.
	 */
	public WxService(WxConfig.WeixinType wxType, String agentId) {
		config = WxConfig.getInstance(wxType, agentId);
	}

	/**
	 * Fetches the token when none is cached yet, and refreshes the cached token when it has
	 * expired.
	 */
	public InputStream getData(WxAccessArg.WxCorp corp, String media_id, RefObject<String> filename) {
		checkIsOverDue(corp);//判断token是否过期
		String token = config.getWxArg().getAccessToken();
		String url = config.getMediaUrl(token, media_id);
		return HttpProvider.doGetFileStream(url, filename);
	}

	/**
	 * Same token path as getData, but returns the whole file as bytes instead of a stream.
	 */
	public byte[] getByteData(WxAccessArg.WxCorp corp, String media_id, RefObject<String> filename) {
		checkIsOverDue(corp);//判断token是否过期
		String token = config.getWxArg().getAccessToken();
		String url = config.getMediaUrl(token, media_id);
		return HttpProvider.doGetFileByte(url, filename);
	}

	/**
	 * Fetches the token when no arg is cached yet, then reloads access info, using the URL kept
	 * from the previous access arg, when it has expired.
	 */
	private void checkIsOverDue(WxAccessArg.WxCorp corp) {
		// Runs before the expiry check so that isOverDue is only reached after a token request has
		// been made for an empty config.
		if (config.getWxArg() == null) {
			config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		}
		if (config.getWxArg().isOverDue()) {
			config.getWxAccessArg(config.getWxArg().getUrl(), corp.getCorpId(), corp.getCorpSecret());
		}
	}

	public WxAccessArg getWxAccessArg(String url, WxAccessArg.WxCorp corp) {
		return config.getWxAccessArg(url, corp.getCorpId(), corp.getCorpSecret());
	}

	public String checkServer(CheckServerArg arg) {
		// An empty encrypted message is passed, so only token, timestamp and nonce are supplied to
		// the check. A result of 0 counts as verified and returns the echostr unchanged; any other
		// code gives the literal "fail".
		int verifyResult = WXBizMsgCrypt.verifySignature(arg.getToken(), arg.getTimestamp(), arg.getNonce(), "", arg.getSignature());
		if (verifyResult == 0) {
			return arg.getEchostr();
		} else {
			return "fail";
		}
	}

	public String addMenu(WxAccessArg.WxCorp corp, String data) {
		// Blank data returns an empty string before any token or network request.
		if (StringUtils.isBlank(data)) {
			return "";
		}

		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		// MessageFormat fills {0} with the token; the template must not contain single quotes,
		// which MessageFormat treats as quoting.
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/menu/create?access_token={0}", token);
		String result = HttpProvider.doPostFormAndGetStringBody(url, data);

		WxAccessArg.WxHttpResult menuResult = JSONObject.parseObject(result, WxAccessArg.WxHttpResult.class);

		// Success comes back as the errcode turned into a string. On a null parse result or a
		// failure code the raw response text is returned, so callers tell the two apart by
		// comparing against the success code's string form.
		if (menuResult != null && menuResult.getErrCode() == WxResultCode.SUCCESS) {
			return String.valueOf(menuResult.getErrCode());
		}
		return result;
	}

	public String getMenu(WxAccessArg.WxCorp corp) {
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/menu/get?access_token={0}", token);
		return HttpProvider.doGetString(url);
	}

	/**
	 * Returns null both on a failure errcode and on a null parse result, which drops the error
	 * body; getAllMenuString returns the same response unparsed.
	 */
	public WxAccessArg.WxMenuResult getAllMenu(WxAccessArg.WxCorp corp) {
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/get_current_selfmenu_info?access_token={0}", token);
		String result = HttpProvider.doGetString(url);
		// SupportNonPublicField lets fastjson fill non-public fields of WxMenuResult.
		WxAccessArg.WxMenuResult menuResult = JSONObject.parseObject(result, WxAccessArg.WxMenuResult.class, Feature.SupportNonPublicField);
		if (menuResult != null && menuResult.getErrCode() == WxResultCode.SUCCESS) {
			return menuResult;
		}
		return null;
	}

	public String getAllMenuString(WxAccessArg.WxCorp corp) {
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/get_current_selfmenu_info?access_token={0}", token);
		return HttpProvider.doGetString(url);
	}

	public String getMediaList(WxAccessArg.WxCorp corp) {//获取图片素材列表
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/material/batchget_material?access_token={0}", token);
		// Only the first 20 image items at offset 0 are requested; later items need another
		// request with a larger offset.
		String data = "{\"type\":\"image\",\"offset\":0,\"count\":20}";//type:图片image/语音voice/视频video/图文news//等
		return HttpProvider.doPostFormAndGetStringBody(url, data);
	}

	public String delMenu(WxAccessArg.WxCorp corp) {//删除菜单
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		String url = MessageFormat.format(WxConfig.apiUrl() + "/cgi-bin/menu/delete?access_token={0}", token);
		return HttpProvider.doGetString(url);
	}

	/**
	 * The boolean is whatever WxSend.send reports for the fetched token and the given model.
	 */
	public boolean sendMsg(WxAccessArg.WxCorp corp, WxSendModel model) {
		WxSend send = new WxSend();
		config.getAccessToken(corp.getCorpId(), corp.getCorpSecret());
		String token = config.getWxArg().getAccessToken();
		return send.send(token, model);
	}
}
