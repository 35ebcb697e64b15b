/*
 * Holds one system's authentication settings as a mutable entity and offers a static lookup that
 * fetches them through a remote service call. getSysAppAuthCfg sends the app id and a cache flag
 * to the model service's "fetchSysAppAuthCfg" operation, and if that returns null it retries once
 * with an id derived by AppContext.getAppIdNoBrno. forceCheckPassword turns the nullable
 * forcepolicy value into a boolean. All other members are plain accessors that neither validate
 * nor convert, so every Integer setting may be null when unset.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.AgpCons;

/**
 * 系统-权限配置
 */
public class SysAppAuthCfg extends StructalEntity
{
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private String id;
    /**
     * 系统ID
     */
    private String appId;
    /**
     * 加密类型
     */
    private String encryptType;
    /**
     * 密码组合
     */
    private String wordType;
    /**
     * 密码长度
     */
    private String wordLen;
    /**
     * 登录账密sql
     */
    private String loginSql;
    /**
     * 用户权限资源
     */
    private String userSresId;
    /**
     * 是否允许自动登录
     */
    private Integer allowAutoLogin;
    /**
     * 是否允许URL登录
     */
    private Integer allowLoginByUrl;
    /**
     * 是否允许跨系统认证
     */
    private Integer allowAuthByOtherApps;
    /**
     * 允许跨系统认证登录系统
     */
    private String allowApps;
    /**
     * 是否允许跨网络认证
     */
    private Integer allowAuthByNet;
    /**
     * 允许跨网络认证登录系统
     */
    private String allowNets;
    /**
     * QQ登录配置参数
     */
    private String qqParms;
    /**
     * 微信登录配置参数
     */
    private String weChatParms;
    /**
     * 新浪微博登录配置参数
     */
    private String sinaParms;
    /**
     * 百度登录配置参数
     */
    private String baiduParms;
    /**
     * 是否允许api认证登录
     */
    private Integer allowAuthByApi;
    /**
     * 票据字段名称
     */
    private String tiketName;
    /**
     * API地址
     */
    private String apiServerSite;
    /**
     * 验证票据地址
     */
    private String validateUrl;
    /**
     * 验证票据请求方式
     */
    private String validateRequestMode;
    /**
     * 验证票据输入参数
     */
    private String validateInputParms;
    /**
     * 验证票据输出参数
     */
    private String validateOutputParms;
    /**
     * 延长票据地址
     */
    private String updateUrl;
    /**
     * 延长票据请求方式
     */
    private String updateRequestMode;
    /**
     * 延长票据输入参数
     */
    private String updateInputParms;
    /**
     * 延长票据输出参数
     */
    private String updateOutputParms;
    /**
     * 登录地址
     */
    private String loginUrl;
    /**
     * 登录请求方式
     */
    private String loginRequestMode;
    /**
     * 登录输入参数
     */
    private String loginInputParms;
    /**
     * 登录输出参数
     */
    private String loginOutputParms;
    /**
     * 退出地址
     */
    private String logoutUrl;
    /**
     * 退出请求方式
     */
    private String logoutRequestMode;
    /**
     * 退出输入参数
     */
    private String logoutInputParms;
    /**
     * 退出输出参数
     */
    private String logoutOutputParms;
    /**
     * 是否允许域账号认证
     */
    private Integer allowAuthByAd;
    /**
     * 允许密码错误次数
     */
    private Integer allowpasserrornum;
    /**
     * 错误登陆锁定时间
     */
    private Integer errorlocktime;
    /**
     * 允许同一用户同时登录个数
     */
    private Integer allowperusernum;
    /**
     * 登录态会话时间
     */
    private Integer sessiontime;
    /**
     * 密码有效期
     */
    private Integer wordduetime;
    /**
     * 强制密码策略[1强制]
     */
    private Integer forcepolicy;

    /**
     * 按系统ID获取认证配置，取不到时用去掉分支号的系统ID再取一次
     */
    public static SysAppAuthCfg getSysAppAuthCfg(String appId, boolean cache) {
        // One try block covers both remote calls, so any exception from either lands in the catch
        // and the method falls through to return null; callers cannot tell "not configured" apart
        // from "call failed".
        try {
            // A blank id returns null at once, before any service name is resolved or remote call
            // is made.
            if(StringUtils.isBlank(appId)) {
                return null;
            }
            // Arguments travel positionally as an Object array, so their order must match the
            // remote operation's parameters; the boolean cache flag is autoboxed to Boolean. A
            // result of another type would throw ClassCastException, which the catch turns into
            // null.
            SysAppAuthCfg sysAppAuthCfg = (SysAppAuthCfg) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(),
                    "fetchSysAppAuthCfg", new Object[] { appId, cache });
            // Only a null first result triggers the fallback, and it runs at most once; a null
            // from the second call is returned unchanged.
            if(sysAppAuthCfg == null) {
                // Reassigns the parameter, so the second lookup uses the derived id. If
                // getAppIdNoBrno returns the same string, an identical second request is still
                // sent.
                appId = AppContext.getAppIdNoBrno(appId);
                sysAppAuthCfg = (SysAppAuthCfg) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(),
                        "fetchSysAppAuthCfg", new Object[] { appId, cache });
            }
            // May be null when neither id matched; callers must check before use.
            return sysAppAuthCfg;
        } catch (Exception e) {
            // The exception is only printed to standard error and not rethrown, so failures
            // surface nowhere else.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否启用强制密码策略
     */
    public boolean forceCheckPassword() {
        // The null check must come first because comparing the Integer with 1 unboxes it, and a
        // null forcepolicy would throw NullPointerException. Only exactly 1 yields true: null
        // gives false, 0 gives false, 2 gives false, 1 gives true.
        return forcepolicy != null && forcepolicy == 1;
    }
    
    /**
     * Returns the stored key as set; nothing here generates or checks it.
     */
    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getWordType() {
        return wordType;
    }

    /**
     * Kept as a String, so any numeric use requires the caller to parse it and handle non-numeric
     * or null text.
     */
    public String getWordLen() {
        return wordLen;
    }

    public String getLoginSql() {
        return loginSql;
    }

    public String getUserSresId() {
        return userSresId;
    }

    /**
     * Flags like this are nullable Integers with no default applied here; unlike forcepolicy they
     * have no boolean helper, so each caller decides how null and each value are read.
     */
    public Integer getAllowAutoLogin() {
        return allowAutoLogin;
    }

    public Integer getAllowLoginByUrl() {
        return allowLoginByUrl;
    }

    public Integer getAllowAuthByOtherApps() {
        return allowAuthByOtherApps;
    }

    /**
     * Returned as a single raw String; any splitting into individual entries happens outside this
     * class.
     */
    public String getAllowApps() {
        return allowApps;
    }

    public Integer getAllowAuthByNet() {
        return allowAuthByNet;
    }

    public String getAllowNets() {
        return allowNets;
    }

    public String getQqParms() {
        return qqParms;
    }

    public String getWeChatParms() {
        return weChatParms;
    }

    public String getSinaParms() {
        return sinaParms;
    }

    public String getBaiduParms() {
        return baiduParms;
    }

    public Integer getAllowAuthByApi() {
        return allowAuthByApi;
    }

    /**
     * Returns the field exactly as stored, including null when it was never set.
     */
    public String getTiketName() {
        return tiketName;
    }

    public String getApiServerSite() {
        return apiServerSite;
    }

    /**
     * The validate, update, login and logout groups each hold four raw String settings, a URL, a
     * request mode, input parameters and output parameters, with no parsing done here.
     */
    public String getValidateUrl() {
        return validateUrl;
    }

    public String getValidateRequestMode() {
        return validateRequestMode;
    }

    public String getValidateInputParms() {
        return validateInputParms;
    }

    public String getValidateOutputParms() {
        return validateOutputParms;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateRequestMode() {
        return updateRequestMode;
    }

    public String getUpdateInputParms() {
        return updateInputParms;
    }

    public String getUpdateOutputParms() {
        return updateOutputParms;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLoginRequestMode() {
        return loginRequestMode;
    }

    public String getLoginInputParms() {
        return loginInputParms;
    }

    public String getLoginOutputParms() {
        return loginOutputParms;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getLogoutRequestMode() {
        return logoutRequestMode;
    }

    public String getLogoutInputParms() {
        return logoutInputParms;
    }

    public String getLogoutOutputParms() {
        return logoutOutputParms;
    }

    public Integer getAllowAuthByAd() {
        return allowAuthByAd;
    }

    /**
     * No default is supplied when unset, so a null here must be handled by the caller rather than
     * read as zero.
     */
    public Integer getAllowpasserrornum() {
        return allowpasserrornum;
    }

    public Integer getErrorlocktime() {
        return errorlocktime;
    }

    public Integer getAllowperusernum() {
        return allowperusernum;
    }

    public Integer getSessiontime() {
        return sessiontime;
    }

    public Integer getWordduetime() {
        return wordduetime;
    }

    /**
     * Raw value behind forceCheckPassword; prefer that method when only the yes/no outcome
     * matters, since it already handles null.
     */
    public Integer getForcepolicy() {
        return forcepolicy;
    }

    /**
     * Setters store the argument as given with no validation, trimming or null rejection.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public void setWordLen(String wordLen) {
        this.wordLen = wordLen;
    }

    public void setLoginSql(String loginSql) {
        this.loginSql = loginSql;
    }

    public void setUserSresId(String userSresId) {
        this.userSresId = userSresId;
    }

    /**
     * Accepts any Integer, including null and values other than 0 or 1; nothing here restricts the
     * range.
     */
    public void setAllowAutoLogin(Integer allowAutoLogin) {
        this.allowAutoLogin = allowAutoLogin;
    }

    public void setAllowLoginByUrl(Integer allowLoginByUrl) {
        this.allowLoginByUrl = allowLoginByUrl;
    }

    public void setAllowAuthByOtherApps(Integer allowAuthByOtherApps) {
        this.allowAuthByOtherApps = allowAuthByOtherApps;
    }

    public void setAllowApps(String allowApps) {
        this.allowApps = allowApps;
    }

    public void setAllowAuthByNet(Integer allowAuthByNet) {
        this.allowAuthByNet = allowAuthByNet;
    }

    public void setAllowNets(String allowNets) {
        this.allowNets = allowNets;
    }

    public void setQqParms(String qqParms) {
        this.qqParms = qqParms;
    }

    public void setWeChatParms(String weChatParms) {
        this.weChatParms = weChatParms;
    }

    public void setSinaParms(String sinaParms) {
        this.sinaParms = sinaParms;
    }

    public void setBaiduParms(String baiduParms) {
        this.baiduParms = baiduParms;
    }

    public void setAllowAuthByApi(Integer allowAuthByApi) {
        this.allowAuthByApi = allowAuthByApi;
    }

    /**
     * Stores the value unchanged; no check that it is non-blank.
     */
    public void setTiketName(String tiketName) {
        this.tiketName = tiketName;
    }

    public void setApiServerSite(String apiServerSite) {
        this.apiServerSite = apiServerSite;
    }

    public void setValidateUrl(String validateUrl) {
        this.validateUrl = validateUrl;
    }

    public void setValidateRequestMode(String validateRequestMode) {
        this.validateRequestMode = validateRequestMode;
    }

    public void setValidateInputParms(String validateInputParms) {
        this.validateInputParms = validateInputParms;
    }

    public void setValidateOutputParms(String validateOutputParms) {
        this.validateOutputParms = validateOutputParms;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateRequestMode(String updateRequestMode) {
        this.updateRequestMode = updateRequestMode;
    }

    public void setUpdateInputParms(String updateInputParms) {
        this.updateInputParms = updateInputParms;
    }

    public void setUpdateOutputParms(String updateOutputParms) {
        this.updateOutputParms = updateOutputParms;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setLoginRequestMode(String loginRequestMode) {
        this.loginRequestMode = loginRequestMode;
    }

    public void setLoginInputParms(String loginInputParms) {
        this.loginInputParms = loginInputParms;
    }

    public void setLoginOutputParms(String loginOutputParms) {
        this.loginOutputParms = loginOutputParms;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public void setLogoutRequestMode(String logoutRequestMode) {
        this.logoutRequestMode = logoutRequestMode;
    }

    public void setLogoutInputParms(String logoutInputParms) {
        this.logoutInputParms = logoutInputParms;
    }

    public void setLogoutOutputParms(String logoutOutputParms) {
        this.logoutOutputParms = logoutOutputParms;
    }

    public void setAllowAuthByAd(Integer allowAuthByAd) {
        this.allowAuthByAd = allowAuthByAd;
    }

    /**
     * Negative or zero values are accepted as well; no range is enforced on this or the other
     * numeric limits below.
     */
    public void setAllowpasserrornum(Integer allowpasserrornum) {
        this.allowpasserrornum = allowpasserrornum;
    }

    public void setErrorlocktime(Integer errorlocktime) {
        this.errorlocktime = errorlocktime;
    }

    public void setAllowperusernum(Integer allowperusernum) {
        this.allowperusernum = allowperusernum;
    }

    /**
     * Stored as a bare Integer with no unit conversion applied in this class.
     */
    public void setSessiontime(Integer sessiontime) {
        this.sessiontime = sessiontime;
    }

    public void setWordduetime(Integer wordduetime) {
        this.wordduetime = wordduetime;
    }

    /**
     * Only the value 1 makes forceCheckPassword return true; storing null, 0 or any other number
     * turns it off.
     */
    public void setForcepolicy(Integer forcepolicy) {
        this.forcepolicy = forcepolicy;
    }
}
