/*
 * Posts enterprise WeChat application messages. send builds the JSON body by hand: buildSendData
 * adds recipients, the agent id and a type-specific section chosen by getSendContent. Image,
 * voice, video and file types first upload the model's media through WxAttach to get a media_id.
 * The body is then posted to message/send on the qyapi host, and the reply's errcode decides the
 * boolean result.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.StringEntity;

/// <summary>
/// 微信消息推送接口
/// </summary>
public class WxSend
{
	/**
	 * Path appended to the qyapi host; {0} takes the access token.
	 */
	private static final String api_url = 
			"/cgi-bin/message/send?access_token={0}&debug=1";
	private static final Logger log = LoggerFactory.getLogger(WxSend.class);
	private static final String CHARSET_UTF8 = "UTF-8";
	/// <summary>
	/// 推送通知消息
	/// </summary>
	/// <param name="model">用户推送消息模型</param>
	/// <returns>返回请求结果，默认出错时返回空字符</returns>
	public boolean send(String token, WxSendModel model)
	{
		String data = buildSendData(token, model);
		if (StringUtils.isBlank(data))
			return false;
		// The same token serves the uploads made while building data and this send.
		String url = MessageFormat.format(WxConfig.qyApiUrl() + api_url, token);
		String result = sendJsonRequest(url, data);
		WxAccessArg.WxSendResult postResult = JSONObject.parseObject(result, WxAccessArg.WxSendResult.class);
		// An errcode of 0 counts as success even when the reply lists invalid users, parties or
		// tags. Only the first non-blank list is logged, and true is still returned.
		if (postResult != null && postResult.getErrCode() == WxResultCode.SUCCESS)
		{
			if (!StringUtils.isBlank(postResult.getInvalidUser()))
				log.error("无效用户：%s", result);
			else if (!StringUtils.isBlank(postResult.getInvalidParty()))
				log.error("无效部门：%s", result);
			else if (!StringUtils.isBlank(postResult.getInvalidTag()))
				log.error("无效对象：%s", result);
			return true;
		}
		// Any other code, or a reply that parsed to null, logs the raw reply and then the request
		// body.
		log.error("发送失败：%s", result);
		log.error(data);
		return false;
	}

	/// <summary>
	/// 按照微信要求的格式拼装Json数据
	/// </summary>
	private String buildSendData(String token, WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Comma-separated recipient lists become pipe-separated, so "u1,u2" is sent as "u1|u2".
		// Each present field carries its own trailing comma.
		if (!StringUtils.isBlank(model.getToUsers()))
			sb.append(MessageFormat.format("\"touser\":\"{0}\",", model.getToUsers().replace(",", "|")));
		if (!StringUtils.isBlank(model.getToDeps()))
			sb.append(MessageFormat.format("\"toparty\":\"{0}\",", model.getToDeps().replace(",", "|")));
		if (!StringUtils.isBlank(model.getToTags()))
			sb.append(MessageFormat.format("\"totag\":\"{0}\",", model.getToTags().replace(",", "|")));
		// agentid is written as a bare JSON value, not quoted.
		sb.append(MessageFormat.format("\"agentid\":{0},", model.getAgentID()));
		sb.append(MessageFormat.format("{0},",getSendContent(token,model)));			
		// safe is always 0 and closes the object without a trailing comma, which is what lets
		// every earlier part end with one.
		sb.append("\"safe\":0");
		sb.append("}");

		return sb.toString();
	}

	private String getSendContent(String token,WxSendModel model)
	{
		// Text is the fallback for any type not listed.
		switch (model.getSendType())
		{
		case Text:
			return getTextContent(model);
		case Image:
			return getImageContent(token, model);
		case Voice:
			return getVoiceContent(token, model);
		case Video:
			return getVideoContent(token, model);
		case File:
			return getFileContent(token, model);
		case TextCard:
			return getTextCardContent(model);
		case News:
			return getNewsContent(model);
		default:
			return getTextContent(model);
		}
	}

	private String getTextContent(WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"text\",");
		sb.append("\"text\":{");
		String content = "";
		if (!StringUtils.isBlank(model.getDescription()))
			content = model.getDescription().replace("\\t", "\\n");
		sb.append(MessageFormat.format("\"content\":\"{0}\"", content));
		sb.append("}");
		return sb.toString();
	}

	private String getImageContent(String token,WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"image\",");
		sb.append("\"image\":{");
		// The upload runs while the body is being built, so a send of this type makes two
		// requests.
		sb.append(MessageFormat.format("\"media_id\":\"{0}\"", uploadToWx(token, model)));
		sb.append("}");
		return sb.toString();
	}

	private String getVoiceContent(String token,WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"voice\",");
		sb.append("\"voice\":{");
		sb.append(MessageFormat.format("\"media_id\":\"{0}\"", uploadToWx(token, model)));
		sb.append("}");
		return sb.toString();
	}

	private String getVideoContent(String token,WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"video\",");
		sb.append("\"video\":{");
		sb.append(MessageFormat.format("\"media_id\":\"{0}\"", uploadToWx(token, model)));
		sb.append(MessageFormat.format(",\"title\":\"{0}\"", model.getTitle()));
		sb.append(MessageFormat.format(",\"description\":\"{0}\"", model.getDescription()));
		sb.append("}");
		return sb.toString();
	}

	private String getFileContent(String token,WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"file\",");
		sb.append("\"file\":{");
		sb.append(MessageFormat.format("\"media_id\":\"{0}\"", uploadToWx(token, model)));
		sb.append("}");
		return sb.toString();
	}

	private String getTextCardContent(WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"textcard\",");
		sb.append("\"textcard\":{");
		// Title, description and url are always written; btntxt is added only when non-blank,
		// which is why it carries a leading comma.
		sb.append(MessageFormat.format("\"title\":\"{0}\"", model.getTitle()));
		sb.append(MessageFormat.format(",\"description\":\"{0}\"", model.getDescription()));
		sb.append(MessageFormat.format(",\"url\":\"{0}\"", model.getUrl()));
		if (!StringUtils.isBlank(model.getBtnText()))
			sb.append(MessageFormat.format(",\"btntxt\":\"{0}\"", model.getBtnText()));
		sb.append("}");
		return sb.toString();
	}

	private String getNewsContent(WxSendModel model)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"msgtype\":\"news\",");
		sb.append("\"news\":{");
		sb.append("\"articles\":[{");
		sb.append(MessageFormat.format("\"title\":\"{0}\",", model.getTitle()));
		sb.append(MessageFormat.format("\"description\":\"{0}\",", model.getDescription()));
		sb.append(MessageFormat.format("\"url\":\"{0}\",", model.getUrl()));
		// btntxt carries its own leading comma, so it is only added when present.
		sb.append(MessageFormat.format("\"picurl\":\"{0}\"", model.getPicID()));			
		if (!StringUtils.isBlank(model.getBtnText()))
			sb.append(MessageFormat.format(",\"btntxt\":\"{0}\"", model.getBtnText()));
		sb.append("}]");
		sb.append("}");
		return sb.toString();
	}

	private String uploadToWx(String token,WxSendModel model)
	{
		String type = "";
		// Maps the send type to the upload type. Any other type passes an empty type string,
		// though only the four media builders call this.
		switch (model.getSendType())
		{
			case Image:
				type = "image";
				break;
			case Voice:
				type = "voice";
				break;
			case Video:
				type = "video";
				break;
			case File:
				type = "file";
				break;
			default:
				break;
		}
		return new WxAttach().upload(token, type, model.getMediaFile());
	}

	/**
	 * Returns the response text from HttpProvider.doPost, or null when building or posting throws;
	 * the exception is only printed.
	 */
	private static String sendJsonRequest(String url, String body){
        try {
			log.info("请求参数："+body);
        	StringEntity entity = new StringEntity(body,"UTF-8");
        	ResponseHandler<String> handler = HttpProvider.getStringResponseHandler();
        	Map<String,String> headers = new HashMap<String,String>();
			// Declares a UTF-8 JSON body to match the entity's encoding.
			headers.put("Content-Type", "application/json;charset=UTF-8");
			return HttpProvider.doPost(url, entity, handler, headers);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
}
