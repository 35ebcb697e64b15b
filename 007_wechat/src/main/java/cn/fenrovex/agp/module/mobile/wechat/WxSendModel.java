/*
 * Turns a client send request into the escaped, parameter-filled fields of an outgoing message.
 * WxSendClientModel holds the raw request as bound from JSON, with a lowercase send-type string
 * and two parameter maps. initDataFromClient maps that string onto WxSendType, escapes the
 * recipient and agent fields, and merges the parameters under uppercase keys. It then runs each
 * text field through getReplaceStr to escape quotes and substitute "@@" markers. The JsonProperty
 * setters can also fill the model straight from JSON, and values stored that way skip all of this
 * preparation.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are only as prepared as the path that filled them: initDataFromClient escapes and
 * substitutes, while the setters store values untouched.
 */
public class WxSendModel {
	@JsonProperty("SendType")
	private WxSendType sendType;

	@JsonProperty("ToUsers")
	private String toUsers;

	@JsonProperty("ToDeps")
	private String toDeps;

	@JsonProperty("ToTags")
	private String toTags;

	@JsonProperty("AgentID")
	private String agentID;

	@JsonProperty("Title")
	private String title;

	@JsonProperty("Description")
	private String description;

	@JsonProperty("Url")
	private String url;

	@JsonProperty("PicID")
	private String picID;

	@JsonProperty("MediaID")
	private String mediaID;

	@JsonProperty("BtnText")
	private String btnText;

	/**
	 * initDataFromClient never sets this field; it stays null unless setMediaFile or JSON binding
	 * supplies it.
	 */
	@JsonProperty("MediaFile")
	private HttpProvider.TransportFile mediaFile;

	/**
	 * Overwrites every field except mediaFile. The client model must be complete first, since its
	 * parameter maps feed the substitution of the text fields.
	 */
	public void initDataFromClient(WxSendClientModel clientModel) {
		// The match is exact and case-sensitive. "Text" or an unknown value falls to default and
		// leaves sendType as it was, which is null on a fresh model, and a null send type throws
		// NullPointerException from the string switch.
		switch (clientModel.getSendType()) {
		case "text":
			sendType = WxSendType.Text;
			break;
		case "image":
			sendType = WxSendType.Image;
			break;
		case "voice":
			sendType = WxSendType.Voice;
			break;
		case "video":
			sendType = WxSendType.Video;
			break;
		case "file":
			sendType = WxSendType.File;
			break;
		case "textcard":
			sendType = WxSendType.TextCard;
			break;
		case "news":
			sendType = WxSendType.News;
			break;
		default:
			break;
		}
		// the fields go into the JSON body of the send as they are: recipients and parameter values
		// are escaped as JSON text, the text fields get their double quotes escaped
		toUsers = escape(clientModel.getToUsers());
		toDeps = escape(clientModel.getToDeps());
		toTags = escape(clientModel.getToTags());
		agentID = escape(clientModel.getAgentID());

		// Holds the merged parameters for getReplaceStr, keyed in upper case with values already
		// escaped; if both client maps are empty it stays empty and no substitution happens.
		Map<String, String> param = new HashMap<>();
		// 先加载InputParma，在加载ShareParma时如果有同名的就覆盖了，ShareParam优先级高，符合正常逻辑
		for (Map.Entry<String, String> p : clientModel.getInputParams().entrySet()) {
			// Upper-casing folds keys that differ only in case: input keys "name" and "Name" both
			// land on "NAME", and whichever the HashMap iterates last wins. A null map stored
			// through the setter throws NullPointerException here.
			param.put(p.getKey().toUpperCase(), escape(p.getValue()));
		}
		for (Map.Entry<String, String> p : clientModel.getShareParams().entrySet()) {
			// Example: input {"id":"1"} and share {"ID":"2"} leave {"ID":"2"}.
			param.put(p.getKey().toUpperCase(), escape(p.getValue()));
		}

		// The text fields get their double quotes escaped, e.g. say "hi" becomes say \"hi\", as they
		// are inserted into a quoted string later; the media id names an attachment and is not sent.
		title = getReplaceStr(clientModel.getTitle(), param, true);
		description = getReplaceStr(clientModel.getDescription(), param, true);
		url = getReplaceStr(clientModel.getUrl(), param, true);
		picID = getReplaceStr(clientModel.getPicID(), param, true);
		// Uses the overload without quote escaping, so a quote written in the media id template
		// stays bare; parameter values substituted into it are still escaped.
		mediaID = getReplaceStr(clientModel.getMediaID(), param);
		btnText = getReplaceStr(clientModel.getBtnText(), param, true);
	}

	/**
	 * Backslashes are doubled before quotes are escaped; in the reverse order the backslash added
	 * before each quote would be doubled too. Example: a\b"c becomes a\\b\"c, and null stays null.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private String getReplaceStr(String template, Map<String, String> param) {
		return getReplaceStr(template, param, false);
	}

	/**
	 * Returns the template unchanged when it is blank, has no "@@" marker, or there are no
	 * parameters. Quote escaping is applied to the template before substitution; the substituted
	 * values come escaped already.
	 */
	private String getReplaceStr(String template, Map<String, String> param, boolean escapeQuote) {
		// Only double quotes are escaped here, not backslashes: say "@@X" becomes say \"@@X\".
		// Because this runs before substitution, quotes inside substituted values are not escaped
		// a second time.
		if (escapeQuote && !StringUtils.isBlank(template)) {
			template = template.replace("\"","\\\"");
		}
		if (!StringUtils.isBlank(template) && template.contains("@@") && param.size() > 0) {
			// ExpressHelper.replace writes its output into the RefObject instead of returning it,
			// so the result is read back through getArgValue.
			RefObject<String> result = new RefObject<>();
			ExpressHelper.replace(template, result, param);
			return result.getArgValue();
		} else {
			return template;
		}
	}

	public WxSendType getSendType() {
		return sendType;
	}

	public String getToUsers() {
		return toUsers;
	}

	public String getToDeps() {
		return toDeps;
	}

	public String getToTags() {
		return toTags;
	}

	public String getAgentID(){
		return agentID;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getPicID() {
		return picID;
	}

	public String getMediaID() {
		return mediaID;
	}

	public String getBtnText() {
		return btnText;
	}

	public HttpProvider.TransportFile getMediaFile() {
		return mediaFile;
	}

	@JsonProperty("SendType")
	public void setSendType(WxSendType sendType) {
		this.sendType = sendType;
	}

	@JsonProperty("ToUsers")
	public void setToUsers(String toUsers) {
		this.toUsers = toUsers;
	}

	@JsonProperty("ToDeps")
	public void setToDeps(String toDeps) {
		this.toDeps = toDeps;
	}

	@JsonProperty("ToTags")
	public void setToTags(String toTags) {
		this.toTags = toTags;
	}

	@JsonProperty("AgentID")
	public void setAgentID(String agentID){
		this.agentID=agentID;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}
	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("Url")
	public void setUrl(String url) {
		this.url = url;
	}


	@JsonProperty("PicID")
	public void setPicID(String picID) {
		this.picID = picID;
	}

	@JsonProperty("MediaID")
	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	@JsonProperty("BtnText")
	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	@JsonProperty("MediaFile")
	public void setMediaFile(HttpProvider.TransportFile mediaFile) {
		this.mediaFile = mediaFile;
	}

	/**
	 * The raw request as bound from JSON; initDataFromClient only reads it.
	 */
	public static class WxSendClientModel {
		@JsonProperty("SendType")
		private String sendType;

		@JsonProperty("ToUsers")
		private String toUsers;

		@JsonProperty("ToDeps")
		private String toDeps;

		@JsonProperty("ToTags")
		private String toTags;

		@JsonProperty("AgentID")
		private String agentID;

		@JsonProperty("Title")
		private String title;

		@JsonProperty("Description")
		private String description;

		@JsonProperty("Url")
		private String url;

		@JsonProperty("PicID")
		private String picID;

		@JsonProperty("MediaID")
		private String mediaID;

		@JsonProperty("BtnText")
		private String btnText;

		@JsonProperty("InputParams")
		private Map<String, String> inputParams;

		@JsonProperty("ShareParams")
		private Map<String, String> shareParams;

		/**
		 * Both maps start empty so that a request without InputParams or ShareParams still loops
		 * cleanly in initDataFromClient.
		 */
		public WxSendClientModel() {
			inputParams = new HashMap<>();
			shareParams = new HashMap<>();
		}

		public String getSendType() {
			return sendType;
		}

		public String getToUsers() {
			return toUsers;
		}

		public String getToDeps() {
			return toDeps;
		}

		public String getToTags() {
			return toTags;
		}

		public String getAgentID(){
			return agentID;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}

		public String getPicID() {
			return picID;
		}

		public String getMediaID() {
			return mediaID;
		}

		public String getBtnText() {
			return btnText;
		}

		/**
		 * Returns the live map, not a copy, so a caller's changes show up in the next
		 * initDataFromClient.
		 */
		public Map<String, String> getInputParams() {
			return inputParams;
		}

		public Map<String, String> getShareParams() {
			return shareParams;
		}

		@JsonProperty("SendType")
		public void setSendType(String sendType) {
			this.sendType = sendType;
		}

		@JsonProperty("ToUsers")
		public void setToUsers(String toUsers) {
			this.toUsers = toUsers;
		}

		@JsonProperty("ToDeps")
		public void setToDeps(String toDeps) {
			this.toDeps = toDeps;
		}

		@JsonProperty("ToTags")
		public void setToTags(String toTags) {
			this.toTags = toTags;
		}

		@JsonProperty("AgentID")
		public void setAgentID(String agentID){
			this.agentID=agentID;
		}

		@JsonProperty("Title")
		public void setTitle(String title) {
			this.title = title;
		}

		@JsonProperty("Description")
		public void setDescription(String description) {
			this.description = description;
		}

		@JsonProperty("Url")
		public void setUrl(String url) {
			this.url = url;
		}

		@JsonProperty("PicID")
		public void setPicID(String picID) {
			this.picID = picID;
		}

		@JsonProperty("MediaID")
		public void setMediaID(String mediaID) {
			this.mediaID = mediaID;
		}

		@JsonProperty("BtnText")
		public void setBtnText(String btnText) {
			this.btnText = btnText;
		}

		@JsonProperty("InputParams")
		public void setInputParams(Map<String, String> inputParams) {
			this.inputParams = inputParams;
		}

		@JsonProperty("ShareParams")
		public void setShareParams(Map<String, String> shareParams) {
			this.shareParams = shareParams;
		}
	}
}
