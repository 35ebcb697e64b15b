/*
 * Reads numbered WeChat plugin settings into one model per plugin, keyed by that plugin's
 * PLUGIN[i]_APPID value, and caches the result in a static map. load first counts consecutive
 * configured indices. For each counted index it then pulls the public-account, QYWEIXIN,
 * mini-program and pay keys with the same index, filling pay app id and pay secret from fallbacks
 * when they are blank. After the first non-empty load, later calls return the cached map without
 * reading configs.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信配置文件
 * 
 */
public class WxModel
{
    /**
     * Filled from PAM_WEIXIN[i]_APPID, not from the plugin app id used as the map key.
     */
    private String wxCorpId;
    private String wxSecret;
    private String wxToken;
    private String wxAESKey;
    /**
     * load never sets this; only setCode writes it.
     */
    private String code;
    /**
     * Raw PAM_QYWEIXIN[i]_AGENTID text, stored without splitting.
     */
    private String agentIds;
    /**
     * Comes from PAM_QYWEIXIN[i]_CORPID, paired with qySecret from PAM_QYWEIXIN[i]_SECRET.
     */
    private String qyCorpId;
    private String qySecret;
    private String miniAppId;
    private String miniSecret;
    /**
     * Falls back to PLUGIN[i]_APPID when its own key is blank.
     */
    private String wechatPayAppId;
    private String wechatPayMchId;
    private String wechatPayKey;
    /**
     * Falls back to PAM_WEIXIN[i]_SECRET when its own key is blank.
     */
    private String wechatPaySecret;
    private String wechatPayNotifyHost;

    /// <summary>
    /// 拓展插件参数集合
    /// </summary>
    private static Map<String,WxModel> wxConfigureMaps = new HashMap<>();

    /// <summary>
    /// 最大插件数量
    /// </summary>
    private static final int MaxPluginSize = 10;

	public static Map<String, WxModel> load(ConfigManager.IConfiguration configs){
    	// A non-empty cache short-circuits, so configs passed later are ignored. An empty result,
    	// as from null configs, lets the next call try again.
    	if(wxConfigureMaps.size()>0)
    		return wxConfigureMaps;
    	int wxConfigTotal = 0;
    	if (configs != null)
    	{	
	        //分析有多少配置节
	        for (int i = 0; i < MaxPluginSize; i++)
	        {
	            String appIdKey = "PLUGIN[" + i + "]_APPID";
	            if (StringUtils.isBlank(configs.get(appIdKey)))
	            {
	                break;
	            }
	            wxConfigTotal++;
	        }
    	}
        
        // configs is dereferenced only when wxConfigTotal is above 0, and the null check above
        // keeps it at 0 for null configs.
        for (int i = 0; i < wxConfigTotal; i++)
        {
        	WxModel wxModel = new WxModel();

            String appId=configs.get("PLUGIN[" + i + "]_APPID");
            String wxCorpId = configs.get("PAM_WEIXIN[" + i + "]_APPID");
            String wxSecret = configs.get("PAM_WEIXIN[" + i + "]_SECRET");
            String wxToken = configs.get("PAM_WEIXIN[" + i + "]_TOKEN");
            String wxAESKey = configs.get("PAM_WEIXIN[" + i + "]_AESKEY");
            String agentIds = configs.get("PAM_QYWEIXIN[" + i + "]_AGENTID");
            String qySecret = configs.get("PAM_QYWEIXIN[" + i + "]_SECRET");
            String qyCorpId = configs.get("PAM_QYWEIXIN[" + i + "]_CORPID");
            String miniAppId = configs.get("PAM_MINIAPP[" + i + "]_APPID");
            String miniSecret = configs.get("PAM_MINIAPP[" + i + "]_SECRET");
            String payAppId = configs.get("PAM_WECHAT_PAY[" + i + "]_APPID");
            String payMchId = configs.get("PAM_WECHAT_PAY[" + i + "]_MCHID");
            String payKey = configs.get("PAM_WECHAT_PAY[" + i + "]_KEY");
            String paySecret = configs.get("PAM_WECHAT_PAY[" + i + "]_SECRET");
            String payHost = configs.get("PAM_WECHAT_PAY[" + i + "]_NOTIFYHOST");

            // Pay app id falls back to the plugin app id and pay secret to the public-account
            // secret, so a plugin without its own pay keys reuses those.
            if (StringUtils.isBlank(payAppId))
            {
                payAppId = appId;
            }
            if (StringUtils.isBlank(paySecret))
            {
                paySecret = wxSecret;
            }
            if (appId != null && !StringUtils.isEmpty(appId))
            {
            	wxModel.setWxCorpId (wxCorpId);
            	wxModel.setWxSecret (wxSecret);
            	wxModel.setWxToken (wxToken);
            	wxModel.setWxAESKey (wxAESKey);
            	wxModel.setAgentIds (agentIds);
            	wxModel.setQySecret (qySecret);
            	wxModel.setQyCorpId (qyCorpId);
            	wxModel.setMiniAppId (miniAppId);
            	wxModel.setMiniSecret (miniSecret);
            	wxModel.setWechatPayAppId (payAppId);
            	wxModel.setWechatPayMchId (payMchId);
            	wxModel.setWechatPayKey (payKey);
            	wxModel.setWechatPaySecret(paySecret);
            	wxModel.setWechatPayNotifyHost (payHost);
            	
            	// Two indices with the same PLUGIN app id collide, and the later index replaces
            	// the earlier one.
            	wxConfigureMaps.put(appId,wxModel);
            }

        }
        
        return wxConfigureMaps;
    }


    /**
	 * @return wxCorpId
	 */
	public String getWxCorpId() {
		return wxCorpId;
	}


	/**
	 * @return wxSecret
	 */
	public String getWxSecret() {
		return wxSecret;
	}


	/**
	 * @return wxToken
	 */
	public String getWxToken() {
		return wxToken;
	}


	/**
	 * @return wxAESKey
	 */
	public String getWxAESKey() {
		return wxAESKey;
	}


	/**
	 * @return code
	 */
	public String getCode() {
		return code;
	}


	/**
	 * @return agentIds
	 */
	public String getAgentIds() {
		return agentIds;
	}


	/**
	 * @return qyCorpId
	 */
	public String getQyCorpId() {
		return qyCorpId;
	}


	/**
	 * @return qySecret
	 */
	public String getQySecret() {
		return qySecret;
	}


	/**
	 * @return miniAppId
	 */
	public String getMiniAppId() {
		return miniAppId;
	}


	/**
	 * @return miniSecret
	 */
	public String getMiniSecret() {
		return miniSecret;
	}


	/**
	 * @return wechatPayAppId
	 */
	public String getWechatPayAppId() {
		return wechatPayAppId;
	}


	/**
	 * @return wechatPayMchId
	 */
	public String getWechatPayMchId() {
		return wechatPayMchId;
	}


	/**
	 * @return wechatPayKey
	 */
	public String getWechatPayKey() {
		return wechatPayKey;
	}


	/**
	 * @return wechatPaySecret
	 */
	public String getWechatPaySecret() {
		return wechatPaySecret;
	}


	/**
	 * @return wechatPayNotifyHost
	 */
	public String getWechatPayNotifyHost() {
		return wechatPayNotifyHost;
	}

	/**
	 * @param wxCorpId
	 *            the wxCorpId to set
	 */
	public void setWxCorpId(String wxCorpId) {
		this.wxCorpId = wxCorpId;
	}


	/**
	 * @param wxSecret
	 *            the wxSecret to set
	 */
	public void setWxSecret(String wxSecret) {
		this.wxSecret = wxSecret;
	}


	/**
	 * @param wxToken
	 *            the wxToken to set
	 */
	public void setWxToken(String wxToken) {
		this.wxToken = wxToken;
	}


	/**
	 * @param wxAESKey
	 *            the wxAESKey to set
	 */
	public void setWxAESKey(String wxAESKey) {
		this.wxAESKey = wxAESKey;
	}


	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * @param agentIds
	 *            the agentIds to set
	 */
	public void setAgentIds(String agentIds) {
		this.agentIds = agentIds;
	}


	/**
	 * @param qyCorpId
	 *            the qyCorpId to set
	 */
	public void setQyCorpId(String qyCorpId) {
		this.qyCorpId = qyCorpId;
	}


	/**
	 * @param qySecret
	 *            the qySecret to set
	 */
	public void setQySecret(String qySecret) {
		this.qySecret = qySecret;
	}


	/**
	 * @param miniAppId
	 *            the miniAppId to set
	 */
	public void setMiniAppId(String miniAppId) {
		this.miniAppId = miniAppId;
	}


	/**
	 * @param miniSecret
	 *            the miniSecret to set
	 */
	public void setMiniSecret(String miniSecret) {
		this.miniSecret = miniSecret;
	}


	/**
	 * @param wechatPayAppId
	 *            the wechatPayAppId to set
	 */
	public void setWechatPayAppId(String wechatPayAppId) {
		this.wechatPayAppId = wechatPayAppId;
	}


	/**
	 * @param wechatPayMchId
	 *            the wechatPayMchId to set
	 */
	public void setWechatPayMchId(String wechatPayMchId) {
		this.wechatPayMchId = wechatPayMchId;
	}


	/**
	 * @param wechatPayKey
	 *            the wechatPayKey to set
	 */
	public void setWechatPayKey(String wechatPayKey) {
		this.wechatPayKey = wechatPayKey;
	}


	/**
	 * @param wechatPaySecret
	 *            the wechatPaySecret to set
	 */
	public void setWechatPaySecret(String wechatPaySecret) {
		this.wechatPaySecret = wechatPaySecret;
	}


	/**
	 * @param wechatPayNotifyHost
	 *            the wechatPayNotifyHost to set
	 */
	public void setWechatPayNotifyHost(String wechatPayNotifyHost) {
		this.wechatPayNotifyHost = wechatPayNotifyHost;
	}
}
