/*
 * Declares the persistence contract for security users. It covers credential lookup, WeChat and
 * phone login and account creation, session rows in SYS_SESSION, role powers, preferences,
 * password changes and account unlocking. The credential getUser overloads chain through default
 * methods, so callers can omit trailing flags. Each omitted flag becomes true before the call
 * reaches the eleven-argument method that implementations supply. The string arrays name
 * SYS_SESSION columns: one set covers a full session row, and two narrower sets cover quitting and
 * updating.
 */
package cn.fenrovex.agp.module.security.repository;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysPreferences;
import cn.fenrovex.agp.service.model.sys.SysUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IUserRepository {

	/**
	 * Fills checkValidDate and checkExtra with true. Example: a call ending with
	 * checkStrenth=false reaches the full method as (…, false, true, true).
	 */
	default IUser getUser(String appid, String userOwner, String userName, String userSecret, String memberNo,
			boolean needPassComp, String clientInfo, SysAppAuthCfg appAuthCfgs, boolean checkStrenth) {
		return this.getUser(appid, userOwner, userName, userSecret, memberNo, needPassComp, clientInfo, appAuthCfgs,
				checkStrenth, true);
	}

	default IUser getUser(String appid, String userOwner, String userName, String userSecret, String memberNo,
			boolean needPassComp, String clientInfo, SysAppAuthCfg appAuthCfgs, boolean checkStrenth,
			boolean checkValidDate) {
		// Only checkExtra is defaulted to true here.
		return this.getUser(appid, userOwner, userName, userSecret, memberNo, needPassComp, clientInfo, appAuthCfgs,
				checkStrenth, checkValidDate, true);
	}

	SysUser getUser(String appid, Object workNo);

	/**
	 * The single credential lookup that implementations must provide; both default overloads end
	 * here.
	 */
	IUser getUser(String appid, String userOwner, String userName, String userSecret, String memberNo,
			boolean needPassComp, String clientInfo, SysAppAuthCfg appAuthCfgs, boolean checkStrenth,
			boolean checkValidDate, boolean checkExtra);

	IUser getUserByWx(String appid, String openId, boolean needPassComp);

	IUser createWxUser(String appid, SysUserAuthenArgument authenArgument, String tAuthType);

	IUser getUserByPhone(String appid, String phone);

	SysUser getUserByWorkNo(String appid, String workNo);

	IUser createPhoneUser(String appid, String phone, String tAuthType);

	/**
	 * Column names of the table given by SESSIONTABLENAME.
	 */
	public static final String[] SESSIONTABLE_FIELDS = new String[] { "SESSIONID", "USERID", "CLIENTNAME", "STARTDATE",
			"ENDDATE", "LASTHEART", "APPID", "STATES", "SERVERNAME", "APPVER", "AUTHTOKENS", "CLIENTIP",
			"EXPIRATIONTIME" };
	public static final String SESSIONTABLENAME = "SYS_SESSION";

	Map<String, Object> getUserSession(String appid, String authenTokens);

	List<Map<String, Object>> getOnlineUserSession(String appid);

	IUser getNoPwdUser(String appid, String userName, SysAppAuthCfg appAuthCfg);

	/**
	 * LOG_QUIT_FIELDS holds the token, end date and state columns, and LOG_UPDATE_FIELDS holds the
	 * token, last heartbeat and expiration columns.
	 */
	public final static String[] LOG_QUIT_FIELDS = new String[] { "AUTHTOKENS", "ENDDATE", "STATES" };
	public final static String[] LOG_UPDATE_FIELDS = new String[] { "AUTHTOKENS", "LASTHEART", "EXPIRATIONTIME" };

	/**
	 * One of two quitLogCommand overloads; this one takes an explicit logout date.
	 */
	boolean quitLogCommand(String appid, String authenTokens, Date logoutDate);

	boolean updateStatesByLastHeart(String appid);

	boolean updateLogCommand(String appid, String authTokens, int expirationTime);

	public IUser queryUserByFiled(String fieldName, String value);

	boolean insertLogCommand(String appid, String clientInfo, String remoteAddr, Integer expiresIn, IUser user);

	boolean quitLogCommand(String appid, String authenTokens);

	List<String> getUserForbidActInsIds(String appid, String userId);

	Map<String, String> getRoleObjPower(String appid, String userId);

	List<SysPreferences> getUserPreferences(String userId, String appid);

	/**
	 * The needPassComp flag and expireDate come from the caller; this interface gives no default
	 * for either.
	 */
	boolean updatePassword(String appid, String userId, String password, boolean needPassComp, Date expireDate);

	Date createUserEndValidTime(String appid,Date startDate);

	void unlockUserAccount(String appid,String workNo);
}
