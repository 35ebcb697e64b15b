/*
 * Carries the inputs of one authentication request: account and authentication mode, user name and
 * secret, requesting app and system, client details, verification code, third-party provider and
 * token data, and password-change values. It is a plain holder. Each getter returns its field and
 * each setter stores its argument without checks, so nothing here hashes, encrypts or compares
 * passwords, and the isEncrypt flag only records a state. The one method with logic is getExtArg,
 * which creates the extension dictionary lazily.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.Date;

public class SysUserAuthenArgument  
{
	/** 
 		访问账号模式
	*/ 
	private String authenAccMode;
	/** 
 		认证模式
	*/ 
	private String authenMode;
	/** 
 		目标用户归属系统
	*/ 
	private String userOwner;
	/** 
 		用户账号名称
	*/ 
	private String userName;
	/** 
 		用户登录密码
	*/ 
	private String userSecret;
	/** 
 		认证应用ID
	*/ 
	private String authAppId;
	/** 
 		认证请求时间
	*/ 
	private Date authTime;
	/** 
 		客户端描述
	*/ 
	private String clientInfo;
	/** 
 		认证系统ID
	*/ 
	private String authSystemId;
	private String state;
	/** 
 		认证请求时变量的散列值
	*/ 
	private int authHashCode;
	/** 
 		其他扩展参数
	*/ 
	private MobileDictionary extArg;
	/**
	 * 验证码
	 */
	private String validCode;
	/**
	 * 是否需要验证码
	 */
	private String needValidCode;
	/**
	 * 专家编号
	 */
	private String memberNo;
	/**
	 * 微信id
	 */
	private String weiXinId;
	/**
	 * 远程访问地址
	 */
	private String remoteAddr;
	/**
	 * 第三方
	 */
	private String oauth_provider;
	
	/**
	 * 认证方式扩展参数数据
	 */
	private Object invokeArgument;
	/**
	 * 免密码登录
	 */
	private boolean isNoPwgLogin;
	/**
	 * 密码有无加密
	 */
	private boolean isEncrypt;
	/**
	 * 新密码
	 */
	private String newPassword;
	/**
	 * 验证密码
	 */
	private String checkPassword;
	/**
	 *验证token
	 */
	private String token;
	
	private String threePartToken;
	/**
	 * 是否自定义登录界面
	 */
	private boolean customSysUI;
	/** 
	 	获取用户登录参数数据
	*/ 
	public final MobileDictionary getExtArg()
	{
		// Double-checked creation: the unsynchronized test skips the lock once the dictionary
		// exists. The second test inside the lock stops two threads that both saw null from each
		// creating one, so the first caller creates the dictionary and later callers reuse it.
		if (extArg == null) {
			synchronized (this) {
				if (extArg == null)
					extArg = new MobileDictionary(true);
			}
		}
		return extArg;
	}
	public String getAuthenAccMode() {
		return this.authenAccMode;
	}
	public String getAuthenMode() {
		return this.authenMode;
	}
	public String getUserOwner() {
		return this.userOwner;
	}
	public String getUserName() {
		return this.userName;
	}
	public String getUserSecret() {
		return this.userSecret;
	}
	public String getAuthAppId() {
		return this.authAppId;
	}
	public Date getAuthTime() {
		return this.authTime;
	}
	public String getClientInfo() {
		return this.clientInfo;
	}
	public String getAuthSystemId() {
		return this.authSystemId;
	}
	public String getState() {
		return this.state;
	}
	/**
	 * A primitive int, so an unset hash code reads as 0 rather than null.
	 */
	public int getAuthHashCode() {
		return this.authHashCode;
	}
	public String getValidCode() {
		return this.validCode;
	}
	/**
	 * Kept as a String rather than a boolean; this class gives its values no meaning, so callers
	 * compare them themselves.
	 */
	public String getNeedValidCode() {
		return this.needValidCode;
	}
	public String getMemberNo() {
		return this.memberNo;
	}
	public String getWeiXinId() {
		return this.weiXinId;
	}
	public String getRemoteAddr() {
		return this.remoteAddr;
	}
	public String getOauth_provider() {
		return this.oauth_provider;
	}
	public Object getInvokeArgument() {
		return this.invokeArgument;
	}
	/**
	 * Both flags default to false until their setters run; the setters are named setNoPwgLogin and
	 * setEncrypt, without the is prefix.
	 */
	public boolean isNoPwgLogin() {
		return this.isNoPwgLogin;
	}
	public boolean isEncrypt() {
		return this.isEncrypt;
	}
	public String getNewPassword() {
		return this.newPassword;
	}
	public String getCheckPassword() {
		return this.checkPassword;
	}
	public String getToken() {
		return this.token;
	}
	public String getThreePartToken() {
		return this.threePartToken;
	}
	public boolean isCustomSysUI() {
		return this.customSysUI;
	}
	public  void setAuthenAccMode(String  authenAccMode) {
		this.authenAccMode = authenAccMode;
	}	
	public  void setAuthenMode(String  authenMode) {
		this.authenMode = authenMode;
	}	
	public  void setUserOwner(String  userOwner) {
		this.userOwner = userOwner;
	}	
	public  void setUserName(String  userName) {
		this.userName = userName;
	}	
	/**
	 * The secret is stored exactly as passed; whether it is encrypted is recorded only in the
	 * separate isEncrypt flag.
	 */
	public  void setUserSecret(String  userSecret) {
		this.userSecret = userSecret;
	}	
	public  void setAuthAppId(String  authAppId) {
		this.authAppId = authAppId;
	}	
	public  void setAuthTime(Date  authTime) {
		this.authTime = authTime;
	}	
	public  void setClientInfo(String  clientInfo) {
		this.clientInfo = clientInfo;
	}	
	public  void setAuthSystemId(String  authSystemId) {
		this.authSystemId = authSystemId;
	}	
	public  void setState(String  state) {
		this.state = state;
	}	
	public  void setAuthHashCode(int  authHashCode) {
		this.authHashCode = authHashCode;
	}	
	/**
	 * Passing null here does not stick: the next getExtArg call creates a fresh dictionary in its
	 * place.
	 */
	public  void setExtArg(MobileDictionary  extArg) {
		this.extArg = extArg;
	}
	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
	public void setNeedValidCode(String needValidCode) {
		this.needValidCode = needValidCode;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	public void setWeiXinId(String weiXinId) {
		this.weiXinId = weiXinId;
	}
	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}
	public void setOauth_provider(String oauth_provider) {
		this.oauth_provider = oauth_provider;
	}
	public void setInvokeArgument(Object invokeArgument) {
		this.invokeArgument = invokeArgument;
	}
	public void setNoPwgLogin(boolean isNoPwgLogin) {
		this.isNoPwgLogin = isNoPwgLogin;
	}
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
	/**
	 * The new and check passwords are stored separately; no code here checks that they match.
	 */
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	public void setCheckPassword(String checkPassword) {
		this.checkPassword = checkPassword;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setThreePartToken(String threePartToken) {
		this.threePartToken = threePartToken;
	}
	public void setCustomSysUI(boolean customSysUI) {
		this.customSysUI = customSysUI;
	}
}
