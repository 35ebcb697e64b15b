/*
 * Represents a logged-in user as a StructalEntity that also answers IUser and
 * IParamerValueResolver calls. Most identity data (id, work number, name, department, unit,
 * resource IDs, password) is not kept in fields. It is read on demand from the extArgument
 * dictionary through getFieldValue, so those getters return null until setExtArgument has supplied
 * a dictionary. Role checks combine the admin post read from that same dictionary with the roles
 * dictionary. tryGetExtValue and resolveParamerValue expose the dictionary to expression
 * evaluation, and mapName translates dictionary column names to generic property names.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.beans.Transient;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SysUser extends StructalEntity implements IUser,IParamerValueResolver {

	private static final long serialVersionUID = 1L;

	@Transient
	public String getId()
	{
		return this.getFieldValue("LOGINUSERID");
	}
	@Transient
	public String getName()
	{
		// The default log-in SQL gives the work number only as the WORKNO column.
		String workNo = this.getFieldValue("LOGINWORKNO");
		return workNo != null ? workNo : this.getFieldValue("WORKNO");
	}
	@Transient
	public String getDisplay()
	{
		// Returns the LOGINNAME value, while getName returns the work number.
		return this.getFieldValue("LOGINNAME");
	}
	
	@Transient
	public String getDepartId()
	{
		return this.getFieldValue("LOGINDEPARTID");
	}
	@Transient
	public String getDepartDisplay()
	{
		return this.getFieldValue("LOGINDEPART");
	}
	
	@Transient
	public String getUnitId()
	{
		return this.getFieldValue("LOGINUNITID");
	}
	@Transient
	public String getUnitDisplay()
	{
		return this.getFieldValue("BFD_UNITID_T");
	}
	@Transient
	public String getUserResId()
	{
		return this.getFieldValue("BFD_USERRESID");
	}

	@Transient
	public String getDepartResId()
	{
		return this.getFieldValue("BFD_DEPRESID");
	}
	
	@Transient
	public String getUnitResId()
	{
		return this.getFieldValue("BFD_UNITRESID");
	}
	
	@Transient
	public String getLoginPass()
	{
		return this.getFieldValue("LOGINPASS");
	}
	/**
	 * Central lookup for the derived getters: it returns null when the dictionary is absent or the
	 * key is missing or maps to null, and otherwise converts the stored object with
	 * StringUtils.toString.
	 */
	private String getFieldValue(String key)
	{
		if(extArgument == null)
			return null;
		else
		{
			Object val = extArgument.get(key);
			if(val == null) return null;
			else return 	StringUtils.toString(val);
		}
	}

	/**
	 * 认证令牌
	 */
	private String authenTokens;
	/**
	 * 认证模式
	 */
	private String authenMode;
	/**
	 * 用户对应的服务端会话ID
	 */
	private String sessionId;
	/**
	 * 是否经过认证
	 */
	private boolean isAuthenticated;
	/**
	 * 用户扩展参数
	 */
	private MobileDictionary extArgument;
	/**
	 * 用户登录时间
	 */
	private Date loginTime;
	/**
	 * 服务端会话结束时间
	 */
	private Date endTime;
	/**
	 * 用户持有的所有角色
	 */
	private MobileDictionary roles;
	/**
	 * 会话因闲置而过期时的保持时间
	 */
	private int sessionKeepMaxTime;
	/**
	 * 是否预览登录
	 */
	private boolean previewLogin;
	/**
	 * auth token key
	 */
	private String authenTokenKey;
	/**
	 * 表达式别名定义Map
	 */
	@JSONField(serialize = false)
	private Map<String, String> expressFieldMap = new HashMap<String, String>() {
		// The anonymous HashMap subclass needs its own serial version because HashMap is
		// Serializable.
		private static final long serialVersionUID = 1L;

		{
			// Keys are dictionary column names and values the generic names returned by mapName;
			// for example mapName("LOGINUSERID") yields "id", while a name not listed here comes
			// back unchanged.
			put("LOGINUSERID", "id");
			put("LOGINWORKNO", "name");
			put("LOGINNAME", "display");
			put("LOGINDEPARTID", "departId");
			put("LOGINDEPART", "departDisplay");
			put("LOGINUNITID", "unitId");
			put("BFD_UNITID_T", "unitIdDisplay");
			put("BFD_USERRESID", "userResId");
			put("BFD_DEPRESID", "departResId");
			put("BFD_UNITRESID", "unitResId");
			put("LOGINPASS", "loginPass");
		}
	};

	/**
	 * 设置认证令牌
	 * @param authenTokens 认证令牌
	 */
	public void setAuthenTokens(String authenTokens, String authenMode,boolean isAuthenticated) {
		// Unlike the one-argument setAuthenTokens, this overload passes the token through
		// Endecrypt.escape before storing it, and sets the mode and authenticated flag in the same
		// call.
		this.authenTokens  = Endecrypt.escape(authenTokens);
		this.authenMode = authenMode;
		this.isAuthenticated = isAuthenticated;
	}

	/**
	 * 判断用户在某角色
	 */
	public boolean isInRole(String role) {
		return this.hasRole(role);
	}
	
	/**
	 * A null or blank role ID is rejected before the admin check, so even an admin gets false for
	 * it. A non-blank ID is then granted to an admin without consulting roles; otherwise it needs
	 * a matching key in roles, and a null roles dictionary gives false.
	 */
	public boolean hasRole(String roleId) {
		if(StringUtils.isBlank(roleId))
		{
			return false;
		}
		else
		{//仅管理员能够具有所有的角色
			if(isAdmin()) return true;
		}
		return (this.roles!=null)?this.roles.containsKey(roleId):false;
	}	
	
	/**
	 * 判断用户是否是管理员角色
	 */
	public boolean isAdmin() {
		// Admin status depends only on the LOGINPOSTID entry of extArgument equalling "POST_ADMIN"
		// exactly; the roles dictionary plays no part, and a missing dictionary or entry yields
		// false.
		return "POST_ADMIN".equals(this.getFieldValue("LOGINPOSTID"));
	}

	/**
	 * 获取用户扩展参数数据
	 */
	public boolean tryGetExtValue(String key, RefObject value) {
		MobileDictionary ext = extArgument;
		if(ext != null && ext.containsKey(key)){
			// A key that is present but mapped to null still returns true, with its value passed
			// through handleSpecialValue.
			value.argValue = handleSpecialValue(key, ext.get(key));
			return true;
		}
		// 处理缺省参数
		value.argValue = handleSpecialValue(key, null);
		return false;
	}

	/**
	 * Only a null value for one of the two department-list keys is replaced; a non-null value, or
	 * null for any other key, is returned as is.
	 */
	private Object handleSpecialValue(String key, Object value) {
		if (value == null) {
			if ("ADMINDEPARTS".equals(key) || "AIDDEPARTS".equals(key)) {
				value = "";
			}
		}
		return value;
	}

	/**
	 * 获取用户是否经过认证
	 */
	@Transient
	public boolean isAuthenticated() {
		return isAuthenticated;
	}
	
	public boolean getIsAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * 对表达式中字段或参数名称进行名字映射,比如数据库字段为LoginUserId,则可以对我们系统通用的id
	 */
	public String mapName(String express) {
		if (expressFieldMap.containsKey(express)) {
			return expressFieldMap.get(express);
		}
		return express;
	}

	/**
	 * 获取认证模式
	 */
	@JSONField(serialize = false)
	public String getAuthenticationType() {
		return authenMode;
	}

	@Override
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
		// The name-range argument is not used; the lookup matches paramerName alone against
		// extArgument.
		return this.tryGetExtValue(paramerName, value);
	}

	public String getAuthenTokens() {
		return this.authenTokens;
	}
	public String getAuthenMode() {
		return this.authenMode;
	}
	public String getSessionId() {
		return this.sessionId;
	}
	public MobileDictionary getExtArgument() {
		return this.extArgument;
	}
	public Date getLoginTime() {
		return this.loginTime;
	}
	public Date getEndTime() {
		return this.endTime;
	}
	@Override
	public MobileDictionary getRoles() {
		return this.roles;
	}
	public int getSessionKeepMaxTime() {
		return this.sessionKeepMaxTime;
	}
	public boolean isPreviewLogin() {
		return this.previewLogin;
	}
	public String getAuthenTokenKey() {
		return this.authenTokenKey;
	}
	public Map<String, String> getExpressFieldMap() {
		return this.expressFieldMap;
	}
	/**
	 * Stores the token as given, without the Endecrypt.escape step that the three-argument
	 * overload applies.
	 */
	public  void setAuthenTokens(String  authenTokens) {
		this.authenTokens = authenTokens;
	}	
	public  void setAuthenMode(String  authenMode) {
		this.authenMode = authenMode;
	}
	public  void setSessionId(String  sessionId) {
		this.sessionId = sessionId;
	}
	public  void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}
	public  void setExtArgument(MobileDictionary  extArgument) {
		this.extArgument = extArgument;
	}
	public  void setLoginTime(Date  loginTime) {
		this.loginTime = loginTime;
	}
	public  void setEndTime(Date  endTime) {
		this.endTime = endTime;
	}
	public  void setRoles(MobileDictionary  roles) {
		this.roles = roles;
	}
	public  void setSessionKeepMaxTime(int  sessionKeepMaxTime) {
		this.sessionKeepMaxTime = sessionKeepMaxTime;
	}
	public  void setPreviewLogin(boolean  previewLogin) {
		this.previewLogin = previewLogin;
	}
	public  void setAuthenTokenKey(String  authenTokenKey) {
		this.authenTokenKey = authenTokenKey;
	}
	public  void setExpressFieldMap(Map<String, String>  expressFieldMap) {
		this.expressFieldMap = expressFieldMap;
	}
}
