/*
 * Holds one application's configuration, fetched through the model service, with a settings map
 * and an optional parent configuration that parameter lookups fall back to. getSysAppCfg passes
 * the app id through AppContext.getAppIdNoBrno, using the current app when the id is blank, then
 * invokes "fetchSysAppCfg". Any failure in that call is rethrown as AppException.
 * getParameterValue searches the settings, then the parent chain, then two fixed keys, then a
 * field of the same name. Password checks read length and character-class parameters, build a
 * lookahead regex and message in buildPasswordRegex, and throw LoginException when the password
 * does not match.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.AgpCons;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class SysAppCfg extends StructalEntity {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	String appId;
	String appName;
	Integer platType;
	String entryActInsId;
	String mainFrameActInsId;
	String mainFrameFun;
	String themeid;
	String themeName;
	String themeidv2;
	String uistyleid;
	boolean themeOverride;
	String brhNo;
	String cfgid;
	String acpmemberid;
	String saltcode;
	@XmlTransient
	String ftpPath;
	String ui;
	String uilib;
	List<String> globalStyles;
	boolean autoLogin;
	/**
	 * Raw parameter values keyed by name; tryGetParamer and the enable* methods call get on it
	 * directly, so it must be set before they run.
	 */
	Map<String, Object> settings;
	@XmlTransient
	String host;
	String mainAppId;
	String authTicketName;
	String version;
	Integer authContext;

	/// <summary>
	/// 脚本路由文件列表
	/// </summary>
	@JsonIgnore
	@JSONField(serialize = false)
	List<String> routers;

	/// <summary>
	/// 脚本客户端路由文件列表
	/// </summary>
	@JsonIgnore
	@JSONField(serialize = false)
	List<String> clientRouters;

	/// <summary>
	/// 路由文件结构（key：文件名称（或路由名称），value：key：内容文本，value：文件相对路径）
	/// </summary>
	@JsonIgnore
	@JSONField(serialize = false)
	@XmlTransient
	Map<String, KeyValue<String, String>> routerFiles;

	/**
	 * Returns the input appId unchanged when the configuration has no parent, and returns the
	 * parent's own appId otherwise; fetch errors surface as AppException from getSysAppCfg.
	 */
	public static String getParentAppId(String appId) {
		SysAppCfg app = SysAppCfg.getSysAppCfg(appId, true);
		if (app != null && app.getParentAppCfg() != null)
			return app.getParentAppCfg().getAppId();
		else
			return appId;
	}

	/**
	 * Appends the found value to the caller's builder and returns true, recursing up parentAppCfg
	 * until a config has no parent; on a miss the builder is emptied, including anything it held
	 * before the call. Example: key absent here but "6,16" in the parent leaves the builder
	 * holding "6,16" and returns true.
	 */
	public boolean tryGetParamer(String key, StringBuilder value) {
		Object result = settings.get(key);
		if (result != null) {
			value.append(result.toString());
			return true;
		}
		// A nested miss has already cleared the builder, so only a hit needs an early return here.
		if (parentAppCfg != null) {
			if (parentAppCfg.tryGetParamer(key, value))
				return true;
		}
		if (value != null)
			value.delete(0, value.length());
		return false;
	}

	/**
	 * Lookup order means a settings entry, even an inherited one, shadows the fixed keys and any
	 * field of the same name; null is returned when nothing matches.
	 */
	public String getParameterValue(String key) {
		StringBuilder value = new StringBuilder();
		if (tryGetParamer(key, value))
			return value.toString();
		// Only these two "app." keys are recognised, compared case-insensitively.
		if ("app.platType".equalsIgnoreCase(key))
			return Convert.toString(getPlatType());
		else if ("app.appName".equalsIgnoreCase(key))
			return getAppName();
		// The key itself is used as a field name on this object, so a key such as "version" yields
		// the version field when no setting overrides it.
		Object val = ReflectUtils.getFieldValue(this, key);
		if (val != null)
			return val.toString();
		return null;
	}

	public static SysAppCfg getSysAppCfg(String appId, boolean cache) {
		return SysAppCfg.getSysAppCfg(appId, null, cache);
	}

	/**
	 * themeid may be null, as the two-argument overload passes; the cache flag is forwarded
	 * unchanged to the service.
	 */
	public static SysAppCfg getSysAppCfg(String appId, String themeid, boolean cache) {
		if (StringUtils.isBlank(appId))
			appId = AppContext.getCurrentAppId();
		appId = AppContext.getAppIdNoBrno(appId);
		try {
			return (SysAppCfg) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchSysAppCfg",
					new Object[] { appId, themeid, cache });
		} catch (Exception e) {
			// The normalized appId is put in the message so a failed fetch can be traced to the
			// exact id requested.
			throw new AppException("获取应用配置异常：" + appId, e);
		}
	}

	/**
	 * Enforcement happens only when a non-blank regex was built; matches() must consume the whole
	 * password, which the trailing ".*$" allows after the zero-width lookaheads.
	 */
	public void checkPassword(String pwd) throws LoginException {
		// 检查密码强度
		RefObject<String> passwordRegex = new RefObject<>(null);
		RefObject<String> passwordErrMsg = new RefObject<>(null);
		if (loginPasswordStrentchCheck(passwordRegex, passwordErrMsg)) {
			Pattern regex = Pattern.compile(passwordRegex.getArgValue());
			Matcher matcher = regex.matcher(pwd);
			if (!matcher.matches())
				throw new LoginException("密码格式不正确。" + passwordErrMsg.getArgValue());
		}
	}

	/**
	 * App parameters take priority for the length, and the authentication config is read for the
	 * current app from AppContext rather than for this object's appId. Returns true only when the
	 * built regex is non-blank.
	 */
	public boolean loginPasswordStrentchCheck(RefObject<String> regex, RefObject<String> errMsg) {
		String wordType = getParameterValue("PAM_WORDTYPE");// 密码构成
		String wordLen = getParameterValue("PAM_WORDLEN");// 密码长度
		SysAppAuthCfg sysAppAuthCfg = SysAppAuthCfg.getSysAppAuthCfg(AppContext.getCurrentAppId(), true);
		// The configured type is passed separately rather than substituted, because
		// buildPasswordRegex combines both flag strings position by position.
		String cfgWordType = sysAppAuthCfg.getWordType();// 认证配置的密码构成
		if (StringUtils.isBlank(wordLen))
			wordLen = sysAppAuthCfg.getWordLen();
		buildPasswordRegex(wordType, cfgWordType, wordLen, regex, errMsg, "密码");
		return !StringUtils.isBlank(regex.getArgValue());
	}

	/**
	 * Passes no authentication-config type and an empty display name, so the message starts
	 * directly with the length wording.
	 */
	public static void buildPasswordRegex(String wordType, String wordlen, RefObject<String> pwdRegex,
			RefObject<String> pwdMsg) {
		buildPasswordRegex(wordType, null, wordlen, pwdRegex, pwdMsg, "");
	}

	/**
	 * wordlen is "min" or "min,max"; wordType is a flag string whose positions 0–3 mean special
	 * character, digit, uppercase letter and any letter when set to '1'. Results go to the two
	 * RefObjects: a regex of lookaheads ending in ".*$" and a comma-trimmed message, or an empty
	 * regex and a null message when neither input adds a rule.
	 */
	public static void buildPasswordRegex(String wordType, String cfgWordType, String wordlen,
			RefObject<String> pwdRegex, RefObject<String> pwdMsg, String fieldDisplayName) {
		StringBuilder regex = new StringBuilder();
		StringBuilder msg = new StringBuilder(fieldDisplayName);
		if (!StringUtils.isBlank(wordlen)) {
			String[] ww = wordlen.split(",");
			boolean hasMax = ww.length > 1;
			boolean same = hasMax && ww[0].trim().equals(ww[1].trim());
			// A lone minimum gets a trailing comma so the quantifier is open-ended: "8" becomes
			// "(?=^.{8,}$)" with message "长度最小8个字符", while "6,16" becomes "(?=^.{6,16}$)" with
			// "长度6-16个字符".
			String wordLen = hasMax ? wordlen : (wordlen + ",");
			regex.append(String.format("(?=^.{%s}$)", wordLen));
			// Equal bounds such as "8,8" read as an exact length, and a minimum of "0" such as
			// "0,20" reads as "长度不超过20个字符".
			if (same)
				msg.append(String.format("长度必须为%s个字符", ww[0]));
			else if (hasMax) {
				if ("0".equals(ww[0].trim()))
					msg.append("长度不超过").append(ww[1].trim()).append("个字符");
				else
					msg.append("长度").append(wordLen.replace(",", "-")).append("个字符");
			} else
				msg.append(String.format("长度最小%s个字符", wordLen.replace(",", "")));
		}
		// The loop walks wordType's length only, so set positions in cfgWordType past that length
		// add nothing once wordType is non-blank.
		if (StringUtils.isBlank(wordType))
			wordType = cfgWordType;
		if (!StringUtils.isBlank(wordType)) {
			boolean hasType = false;
			for (int i = 0; i < wordType.length(); i++) {
				// A position counts when either flag string has '1' there. Example: wordType
				// "0100" and cfgWordType "0010" require a digit and an uppercase letter, giving
				// "密码必须包含数字,大写字母" after trimming.
				if (wordType.charAt(i) == '1'
						|| StringUtils.isNotEmpty(cfgWordType) && i < cfgWordType.length()
								&& cfgWordType.charAt(i) == '1') {
					// The "必须包含" phrase is written once, before the first required class.
					if (!hasType) {
						hasType = true;
						msg.append("必须包含");
					}
					switch (i) {
					case 0:
						regex.append("(?=.*[~!@#$%^&*()\\-_=+{};:,<.>\\\\\\/\\[\\]]+)");
						msg.append("特殊字符,");
						break;
					case 1:
						regex.append("(?=.*\\d)");
						msg.append("数字,");
						break;
					case 2:
						regex.append("(?=.*[A-Z])");
						msg.append("大写字母,");
						break;
					// Position 3 accepts either case, unlike position 2 which demands uppercase.
					case 3:
						regex.append("(?=.*[a-zA-Z])");
						msg.append("字母,");
						break;
					}
				}
			}
		}
		// An empty regex (not null) is what makes loginPasswordStrentchCheck return false and
		// checkPassword skip validation.
		if (regex.length() > 0) {
			regex.append(".*$");
			pwdMsg.argValue = StringUtils.trimEnd(msg.toString(), ',');
		} else
			pwdMsg.argValue = null;
		pwdRegex.argValue = regex.toString();
	}

	/**
	 * Example: appId "APP1" with brhNo "001" gives "APP1_BRH001"; an appId already ending in that
	 * suffix, or a blank brhNo, returns appId as is.
	 */
	public String getAppIdWithBrh() {
		if (!StringUtils.isBlank(brhNo)) {
			String suffix = "_BRH" + brhNo;
			if (!appId.endsWith(suffix))
				return appId + suffix;
		}
		return appId;
	}

	/**
	 * 获取有效的父级应用，返回有机构号的父级应用ID
	 * 
	 * @return
	 */
	public static String parentAppIdOrDefault() {
		String appId = AppContext.getCurrentAppId();
		// The configuration is looked up by the id without branch number, while the result is
		// built through AppContext.getCurrentAppId; with no parent the current app id is returned.
		SysAppCfg sysAppCfg = SysAppCfg.getSysAppCfg(AppContext.getCurrentAppIdNoBrno(), true);
		if (sysAppCfg != null) {
			SysAppCfg parentAppCfg = sysAppCfg.getParentAppCfg();
			if (parentAppCfg != null)
				appId = AppContext.getCurrentAppId(parentAppCfg.getAppId());
		}
		return appId;
	}

	/**
	 * 是否开启录音录像消息管理和提醒控制
	 * 
	 * @return
	 */
	public boolean enableRecAlertCtrl() {
		// These flags read only this configuration's own settings, with no fallback to the parent
		// as getParameterValue has.
		return Convert.toBoolean(settings.get("PAM_RECALERT_CTRL"));
	}

	/**
	 * 是否启用系统日志保存详细日志
	 * 
	 * @return
	 */
	public boolean enableSysLogSaveDetail() {
		return Convert.toBoolean(settings.get("PAM_SYSLOG_SAVEDETAIL"));
	}

	/**
	 * 是否启用系统日志记录控制
	 * 
	 * @return
	 */
	public boolean enableSysLogCtrl() {
		return Convert.toBoolean(settings.get("PAM_SYSLOG_CTRL"));
	}

	/**
	 * Link followed by tryGetParamer, getParentAppId and parentAppIdOrDefault; a null value ends
	 * the lookup chain.
	 */
	SysAppCfg parentAppCfg;

	/**
	 * 应用标识
	 * 
	 * @return
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 应用名称
	 * 
	 * @return
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 终端类型
	 * 
	 * @return
	 */
	public Integer getPlatType() {
		return platType;
	}

	/**
	 * 应用进入页面
	 * 
	 * @return
	 */
	public String getEntryActInsId() {
		return entryActInsId;
	}

	/**
	 * 主框架页面
	 * 
	 * @return
	 */
	public String getMainFrameActInsId() {
		return mainFrameActInsId;
	}

	public String getMainFrameFun() {
		return mainFrameFun;
	}

	public String getThemeid() {
		return themeid;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThemeidv2() {
		return themeidv2;
	}

	public String getUistyleid() {
		return uistyleid;
	}

	/**
	 * 是否强制使用配置主题
	 * 
	 * @return
	 */
	public boolean isThemeOverride() {
		return themeOverride;
	}

	public String getBrhNo() {
		return brhNo;
	}

	public String getCfgid() {
		return cfgid;
	}

	public String getAcpmemberid() {
		return acpmemberid;
	}

	public String getSaltcode() {
		return saltcode;
	}

	public String getFtpPath() {
		return ftpPath;
	}

	public String getUi() {
		return ui;
	}

	public String getUilib() {
		return uilib;
	}

	public List<String> getGlobalStyles() {
		return globalStyles;
	}

	/**
	 * 自动登录
	 * 
	 * @return
	 */
	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * 系统参数设置
	 * 
	 * @return
	 */
	public Map<String, Object> getSettings() {
		// Returns the map itself, so changes made through it are seen by later parameter lookups.
		return settings;
	}

	public String getHost() {
		return host;
	}

	/**
	 * 主应用ID
	 * 
	 * @return
	 */
	public String getMainAppId() {
		return mainAppId;
	}

	public String getAuthTicketName() {
		return authTicketName;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * 授权的上下文内容
	 * 
	 * @return
	 */
	public Integer getAuthContext() {
		return authContext;
	}

	public List<String> getRouters() {
		return routers;
	}

	public List<String> getClientRouters() {
		return clientRouters;
	}

	public Map<String, KeyValue<String, String>> getRouterFiles() {
		return routerFiles;
	}

	public SysAppCfg getParentAppCfg() {
		return parentAppCfg;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPlatType(Integer platType) {
		this.platType = platType;
	}

	public void setEntryActInsId(String entryActInsId) {
		this.entryActInsId = entryActInsId;
	}

	public void setMainFrameActInsId(String mainFrameActInsId) {
		this.mainFrameActInsId = mainFrameActInsId;
	}

	public void setMainFrameFun(String mainFrameFun) {
		this.mainFrameFun = mainFrameFun;
	}

	public void setThemeid(String themeid) {
		this.themeid = themeid;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setThemeidv2(String themeidv2) {
		this.themeidv2 = themeidv2;
	}

	public void setUistyleid(String uistyleid) {
		this.uistyleid = uistyleid;
	}

	public void setThemeOverride(boolean themeOverride) {
		this.themeOverride = themeOverride;
	}

	public void setBrhNo(String brhNo) {
		this.brhNo = brhNo;
	}

	public void setCfgid(String cfgid) {
		this.cfgid = cfgid;
	}

	public void setAcpmemberid(String acpmemberid) {
		this.acpmemberid = acpmemberid;
	}

	public void setSaltcode(String saltcode) {
		this.saltcode = saltcode;
	}

	public void setFtpPath(String ftpPath) {
		this.ftpPath = ftpPath;
	}

	public void setUi(String ui) {
		this.ui = ui;
	}

	public void setUilib(String uilib) {
		this.uilib = uilib;
	}

	public void setGlobalStyles(List<String> globalStyles) {
		this.globalStyles = globalStyles;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setMainAppId(String mainAppId) {
		this.mainAppId = mainAppId;
	}

	public void setAuthTicketName(String authTicketName) {
		this.authTicketName = authTicketName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAuthContext(Integer authContext) {
		this.authContext = authContext;
	}

	/**
	 * Ignoring the setters as well as the fields keeps Jackson from reading these properties from
	 * JSON too.
	 */
	@JsonIgnore
	public void setRouters(List<String> routers) {
		this.routers = routers;
	}

	@JsonIgnore
	public void setClientRouters(List<String> clientRouters) {
		this.clientRouters = clientRouters;
	}

	@JsonIgnore
	public void setRouterFiles(Map<String, KeyValue<String, String>> routerFiles) {
		this.routerFiles = routerFiles;
	}

	public void setParentAppCfg(SysAppCfg parentAppCfg) {
		this.parentAppCfg = parentAppCfg;
	}

}
