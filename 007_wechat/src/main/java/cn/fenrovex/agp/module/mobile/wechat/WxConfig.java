/*
 * Keeps one WeChat credential cache per agent id and turns it into signed JS-SDK parameters.
 * getInstance hands out a shared instance whose type picks the host and endpoint. getWxAccessArg
 * refreshes the cached access token and jsapi ticket when needed, copies them into a new
 * per-request arg and signs that arg for the caller's page URL. getMediaUrl builds download links
 * from a token the caller supplies.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// 微信参数配置对象
/// </summary>
public class WxConfig
{
    public enum WeixinType
    {
        NONE, WX,QYWX,MINIAPP,SINA,QQ,DD
    }
    /**
     * Static registry shared by every caller and keyed by agent id; nothing here removes entries.
     */
    private static Map<String,WxConfig> _wxConfigDic=new HashMap<>();
    private WeixinType _wxType;
    /**
     * Cached token and ticket for this instance, shared by every getWxAccessArg call; the
     * per-request URL, nonce and signature are kept off it.
     */
    private WxAccessArg wxArg;

    /**
     * Base URLs of the WeChat hosts, from the settings wechat.api.url, wechat.qyapi.url and
     * wechat.open.url; the defaults are the real hosts.
     */
    public static String apiUrl() {
        return ConfigManager.getPropertyValue("wechat.api.url", "https://api.weixin.qq.com");
    }

    public static String qyApiUrl() {
        return ConfigManager.getPropertyValue("wechat.qyapi.url", "https://qyapi.weixin.qq.com");
    }

    public static String openUrl() {
        return ConfigManager.getPropertyValue("wechat.open.url", "https://open.weixin.qq.com");
    }

    public WxConfig()
    {

    }

    /**
     * On a hit the stored instance is returned and wxType is ignored, so the type given on the
     * first call for that agent id sticks.
     */
    public static WxConfig getInstance(WeixinType wxType,String agentId)
    {
        if (_wxConfigDic.containsKey(agentId))
        {
            return _wxConfigDic.get(agentId);
        }
        WxConfig wxConfig = new WxConfig();
        wxConfig._wxType = wxType;
        _wxConfigDic.put(agentId, wxConfig);
        return wxConfig;
    }

    /**
     * 获取配置
     */
    public WxAccessArg getWxAccessArg(String clientUrl,String appid,String secret)
    {
        // Refreshes when nothing is cached or the cached arg reports overdue; the token is fetched
        // before the ticket because the ticket URL embeds it.
        if (wxArg == null||wxArg.isOverDue())
        {
        	wxArg= new WxAccessArg();
        	wxArg.setCorpId(appid);
            getAccessToken(appid, secret);
            getTicket();
        }
        // Only the shared token, ticket and expiry are copied into a fresh arg, so each caller's
        // URL, nonce and signature stay out of the cached one.
        WxAccessArg cached = wxArg;
        WxAccessArg arg = new WxAccessArg();
        arg.setCorpId(appid);
        arg.setAccessToken(cached.getAccessToken());
        arg.setJsApiTicket(cached.getJsApiTicket());
        arg.setExpiresIn(cached.getExpiresIn());
        arg.setCreateTime(cached.getCreateTime());
        arg.setUrl(clientUrl);
        getSignature(arg);
        return arg;
    }

    /**
     * 获取accessToken
     */
    public void getAccessToken(String appid,String secret)
    {
    	if (wxArg == null)
		{
			wxArg = new WxAccessArg();
			wxArg.setCorpId(appid);
		}
        // Returns early while the cached arg is not overdue, so repeated calls go to the network
        // only after it expires.
        if (!wxArg.isOverDue())
        {
            return;
        }
        String url = "";
        // WX and MINIAPP use the client_credential endpoint on the API host and QYWX uses gettoken
        // on the qyapi host; any other type leaves url empty.
        if (_wxType==WeixinType.WX||_wxType==WeixinType.MINIAPP)
        {
            url = MessageFormat.format(apiUrl() + "/cgi-bin/token?grant_type=client_credential&appid={0}&secret={1}", appid, secret);
        }
        else if (_wxType==WeixinType.QYWX)
        {
            url = MessageFormat.format(qyApiUrl() + "/cgi-bin/gettoken?corpid={0}&corpsecret={1}", appid, secret);
        }
        String tokenStr = HttpProvider.doGetString(url);

        // A blank reply skips the update and leaves the previous token, expiry and create time as
        // they were; a parsed reply stamps the local time next to expiresIn.
        if (!StringUtils.isBlank(tokenStr))
        {
            WxAccessArg.WxTokenResult tokenJson = JSONObject.parseObject(tokenStr, WxAccessArg.WxTokenResult.class);
            if (tokenJson != null)
            {
                wxArg.setAccessToken(tokenJson.getAccessToken());
                wxArg.setExpiresIn(tokenJson.getExpiresIn());
                wxArg.setCreateTime(new Date());
            }
        }
    }

    private void getTicket()
    {
    	if (wxArg == null)
		{
			return;
		}
    	String url="";
        // Only WX and QYWX have a ticket endpoint here; for MINIAPP and other types url stays
        // empty and no request is made.
        if (_wxType==WeixinType.WX)
        {
            url = MessageFormat.format(apiUrl() + "/cgi-bin/ticket/getticket?access_token={0}&type=jsapi", wxArg.getAccessToken());
        }
        else if (_wxType==WeixinType.QYWX)
        {
            url = MessageFormat.format(qyApiUrl() + "/cgi-bin/get_jsapi_ticket?access_token={0}", wxArg.getAccessToken());
        }
        if(!StringUtils.isBlank(url)){
        	String ticketStr = HttpProvider.doGetString(url);

            if (!StringUtils.isBlank(ticketStr))
            {
                WxAccessArg.WxTicketResult ticketJson = JSONObject.parseObject(ticketStr, WxAccessArg.WxTicketResult.class);
                if (ticketJson != null)
                {
                    wxArg.setJsApiTicket(ticketJson.getTicket());
                }
            }
        }
        
    }

    /*获取媒体文件url**/
    public String getMediaUrl(String token, String media_id)
    {
        // Any type other than WX and QYWX gets an empty string.
        if (WeixinType.WX.equals(_wxType))
        {
            return MessageFormat.format(apiUrl() + "/cgi-bin/media/get?access_token={0}&media_id={1}", token, media_id);
        }
        else if (WeixinType.QYWX.equals(_wxType))
        {
            return MessageFormat.format(qyApiUrl() + "/cgi-bin/media/get?access_token={0}&media_id={1}", token, media_id);
        }
        return "";
    }

    private void getSignature(WxAccessArg arg)
    {
        WxHelper helper = new WxHelper() ;
        // 16 characters drawn from digits and lower- and upper-case letters, a pool of 62 symbols.
        arg.setNonceStr(helper.getRandomString(16, true, true, true, false, ""));
        arg.setTimestamp(helper.getTimeStamp());
        // Keys are joined in the fixed order jsapi_ticket, noncestr, timestamp, url. The timestamp
        // goes through String.valueOf because MessageFormat would format a raw number with
        // grouping, turning 12345 into 12,345.
        String signText = MessageFormat.format("jsapi_ticket={0}&noncestr={1}&timestamp={2}&url={3}", arg.getJsApiTicket(), arg.getNonceStr(), String.valueOf(arg.getTimestamp()), arg.getUrl());
        arg.setSignature(EncryptProvider.sha1(signText, Charset.forName("UTF-8")).toLowerCase());
    }

	public void setWxArg(WxAccessArg wxArg) {
		this.wxArg = wxArg;
	}

	public void set_wxType(WeixinType _wxType) {
		this._wxType = _wxType;
	}

	public WxAccessArg getWxArg() {
		return wxArg;
	}

	public WeixinType get_wxType() {
		return _wxType;
	}
}
