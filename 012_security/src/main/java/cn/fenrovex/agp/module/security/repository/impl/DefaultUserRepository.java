/*
 * Loads, creates and updates user accounts and login sessions in the application's database, and
 * counts failed logins in a web cache. Each user lookup takes the app's configured login SQL or
 * the default select over SYS_USERS built by formatSelectUserSql. ParamReplacer swaps the @@NAME@@
 * markers for this driver's parameter holders, and the returned row is copied into a
 * MobileDictionary with the password columns removed. The password login checks LoginErrorCache
 * first, then compares encoded passwords, then lets initUser fill in roles, the password expiry
 * check and the session time. SYS_SESSION rows are inserted at login, refreshed by heartbeat
 * updates, and closed on logout or when their heartbeat deadline has passed. The role helpers turn
 * power strings and SYS_POWERTREE rows into lists of forbidden operation ids.
 */
package cn.fenrovex.agp.module.security.repository.impl;

import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.LoginFailException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SecurityHelper;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.sys.SysPreferences;
import cn.fenrovex.agp.service.model.sys.SysUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;

import org.springframework.stereotype.Component;

@Component
public class DefaultUserRepository implements IUserRepository {
	/**
	 * hostName holds the local host name after the first successful lookup; while it is empty,
	 * getServerHostName tries the lookup again.
	 */
	protected static Logger log = LoggerFactory.getLogger(DefaultUserRepository.class);
	static String hostName;

	private static final String SYS_USERS = "SYS_USERS";
	private static final String LOGINROLESTR = "LOGINROLESTR";
	/**
	 * Key under which each lookup stores the account the user logged in with, so later code reads
	 * one key whatever column matched.
	 */
	private static final String LoginAccount = "LOGINACCOUNT";
	private static final String LOGINWORKNO = "LOGINWORKNO";

	/**
	 * The id passed in goes through AppContext.getCurrentAppId(appid) before ".Default" is
	 * appended; if "crm" came back unchanged, the data source would be "crm.Default".
	 */
	private String getDataBase(String appid) {
		String appIdWithBrh = AppContext.getCurrentAppId(appid);
		return appIdWithBrh + ".Default";
	}

	/**
	 * Writes one SYS_SESSION row for a login. The client IP is taken from the user's "clientIp"
	 * extension value. A missing table or column, or a failed insert, gives false and is never
	 * thrown to the caller.
	 */
	@Override
	public boolean insertLogCommand(String appid, String clientInfo, String remoteAddr, Integer expiresIn, IUser user) {
		IDB db = DbHelper.createDataBase(getDataBase(appid));

		RefObject<String> cmd = new RefObject<>();

		Map<String, Object> params = new CaseMap();
		if (getInsertLogCommand(db, user, appid, clientInfo, (String) user.getExtArgument().get("clientIp"),
				expiresIn, cmd, params)) {
			try {
				// The insert counts as done only when at least one row changed; a database error
				// is logged as a warning and reported as false.
				return db.executeUpdate(cmd.argValue, params) > 0;
			} catch (Exception ee) {
				log.warn(ee);
				return false;
			}
		}
		return false;
	}

	/**
	 * Fills dict with the column values and cmd with the insert statement. Returns false, leaving
	 * cmd unset, when the table or a required column is absent.
	 */
	private boolean getInsertLogCommand(IDB db, IUser user, String appid, String clientInfo, String remoteAddr,
			Integer expiresIn, RefObject<String> cmd, Map<String, Object> dict) {
		if (!db.hasTable("SYS_SESSION")) {
			return false;
		}

		String[] fd = SESSIONTABLE_FIELDS;

		for (String col : SESSIONTABLE_FIELDS) {
			// Every column in SESSIONTABLE_FIELDS must exist except the one at index 12, which is
			// optional and written only when present; any other missing column stops session
			// logging for this call.
			if (!db.hasField("SYS_SESSION", col) && !col.equals(fd[12])) {
				log.warn("表%s不存在列%s", "SYS_SESSION", col);
				return false;
			}
		}

		// Takes the time from the database clock, the same source getUpdateLogCommand uses, so the
		// start, activity and expiry columns share one time base.
		Date dbTime = db.getDbTime();

		// The map may come from a caller that reused it; clearing it keeps values from an earlier
		// call out of this insert.
		dict.clear();
		dict.put(fd[0], user.getSessionId());
		dict.put(fd[1], user.getId());
		dict.put(fd[2], clientInfo);
		dict.put(fd[3], dbTime);
		dict.put(fd[5], dbTime);
		dict.put(fd[6], appid);
		// State 0 marks the session as active; getUserSession filters on this column being 0, and
		// the logout and heartbeat updates set their state column to 1.
		dict.put(fd[7], 0);
		dict.put(fd[8], getServerHostName());
		dict.put(fd[9], ConfigManager.getProperty("version"));
		dict.put(fd[10], user.getAuthenTokens());
		dict.put(fd[11], remoteAddr);
		// Expiry is written only for a nonzero expiresIn and only when the column exists. For
		// example, expiresIn 3600 with a database time of 10:00:00 stores 11:00:00; null or 0
		// leaves the column unset.
		if (!(expiresIn == null || expiresIn == 0) && db.hasField("SYS_SESSION", fd[12])) {
			dict.put(fd[12], DateUtil.addSeconds(dbTime, expiresIn));
		}

		// buildInsertCommand builds the statement from the keys of dict; the values stay in dict
		// and are bound later by executeUpdate.
		String sql = db.buildInsertCommand("SYS_SESSION", dict);
		cmd.argValue = sql;
		return true;
	}

	/**
	 * Resolves the host name once and reuses it. On UnknownHostException it prints the stack
	 * trace, returns whatever hostName held before (null or empty), and the next call tries again.
	 */
	static String getServerHostName() {
		if (StringUtils.isEmpty(hostName)) {
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return hostName;
	}

	/**
	 * Thin wrapper over AppHelper. Callers read the parameter text from builder only after a true
	 * result.
	 */
	private static boolean tryGetAppParamer(String appId, String param, StringBuilder builder) {
		return AppHelper.tryGetAppParamer(appId, param, builder);
	}

	private String getAppSecretMode(String appId) {
		return AppHelper.getAppSecretMode(appId);
	}

	/**
	 * Returns the app's PAM_LOGINSQL parameter unchanged when it is set; its @@ markers are left
	 * for the caller to replace. Otherwise returns the default select filtered on WORKNO, which
	 * also matches WECHATID when SYS_USERS has that column.
	 */
	public static String getDefaultUserLoginSql(String appId, IDB db) {
		String worknoHoder = db.buildParamHolder("workNo");
		String weixinidHolder = db.buildParamHolder("weixinid");
		String logingSQL = "";

		StringBuilder builder = new StringBuilder();
		if (tryGetAppParamer(appId, "PAM_LOGINSQL", builder)) {
			logingSQL = builder.toString();
		}
		if (StringUtils.isEmpty(logingSQL)) {
			builder = new StringBuilder();
			builder.append(formatSelectUserSql(db));
			builder.append(" where b.WORKNO = %s");
			if (db.hasField(SYS_USERS, "WECHATID")) {
				builder.append(" or b.WECHATID = %s ");
			}
			// String.format fills the %s slots in order: workNo's holder first, then weixinid's
			// holder when the WECHATID clause was appended. Without that clause the extra argument
			// is ignored, so one call serves both shapes.
			logingSQL = String.format(builder.toString(), worknoHoder, weixinidHolder);
		}
		return logingSQL;
	}

	/**
	 * Loads a user by account with no password check and no failure counting. Returns null when no
	 * row matches or when the query throws; the error message is logged. Unlike the other lookups,
	 * it opens DbHelper.createDataBase() without the app's data source name.
	 */
	@Override
	public SysUser getUser(String appId, Object workNo) {

		SysAppAuthCfg sysAppAuthCfg = SysAppAuthCfg.getSysAppAuthCfg(appId, true);
		IDB dataBase = DbHelper.createDataBase();
		Map<String, Object> loginParams = new HashMap<>();
		String workNoHolder = dataBase.buildParamHolder("workNo");

		String loginSql = sysAppAuthCfg.getLoginSql();

		if (StringUtils.isEmpty(loginSql)) {
			loginSql = getDefaultUserLoginSql(appId, dataBase);
		}
		// The quoted form is replaced first so '@@PAM_LOGINWORKNO@@' leaves no stray quotes around
		// the holder. These replacements are case-sensitive, unlike ParamReplacer.
		loginSql = loginSql.replace("'@@PAM_LOGINWORKNO@@'", workNoHolder).replace("@@PAM_LOGINWORKNO@@", workNoHolder);
		loginParams.put("workNo", workNo);
		Map userMap = null;
		try {
			userMap = dataBase.selectMapOne(loginSql, loginParams);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		if (userMap == null) {
			return null; // 不存在的账号
		}
		SysUser user = new SysUser();
		MobileDictionary dic = new MobileDictionary();
		dic.putAll(userMap);
		removeSecurityKey(dic);
		user.setExtArgument(dic);
		// checkValidDate is false here, so an expired password does not block this lookup.
		this.initUser(dataBase, appId, sysAppAuthCfg, workNo.toString(), user, false);
		return user;
	}

	/**
	 * 获取用户
	 * 
	 * @param userOwner    应用业主标识， 用于云端对用户账号进行业主进行分库或分区
	 * @param workNo:      用户名
	 * @param password:    密码
	 * @param memberNo:    会员号
	 * @param needPassComp 是否需要密码验证，true需要，false不需要
	 * @return
	 */
	@Override
	public SysUser getUser(String appId, String userOwner, String workNo, String password, String memberNo,
			boolean needPassComp, String clientInfo, SysAppAuthCfg appAuthCfgs, boolean checkStrenth,
			boolean checkValidDate, boolean isLogin) {
		// Before any query, checkLoginFailCount throws if the cached failure count for workNo is
		// already above the limit.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		LoginErrorCache le = new LoginErrorCache();
		le.checkLoginFailCount(appId, workNo);
		// A null config is loaded for the app. The strength check applies only when the caller
		// asks for it and the config forces password checks.
		appAuthCfgs = appAuthCfgs == null ? SysAppAuthCfg.getSysAppAuthCfg(appId, true) : appAuthCfgs;
		String logingSQL = appAuthCfgs == null ? "" : appAuthCfgs.getLoginSql();
		checkStrenth = checkStrenth && appAuthCfgs != null && appAuthCfgs.forceCheckPassword();

		boolean hasOwner = false;
		boolean hasMember = false;
		String ownerHoder = db.buildParamHolder("userOwner");
		String worknoHoder = db.buildParamHolder("workNo");
		String memberHolder = db.buildParamHolder("memberNo");
		String weixinidHolder = db.buildParamHolder("weixinid");

		if (StringUtils.isEmpty(logingSQL)) {
			logingSQL = getDefaultUserLoginSql(appId, db);
		}

		if (!StringUtils.isEmpty(logingSQL)) {
			// The markers are detected before the replacement below removes them. The owner and
			// member values are bound only when the SQL mentions their markers.
			hasOwner = logingSQL.indexOf("@@PAM_LOGINOWNER@@") >= 0;
			hasMember = logingSQL.indexOf("@@PAM_MEMBERNO@@") >= 0;
			// Turns both marker forms into this driver's holders: @@NAME@@, with or without single
			// quotes and in any case, and :name. LoginAccount is a second marker name for the work
			// number.
			logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_LOGINWORKNO", worknoHoder)
					.replaceParam("LoginAccount", worknoHoder).replaceParam("PAM_LOGINOWNER", ownerHoder)
					.replaceParam("PAM_MEMBERNO", memberHolder).replaceParam("PAM_WEIXINID", weixinidHolder)
					.replace(":workNo", worknoHoder).replace(":weixinid", weixinidHolder)
					.replace(":memberNo", memberHolder).replace(":userOwner", ownerHoder).toString();
		}

		String secretMode = this.getAppSecretMode(appId);
		// The incoming password may arrive encoded. Both the raw and the decoded forms are encoded
		// with the app's secret mode, and a stored LOGINPASS equal to either one is accepted.
		String decodePassword = SecurityHelper.decode(password);
		String passEncoded = needPassComp ? SecurityHelper.encodeSecret(password, secretMode) : null;
		String decodePassEncoded = needPassComp ? SecurityHelper.encodeSecret(decodePassword, secretMode) : null;

		SysUser user = null;
		Map<String, Object> params = new HashMap<>();
		// The account value is also bound as weixinid, so the WECHATID clause of the default SQL
		// finds a user who logs in with a WeChat id.
		params.put("workNo", workNo);
		params.put("weixinid", workNo);

		if (hasOwner) {
			params.put("userOwner", userOwner);
		}
		if (hasMember) {
			params.put("memberNo", memberNo);
		}
		// 登陆SQL访问的SYS_USERS不存在
		if (logingSQL.toUpperCase().contains(SYS_USERS) && !db.hasTable(SYS_USERS)) {
			// Reports a missing user table by name instead of letting the query fail with a
			// database error.
			throw new LoginFailException("未配置用户表：" + SYS_USERS);
		}

		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map != null && map.containsKey("LOGINPASS")) {
			Object pass = map.get("LOGINPASS");

			// A stored value that matches neither encoding counts as a wrong password. When
			// AllowAuthByAd is not 1, the failure is counted with the login wording. Otherwise
			// aDDomaincheck is consulted first, and a false result counts the failure with the
			// default wording.
			if (needPassComp && !StringUtils.equals(passEncoded, pass) && !StringUtils.equals(decodePassEncoded, pass)) {// 密码错误
				if (appAuthCfgs.getAllowAuthByAd() != 1) {
					log.error("secretMode=" + secretMode);
					log.error("密码错误");
					// addLoginFailed raises a LoginFailException carrying the failure count or the
					// lock message, and that message is what the caller sees.
					String msg = le.addLoginFailed(appId, workNo, isLogin);
					throw new AppException(msg);
				} else {
					if (!aDDomaincheck(workNo, decodePassword)) {
						log.error("secretMode=" + secretMode);
						log.error("密码错误");
						String msg = le.addLoginFailed(appId, workNo);
						throw new AppException(msg);
					}
				}
			}

			try {
				// Strength is checked against the decoded password, and the check is skipped when
				// the request context holds a "userSecret" value. A LoginException from the check
				// is rethrown as AppException.
				if (needPassComp && checkStrenth && AppContext.getCurrentData("userSecret") == null) {
					SysAppCfg.getSysAppCfg(appId, true).checkPassword(decodePassword);
				}
			} catch (LoginException e) {
				throw new AppException(e);
			}
			// 把用户表数据存储到Mobile字典
			user = new SysUser();
			MobileDictionary dic = new MobileDictionary();
			dic.putAll(map);
			// The password columns are removed before the row becomes the user's extension data,
			// so the stored hash does not stay on the user object.
			removeSecurityKey(dic);
			user.setExtArgument(dic);
			// 登录成功，移除错误信息

			le.removeLoginFail(appId, workNo);

			// 完善用户信息，获取其他数据
			initUser(db, appId, appAuthCfgs, workNo, user, checkValidDate);
			// Reaching this point means the password matched and the failure count for workNo was
			// cleared; initUser can still throw when the password has expired.
			return user;
		} else {
			// No row, or a row without a LOGINPASS column, is counted as a failure just like a
			// wrong password, so unknown accounts run into the same lock.
			String msg = le.addLoginFailed(appId, workNo);
			throw new AppException(msg);
		}

	}

	private boolean aDDomaincheck(String name, String password) {
		return false;
	}

	/**
	 * 根据登陆用户的ID和POSTID获取用户详细信息 将用户自身属性（各业务附属表或接口中返回）放入ExtArgument属性中
	 * 
	 * @param db
	 * @param appId
	 * @param appAuthCfgs
	 * @param workNo
	 * @param user
	 * @param checkValidDate 是否检测用户有效期
	 */
	private void initUser(IDB db, String appId, SysAppAuthCfg appAuthCfgs, String workNo, SysUser user,
			boolean checkValidDate) {
		// A null user, as getNoPwdUser passes when no row matched, is returned from untouched.
		if (user == null) {
			return;
		}
		MobileDictionary extArgument = user.getExtArgument();

		// Makes sure an extension map exists, because the role and account keys below are written
		// into it.
		if (extArgument == null) {
			extArgument = new MobileDictionary();
			user.setExtArgument(extArgument);
		}
		// Roles are read only when SYS_ROLE2POST exists, by joining the user's post to role ids
		// and names.
		if (db.hasTable("SYS_ROLE2POST")) {
			String cmd = String.format(
					"SELECT r.ROLEID,r.ROLENAME FROM SYS_USERS u, SYS_ROLE2POST rp, SYS_ROLE r WHERE u.POSTID=rp.POSTID AND rp.ROLEID=r.ROLEID AND u.USERID=%s",
					db.buildParamHolder("USERID"));
			// Matches on LOGINUSERID from the loaded row when present and falls back to the
			// account name. For example, workNo "alice" with LOGINUSERID "U01" queries USERID =
			// U01.
			String uid = workNo;
			RefObject<String> userId = new RefObject<>();
			if (user.tryGetExtValue("LOGINUSERID", userId)) {
				uid = userId.getArgValue();
			}
			Map<String, Object> arg = new HashMap<>();
			arg.put("USERID", uid);
			try {
				List<Map<String, Object>> rolePowers = db.selectMaps(cmd, arg);
				MobileDictionary dictionary = new MobileDictionary();
				if (rolePowers != null && rolePowers.size() > 0) {
					for (Map<String, Object> m : rolePowers) {
						// The role id is the key and the role name the value; a duplicate id keeps
						// the last name returned.
						dictionary.put(m.get("ROLEID").toString(), m.get("ROLENAME"));
					}
					user.setRoles(dictionary);
					// A LOGINROLESTR already present in the user row is kept; otherwise one is
					// built by joining the role ids and names with commas.
					if (!extArgument.containsKey(LOGINROLESTR)) {
						extArgument.put(LOGINROLESTR,
								StringUtils.join(",", dictionary.keySet(), dictionary.values()));
					}
				}
			} catch (Exception e) {
				// Role lookup errors are printed and otherwise ignored, which leaves the user
				// without roles but still logged in.
				e.printStackTrace();
			}

		}
		// 岗位为POST_ADMIN且尚无角色串时，赋予超级管理员角色
		if ("POST_ADMIN".equals(extArgument.get("LOGINPOSTID")) && !extArgument.containsKey(LOGINROLESTR)) {
			// A POST_ADMIN user also gets a role entry keyed ROLE_ADMIN_ plus the current app id,
			// for example ROLE_ADMIN_crm, creating the role map if needed.
			extArgument.put(LOGINROLESTR, "ROLE_ADMIN");
			if (user.getRoles() == null) {
				user.setRoles(new MobileDictionary());
			}
			user.getRoles().put("ROLE_ADMIN" + "_" + AppContext.getCurrentAppId(), "ROLE_ADMIN");
		}
		// Login time and end time start out equal.
		user.setLoginTime(new Date());
		user.setEndTime(user.getLoginTime());
		// 密码验证 并且启用密码强力验证时才做有效期验证
		if (checkValidDate && appAuthCfgs != null && appAuthCfgs.forceCheckPassword()) {
			// The deadline comes from BFD_ENDVALIDDATE or ENDVALIDDATE in the row. When both are
			// blank it is RECDATE plus the configured minutes. If there is no deadline, or it
			// cannot be converted to a date, the check is skipped.
			Object endValidTime = getUserEndValidTime(user);
			if (endValidTime == null || StringUtils.isBlank(endValidTime.toString())) {
				endValidTime = createUserEndValidTime(user, appAuthCfgs);
			}
			Date validTime = Convert.toDate(endValidTime);
			if (validTime != null) {
				// 用户密码已超过有效期
				if (validTime.before(GeneralUtil.Now())) {
					throw new AppException("用户密码超过有效期，请联系管理员修改密码。");
				}
			}
		}

		// The session time is configured in minutes and stored in seconds, so 30 becomes 1800.
		// Null, zero or a negative value leaves the user's default.
		if (appAuthCfgs != null && appAuthCfgs.getSessiontime() != null && appAuthCfgs.getSessiontime() > 0) {
			// 会话保持时间，客户端多少秒之后没有链接就自动失效
			user.setSessionKeepMaxTime(appAuthCfgs.getSessiontime() * 60);
		}

		// The default select already aliases WORKNO to LOGINACCOUNT, so only custom SQL that lacks
		// that column falls back to workNo.
		if (!extArgument.containsKey(LoginAccount)) {
			extArgument.put(LoginAccount, workNo);
		}
	}

	/**
	 * Builds the deadline from the user's RECDATE value; returns null when the row has none.
	 */
	private Object createUserEndValidTime(SysUser user, SysAppAuthCfg appAuthCfgs) {
		RefObject refObject = new RefObject();
		if (user.tryGetExtValue("RECDATE", refObject)) {
			Date recdate = Convert.toDate(refObject.getArgValue());
			return createUserEndValidTime(recdate, appAuthCfgs);
		}
		return null;
	}

	@Override
	public Date createUserEndValidTime(String appId, Date recdate) {
		return createUserEndValidTime(recdate, SysAppAuthCfg.getSysAppAuthCfg(appId, true));
	}

	/**
	 * Returns recdate plus Wordduetime minutes; for example, 08:00 with 90 gives 09:30. Returns
	 * null when recdate or the config is null, or when the duration is zero or unset.
	 */
	public Date createUserEndValidTime(Date recdate, SysAppAuthCfg appAuthCfgs) {
		if (recdate != null && appAuthCfgs != null) {

			Date endValidTime = null;
			// 密码有效时长，以分钟计算
			if (Convert.toInt(appAuthCfgs.getWordduetime()) > 0) {
				endValidTime = DateUtil.addMinutes(recdate, appAuthCfgs.getWordduetime());
			}

			return endValidTime;
		}
		return null;
	}

	/**
	 * Prefers BFD_ENDVALIDDATE and reads ENDVALIDDATE only when the first is missing or blank. A
	 * blank result is possible, and initUser treats it like null.
	 */
	private Object getUserEndValidTime(SysUser user) {
		RefObject refObject = new RefObject();
		Object endValidTime = null;
		if (user.tryGetExtValue("BFD_ENDVALIDDATE", refObject)) {
			endValidTime = refObject.getArgValue();
		}
		if (endValidTime == null || StringUtils.isBlank(endValidTime.toString())) {
			if (user.tryGetExtValue("ENDVALIDDATE", refObject)) {
				endValidTime = refObject.getArgValue();
			}
		}
		return endValidTime;
	}

	/**
	 * 通过用户的微信标识符号获取用户
	 * 
	 * @param appId
	 * @param weiXinId
	 */
	@Override
	public SysUser getUserByWx(String appId, String weiXinId, boolean needPassComp) {
		// Finds a user by WeChat id with no failure counting, returning null when no row matches.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		String logingSQL = "";
		String weixinidHolder = db.buildParamHolder("weixinid");
		// logingSQL is empty at this point, so the SQL is the configured PAM_LOGINSQL with only
		// its WeChat marker replaced, or the default select.
		if (StringUtils.isEmpty(logingSQL)) {
			StringBuilder builder = new StringBuilder();
			if (tryGetAppParamer(appId, "PAM_LOGINSQL", builder)) {
				logingSQL = builder.toString();
			}
			if (!StringUtils.isEmpty(logingSQL)) {
				logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_WEIXINID", weixinidHolder).toString();
			} else
			// 默认逻辑
			{
				// The default select matches the id against WORKNO and, when the column exists,
				// against WECHATID as well.
				logingSQL = formatSelectUserSql(db) + String.format(" where b.workno = %s ", weixinidHolder);
				if (db.hasField(SYS_USERS, "WECHATID")) {
					logingSQL = logingSQL + " or b.wechatid = " + weixinidHolder;
				}
			}
		} else {
			logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_WEIXINID", weixinidHolder).toString();
		}
		Map<String, Object> params = new HashMap<>();

		params.put("weixinid", weiXinId);
		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map == null) {
			return null; // 不存在的账号
		}
		// 把用户表数据存储到Mobile字典
		SysUser user = new SysUser();
		MobileDictionary dic = new MobileDictionary();
		dic.putAll(map);
		removeSecurityKey(dic);
		// Copies LOGINWORKNO into LOGINACCOUNT when custom SQL returned it; the default select
		// supplies LOGINACCOUNT itself.
		if (dic.get(LOGINWORKNO) != null)
			dic.put(LoginAccount, dic.get(LOGINWORKNO));
		user.setExtArgument(dic);

		if (map.containsKey("LOGINPASS") && needPassComp && user.getExtArgument().containsKey("LOGINPASS")) {
			String secretMode = this.getAppSecretMode(appId);
			user.getExtArgument().put("LOGINPASS", SecurityHelper.decodeSecret(user.getLoginPass(), secretMode));
		}

		return user;
	}

	/**
	 * 为新的微信用户自动创建一个用户
	 * 
	 * @param tAuthType 创建的用户账号来源，一般用认证类型做用户账号
	 *
	 */
	@Override
	public SysUser createWxUser(String appId, SysUserAuthenArgument argument, String tAuthType) {
		// Inserts a SYS_USERS row for a new WeChat id and returns a user built from the inserted
		// values, without reading the row back.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		String createSql = ""; // 创建用户的sql语句
		String wxHolder = db.buildParamHolder("weixinid");
		String nameHolder = db.buildParamHolder("username");
		String idHolder = db.buildParamHolder("userid");
		String pwdHolder = db.buildParamHolder("loginword");
		String worknoHolder = db.buildParamHolder("workno");
		String photoHolder = db.buildParamHolder("photo");
		String recdateHolder = db.buildParamHolder("recdate");
		// 用于登录的数据
		String uId = GeneralUtil.UUID();
		// The timestamp is the current millisecond count in hex, zero-padded to at least 8 digits,
		// e.g. "18f3a2b4c5d". The initial password is random: the user logs in through WeChat.
		String tStamp = String.format("%08x", GeneralUtil.Now().getTime());
		// An empty auth type falls back to the app id, so app "crm" gives a display name of "crm_"
		// followed by the hex stamp.
		if (StringUtils.isBlank(tAuthType)) {// 默认使用应用标识做用户类型
			tAuthType = appId;
		}
		// The WeChat id also serves as the work number, so the WORKNO match in getUserByWx finds
		// this user again.
		String workNo = argument.getWeiXinId();
		// A WEIXINNICKNAME in the extension arguments replaces this generated name, and PHOTOID
		// supplies the photo.
		String userName = String.format("%s_%s", tAuthType, tStamp);
		String uPwd = GeneralUtil.javaUUID();

		String photo = null;
		if (argument.getExtArg() != null) {
			if (argument.getExtArg().containsKey("WEIXINNICKNAME")) {
				userName = argument.getExtArg().get("WEIXINNICKNAME", String.class);
			}
			if (argument.getExtArg().containsKey("PHOTOID")) {
				photo = argument.getExtArg().get("PHOTOID", String.class);
			}
		}

		String secretMode = this.getAppSecretMode(appId);
		// Only the encoded password is stored in the table; the plain value goes into the returned
		// user's LOGINPASS.
		String passEncoded = SecurityHelper.encodeSecret(uPwd, secretMode);
		// 先从appCfg中获取生成用户sql，若没有就系统默认sql
		StringBuilder sb = new StringBuilder();
		// The app's PAM_WEIXIN_CREATENEWSQL takes priority over the default insert, after its
		// markers are turned into holders.
		if (tryGetAppParamer(appId, "PAM_WEIXIN_CREATENEWSQL", sb)) {
			createSql = sb.toString();
		}
		if (!StringUtils.isEmpty(createSql)) {
			createSql = new ParamReplacer(createSql).replaceParam("PAM_WEIXINID", wxHolder)
					.replaceParam("PAM_USERID", idHolder).replaceParam("PAM_USERNAME", nameHolder)
					.replaceParam("PAM_LOGINWORD", pwdHolder).replaceParam("PAM_WORKNO", worknoHolder)
					.replaceParam("PAM_LOGINWORKNO", worknoHolder).replaceParam("LoginAccount", worknoHolder)
					.toString();
		} else {
			// 默认逻辑
			boolean hasWechatId = db.hasField(SYS_USERS, "WECHATID");
			// The column list follows the table: PHOTOID and WECHATID are added only when
			// SYS_USERS has them, and the values list is built in the same order.
			if (db.hasField(SYS_USERS, "PHOTOID")) {
				createSql = String.format(
						"insert into SYS_USERS (USERID,WORKNO,LOGINWORD,USERNAME,PHOTOID,RECDATE%s) values (%s, %s, %s, %s, %s, %s%s)",
						hasWechatId ? ",WECHATID" : "", idHolder, worknoHolder, pwdHolder, nameHolder, photoHolder,
						recdateHolder, hasWechatId ? "," + wxHolder : "");
			} else {
				createSql = String.format(
						"insert into SYS_USERS (USERID,WORKNO,LOGINWORD,USERNAME,RECDATE%s) values (%s, %s, %s, %s, %s, %s%s)",
						hasWechatId ? ",WECHATID" : "", idHolder, worknoHolder, pwdHolder, nameHolder, recdateHolder,
						hasWechatId ? "," + wxHolder : "");
			}
		}

		// The map holds every parameter name any of the three possible statements may use, so one
		// map serves whichever statement was chosen.
		Map<String, Object> arg = new HashMap<>();
		arg.put("userid", uId);
		arg.put("workno", workNo);
		arg.put("loginword", passEncoded);
		arg.put("username", userName);
		arg.put("weixinid", argument.getWeiXinId());
		arg.put("photo", photo);
		arg.put("recdate", DateUtil.now());

		db.executeUpdate(createSql, arg);

		// Unlike the users returned by the lookups, this user carries the plain generated password
		// under LOGINPASS.
		SysUser user = new SysUser();
		MobileDictionary extArgument = new MobileDictionary();
		user.setExtArgument(extArgument);
		extArgument.put("LOGINUSERID", uId);
		extArgument.put(LOGINWORKNO, workNo);
		extArgument.put("LOGINPASS", uPwd);
		extArgument.put("LOGINNAME", userName);
		extArgument.put("WECHATID", argument.getWeiXinId());
		extArgument.put(LoginAccount, workNo);

		return user;
	}

	/**
	 * 通过手机号获取用户
	 * 
	 * @param appId
	 * @param phone
	 * @return
	 */
	@Override
	public SysUser getUserByPhone(String appId, String phone) {
		// Finds a user by mobile number, returning null when no row matches; there is no password
		// check or failure count.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		String logingSQL = "";
		String keyHoder = db.buildParamHolder("mobile");
		if (StringUtils.isEmpty(logingSQL)) {
			StringBuilder builder = new StringBuilder();
			if (tryGetAppParamer(appId, "PAM_LOGINSQL", builder)) {
				logingSQL = builder.toString();
			}
			// A configured PAM_LOGINSQL gets only its PAM_MOBILE marker replaced; otherwise the
			// default select matches SYS_USERS.MOBILE.
			if (!StringUtils.isEmpty(logingSQL)) {
				logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_MOBILE", keyHoder).toString();
			} else {
				logingSQL = formatSelectUserSql(db) + String.format(" where b.mobile = %s ", keyHoder);
			}
		} else {
			logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_MOBILE", keyHoder).toString();
		}
		SysUser user = new SysUser();
		Map<String, Object> params = new HashMap<>();
		params.put("mobile", phone);
		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map == null) {
			return null; // 不存在的账号
		}
		MobileDictionary dic = new MobileDictionary();
		dic.putAll(map);
		removeSecurityKey(dic);
		user.setExtArgument(dic);
		// Copies LOGINWORKNO into LOGINACCOUNT when custom SQL returned it.
		if (dic.get(LOGINWORKNO) != null)
			dic.put(LoginAccount, dic.get(LOGINWORKNO));
		return user;
	}

	@Override
	@Deprecated
	public SysUser getUserByWorkNo(String appId, String workNo) {
		// Always uses the default select, never the configured login SQL, and sets LOGINACCOUNT to
		// the requested work number.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		String keyHoder = db.buildParamHolder("workno");
		String logingSQL = formatSelectUserSql(db) + String.format(" where b.workno = %s ", keyHoder);
		SysUser user = new SysUser();
		Map<String, Object> params = new HashMap<>();
		params.put("workno", workNo);
		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map == null) {
			return null; // 不存在的账号
		}
		MobileDictionary dic = new MobileDictionary();
		dic.putAll(map);
		removeSecurityKey(dic);
		user.setExtArgument(dic);
		dic.put(LoginAccount, workNo);
		return user;
	}

	/**
	 * Removes both password forms: LOGINPASS, the alias from the default select, and LOGINWORD,
	 * which arrives through b.*. Neither stays in the user's extension map.
	 */
	private void removeSecurityKey(MobileDictionary dic) {
		if (dic.containsKey("LOGINPASS")) {
			dic.remove("LOGINPASS");// 移除装置上的密码信息
		}
		if (dic.containsKey("LOGINWORD")) {
			dic.remove("LOGINWORD");
		}
	}

	/**
	 * 为新的手机号用户自动创建一个用户
	 * 
	 * @param tAuthType 创建的用户账号来源，一般用认证类型做用户账号
	 *
	 */
	@Override
	public SysUser createPhoneUser(String appId, String phone, String tAuthType) {
		// Inserts a user for a phone number, using the number itself as both the account and the
		// display name, and returns a user built from the inserted values.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		String createSql = ""; // 创建用户的sql语句
		String keyHolder = db.buildParamHolder("mobile");
		String nameHolder = db.buildParamHolder("username");
		String idHolder = db.buildParamHolder("userid");
		String pwdHolder = db.buildParamHolder("loginword");
		String worknoHolder = db.buildParamHolder("workno");
		// 用于登录的数据
		String uId = GeneralUtil.UUID();
		String tStamp = String.format("%08x", GeneralUtil.Now().getTime());
		String uName = phone;
		// The initial password is random: the number alone does not log in with a password, the user
		// logs in by SMS code and may set a password with one.
		String uPwd = GeneralUtil.javaUUID();

		String secretMode = this.getAppSecretMode(appId);
		String passEncoded = SecurityHelper.encodeSecret(uPwd, secretMode);
		StringBuilder sb = new StringBuilder();
		// The app's PAM_MOBILE_CREATENEWSQL, with its markers replaced, takes priority over the
		// default five-column insert.
		if (tryGetAppParamer(appId, "PAM_MOBILE_CREATENEWSQL", sb)) {
			createSql = sb.toString();
		}
		if (!StringUtils.isEmpty(createSql)) {
			createSql = new ParamReplacer(createSql).replaceParam("PAM_MOBILE", keyHolder)
					.replaceParam("PAM_USERID", idHolder).replaceParam("PAM_USERNAME", nameHolder)
					.replaceParam("PAM_LOGINWORD", pwdHolder).replaceParam("PAM_WORKNO", worknoHolder)
					.replaceParam("PAM_LOGINWORKNO", worknoHolder).replaceParam("LoginAccount", worknoHolder)
					.toString();
		} else {
			// 默认规定SYS_USERS中的手机字段名为MOBILE，如果使用其它手机字段要自己在appcfg中自定义sql
			createSql = String.format(
					"insert into SYS_USERS (USERID,WORKNO,LOGINWORD,USERNAME,MOBILE) values (%s, %s, %s, %s, %s)",
					idHolder, worknoHolder, pwdHolder, nameHolder, keyHolder);

		}

		Map<String, Object> arg = new HashMap<>();
		arg.put("userid", uId);
		// Because the work number is the phone, both getUserByPhone and a login by work number
		// find this account.
		arg.put("workno", uName);
		arg.put("loginword", passEncoded);
		arg.put("username", uName);
		arg.put("mobile", phone);

		db.executeUpdate(createSql, arg);

		SysUser user = new SysUser();
		MobileDictionary extArgument = new MobileDictionary();
		user.setExtArgument(extArgument);
		extArgument.put("LOGINUSERID", uId);
		extArgument.put(LOGINWORKNO, uName);
		extArgument.put("LOGINPASS", uPwd);
		extArgument.put("LOGINNAME", uName);
		extArgument.put("LOGINMOBILE", phone);
		extArgument.put(LoginAccount, uName);

		return user;
	}

	/**
	 * Rewrites one SQL string in place. Each call returns this so the replacements can be chained,
	 * and they apply in call order.
	 */
	private static class ParamReplacer {
		private String value;

		public ParamReplacer(String value) {
			this.value = value;
		}

		public ParamReplacer replaceParam(String params, String replace) {
			// Matches the marker with or without surrounding single quotes, ignoring case, so
			// '@@pam_mobile@@' and @@PAM_MOBILE@@ both become the holder.
			Pattern pattern = Pattern.compile("('@@" + params + "@@'|@@" + params + "@@)", Pattern.CASE_INSENSITIVE);
			this.value = pattern.matcher(this.value).replaceAll(replace);
			return this;
		}

		public ParamReplacer replace(String str, String replace) {
			// Literal, case-sensitive replacement, used for the :name style placeholders.
			this.value = value.replace(str, replace);
			return this;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	@Override
	public Map<String, Object> getUserSession(String appid, String authenTokens) {
		IDB db = DbHelper.createDataBase(getDataBase(appid));
		// A missing table gives an empty map, which differs from the null returned when no active
		// session matches the token.
		if (!db.hasTable("SYS_SESSION")) {
			return new HashMap<>();
		}
		// This returns only the active session (state 0) for the token, null when it has none (ended
		// or never written), or an empty map when the session table is absent.
		String cmd = String.format("select * from %s where %s = %s and %s = 0", "SYS_SESSION",
				SESSIONTABLE_FIELDS[10], db.buildParamHolder("authtoken"), SESSIONTABLE_FIELDS[7]);

		// Filters on the token column at index 10 and the state column at index 7 of
		// SESSIONTABLE_FIELDS, the positions where the login insert writes the token and 0.
		Map<String, Object> arg = new HashMap<>();
		arg.put("authtoken", authenTokens);
		return db.selectMapOne(cmd, arg);

	}

	@Override
	public List<Map<String, Object>> getOnlineUserSession(String appid) {
		// Returns every row with STATES = 0 for all users, or null when the table is missing.
		IDB db = DbHelper.createDataBase(getDataBase(appid));
		if (!db.hasTable("SYS_SESSION")) {
			return null;
		}
		String cmd = String.format("select * from %s where  STATES = 0", "SYS_SESSION");
		Map<String, Object> arg = new HashMap<>();
		return db.selectMaps(cmd, arg);

	}

	/**
	 * 获取一个按条件登陆但用户密码配置项为空的用户
	 * 
	 * @param appId
	 * @param workNo:      用户名
	 * @param appAuthCfgs
	 * @return
	 */
	@Override
	public SysUser getNoPwdUser(String appId, String workNo, SysAppAuthCfg appAuthCfgs) {
		// Uses the same SQL selection as the password login but has no WeChat clause, no failure
		// counting and no password check. It also leaves LOGINPASS and LOGINWORD in the extension
		// map.
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		appAuthCfgs = appAuthCfgs == null ? SysAppAuthCfg.getSysAppAuthCfg(appId, true) : appAuthCfgs;
		String logingSQL = appAuthCfgs == null ? "" : appAuthCfgs.getLoginSql();
		String ownerHoder = db.buildParamHolder("userOwner");
		String worknoHoder = db.buildParamHolder("workNo");
		String memberHolder = db.buildParamHolder("memberNo");

		// Falls back from the auth config's SQL to PAM_LOGINSQL, then to the default select on
		// WORKNO.
		if (StringUtils.isEmpty(logingSQL)) {
			StringBuilder builder = new StringBuilder();
			if (tryGetAppParamer(appId, "PAM_LOGINSQL", builder)) {
				logingSQL = builder.toString();
			}
			if (StringUtils.isEmpty(logingSQL)) {
				builder = new StringBuilder();
				builder.append(formatSelectUserSql(db));
				builder.append(" where b.WORKNO = %s");
				logingSQL = String.format(builder.toString(), worknoHoder);
			}
		}

		if (!StringUtils.isEmpty(logingSQL)) {
			logingSQL = new ParamReplacer(logingSQL).replaceParam("PAM_LOGINWORKNO", worknoHoder)
					.replaceParam("LoginAccount", worknoHoder).replaceParam("PAM_LOGINOWNER", ownerHoder)
					.replaceParam("PAM_MEMBERNO", memberHolder).replace(":workNo", worknoHoder)
					.replace(":memberNo", memberHolder).replace(":userOwner", ownerHoder).toString();
		}

		// 登陆SQL访问的SYS_USERS不存在
		if (logingSQL.toUpperCase().contains(SYS_USERS) && !db.hasTable(SYS_USERS)) {
			throw new LoginFailException("未配置用户表：" + SYS_USERS);
		}

		SysUser user = null;
		Map<String, Object> params = new HashMap<>();
		params.put("workNo", workNo);

		// When no row matches, user stays null; initUser ignores null, so the method returns null
		// without an error.
		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map != null) {
			// 把用户表数据存储到Mobile字典
			user = new SysUser();
			MobileDictionary dic = new MobileDictionary();
			dic.putAll(map);
			user.setExtArgument(dic);
		}
		// 完善用户信息，获取其他数据
		initUser(db, appId, appAuthCfgs, workNo, user, false);

		return user;
	}

	@Override
	public boolean quitLogCommand(String appId, String authenTokens) {
		// A null logout date means the database's current time is written.
		return quitLogCommand(appId, authenTokens, null);
	}

	@Override
	public boolean quitLogCommand(String appId, String authenTokens, Date logoutDate) {
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		Map<String, Object> params = new CaseMap();
		String cmd = getQuitLogCommand(db, authenTokens, params, logoutDate);
		return db.executeUpdate(cmd, params) > 0;
	}

	/**
	 * Sets the logout time column at index 1 and the state at index 2 to 1, for the row whose
	 * index 0 column equals the token.
	 */
	protected String getQuitLogCommand(IDB db, String authenTokens, Map<String, Object> params, Date logoutDate) {
		String[] fd = LOG_QUIT_FIELDS;

		if (logoutDate == null) {
			params.put(fd[1], db.getDbTime());
		} else {
			params.put(fd[1], logoutDate);
		}

		params.put(fd[2], 1);
		String cmd = db.buildUpdateCommand("SYS_SESSION", params,
				String.format(" %s = %s ", fd[0], db.buildParamHolder("authtoken")));

		// The token goes into params only after the update statement is built, under
		// buildParameterName, so it matches the holder in the where clause.
		params.put(db.buildParameterName("authtoken"), authenTokens);
		return cmd;
	}

	/**
	 * 将心跳过期时间已过的在线会话标记为离线
	 */
	@Override
	public boolean updateStatesByLastHeart(String appId) {
		// Closes active sessions whose heartbeat deadline has passed.
		IDB db = DbHelper.createDataBase(getDataBase(appId));

		// Without the heartbeat column there is no deadline to compare, so this logs and reports
		// success.
		if (!db.hasField("SYS_SESSION", LOG_UPDATE_FIELDS[2])) {
			Logger.info(getClass(), "SYS_SESSION" + "表没有" + LOG_UPDATE_FIELDS[2] + "字段，无法进行注销检测");
			return true;
		}
		String lastHeartField = LOG_UPDATE_FIELDS[2];
		// The indexed format arguments are reused: the update sets state 1 and copies the deadline
		// into the logout column, for active rows with a deadline earlier than now. A deadline of
		// 10:05 checked at 10:06 closes the session with a logout time of 10:05.
		String cmd = String.format(
				"update %1$s set %2$s = 1, %3$s = %4$s  where %2$s = 0 and %4$s is not null and %4$s < %5$s",
				"SYS_SESSION", LOG_QUIT_FIELDS[2], LOG_QUIT_FIELDS[1], lastHeartField,
				db.buildParamHolder(lastHeartField));

		Map<String, Object> params = new HashMap<>();

		// Now comes from the application clock and is bound under the heartbeat column's parameter
		// name.
		params.put(db.buildParameterName(lastHeartField), GeneralUtil.Now());

		// False also means that no session had expired, not only that the update failed.
		return db.executeUpdate(cmd, params) > 0;
	}

	@Override
	public boolean updateLogCommand(String appId, String authenTokens, int secondValue) {
		IDB db = DbHelper.createDataBase(getDataBase(appId));
		Map<String, Object> params = new CaseMap();
		String cmd = getUpdateLogCommand(db, authenTokens, secondValue, params);
		return db.executeUpdate(cmd, params) > 0;
	}

	/**
	 * Refreshes the activity column at index 1 with database time. For a positive second count,
	 * and when the column exists, it moves the deadline at index 2 forward: 300 at 10:00 gives
	 * 10:05, and updateStatesByLastHeart closes the row after that.
	 */
	protected String getUpdateLogCommand(IDB db, String authenTokens, int second, Map<String, Object> params) {
		String[] fd = LOG_UPDATE_FIELDS;
		Date dbTime = db.getDbTime();
		params.put(fd[1], dbTime);
		if (!(second <= 0) && db.hasField("SYS_SESSION", fd[2])) {
			params.put(fd[2], DateUtil.addSeconds(dbTime, second));
		}

		String cmd = db.buildUpdateCommand("SYS_SESSION", params,
				String.format(" %s = %s ", fd[0], db.buildParamHolder("authtoken")));

		params.put(db.buildParameterName("authtoken"), authenTokens);
		return cmd;
	}

	/**
	 * 获取用户
	 * 
	 * @param field
	 * @param userId
	 * @return
	 */
	@Override
	public IUser queryUserByFiled(String field, String userId) {
		// field is used both as the column name in the SQL and as the parameter name. The row must
		// contain LOGINPASS, otherwise the fixed failure text is thrown; the password columns are
		// not removed here.
		IDB db = DbHelper.createDataBase(getDataBase(AppContext.getCurrentAppId()));
		String logingSQL = formatSelectUserSql(db) + " WHERE " + field + "=" + db.buildParamHolder(field);

		Map<String, Object> params = new HashMap<>();
		params.put(field, userId);
		SysUser user = null;
		Map<String, Object> map = db.selectMapOne(logingSQL, params);
		if (map != null && map.containsKey("LOGINPASS")) {
			user = new SysUser();
			MobileDictionary dic = new MobileDictionary();
			dic.putAll(map);
			if (dic.get(LOGINWORKNO) != null)
				dic.put(LoginAccount, dic.get(LOGINWORKNO));
			user.setExtArgument(dic);
		} else {
			throw new LoginFailException("无效的账号或密码.已连续失败1次。超过5次账号将被锁定。");
		}
		return user;
	}

	/**
	 * Counts failed logins per account in the web cache, in one region per app. Each failure
	 * rewrites the count with the lock interval passed as its cache time.
	 */
	public static class LoginErrorCache {
		/**
		 * 使用一个缓存记录存储密码错误次数，和过期时间
		 */
		private static final String _LOGINFAILCOUNT = "_LOGINFAILCOUNT";
		private static final String LockedErrorMsg = "账号已被锁定，请%s分钟后再尝试";
		private static final String LoginLockedErrorMsg = "多次登陆失败，账号已被锁定，请%s分钟后再尝试";
		private static final String CountErrorMsg = "密码已错误%s次。超过%s次帐号将被锁定。";
		private static final String LoginCountErrorMsg = "用户名或密码错误。已连续失败%s次。超过%s次帐号将被锁定。";

		/**
		 * The limit is Allowpasserrornum when it is positive, otherwise 5.
		 */
		private static int getloginFailMaxCount(SysAppAuthCfg appAuthCfgs) {
			// 密码输错次数
			return appAuthCfgs != null && Convert.toInt(appAuthCfgs.getAllowpasserrornum()) > 0
					? appAuthCfgs.getAllowpasserrornum()
					: 5;
		}

		/**
		 * The lock time is configured in minutes and returned in seconds, so 15 gives 900. An
		 * unset or non-positive value gives 1800.
		 */
		private static int getLoginFailInterval(SysAppAuthCfg appAuthCfgs) {
			// 密码锁定时间
			return appAuthCfgs != null && Convert.toInt(appAuthCfgs.getErrorlocktime()) * 60 > 0
					? appAuthCfgs.getErrorlocktime() * 60
					: (30 * 60);
		}

		private static SysAppAuthCfg getSysAppAuthCfg(String appId) {
			return AppHelper.getSysAppAuthCfg(appId);
		}

		/**
		 * Blocks only when the stored count is strictly above the limit; with the limit at 5, an
		 * account is blocked here once 6 failures are cached.
		 */
		public void checkLoginFailCount(String appId, String workNo) {
			int loginCount = WebHelper.getCacheInt(getFailCountCacheKey(workNo), getFailCountRegion(appId));

			SysAppAuthCfg appAuthCfgs = getSysAppAuthCfg(appId);
			if (loginCount > getloginFailMaxCount(appAuthCfgs)) {
				log.error("账号已被锁定：" + workNo + "，客户端IP地址：" + WebHelper.getCurrentRequest().getRemoteAddr());
				throw new LoginFailException(
						"多次登陆失败，账号已被锁定，" + (getLoginFailInterval(appAuthCfgs) / 60) + "分钟后恢复。");
			}
		}

		/**
		 * 移除错误次数
		 * 
		 * @param appId
		 * @param workno
		 */
		public void removeLoginFail(String appId, String workno) {
			WebHelper.removeCache(getFailCountCacheKey(workno), getFailCountRegion(appId));

		}

		/**
		 * 累计登陆密码错误次数，并抛出一个异常 a) 密码输入错误 b) 超过错误次数
		 */
		public String addLoginFailed(String appId, String workNo) {
			return addLoginFailed(appId, workNo, true);
		}

		/**
		 * 累计登陆密码错误次数，并抛出一个异常 a) 密码输入错误 b) 超过错误次数
		 * @param appId
		 * @param workNo
		 * @param isLogin 是否是登录接口
		 * @return
		 */
		public String addLoginFailed(String appId, String workNo, boolean isLogin) {
			// Increments the cached count and always throws. Once the new count reaches the limit,
			// the message reports the lock in minutes; otherwise it reports the count, such as
			// failure 2 of 5. isLogin selects the login wording.
			int loginCount = WebHelper.getCacheInt(getFailCountCacheKey(workNo), getFailCountRegion(appId));

			SysAppAuthCfg appAuthCfgs = getSysAppAuthCfg(appId);
			int max = getloginFailMaxCount(appAuthCfgs);
			if (loginCount + 1 >= max) {
				WebHelper.setCache(getFailCountCacheKey(workNo), (loginCount + 1), getFailCountRegion(appId),
						getLoginFailInterval(appAuthCfgs));

				log.error("账号已被锁定：" + workNo + "，客户端IP地址：" + WebHelper.getCurrentRequest().getRemoteAddr());
				String format = isLogin ? LoginLockedErrorMsg : LockedErrorMsg;
				throw new LoginFailException(String.format(format, getLoginFailInterval(appAuthCfgs) / 60));
			} else {
				WebHelper.setCache(getFailCountCacheKey(workNo), (loginCount + 1), getFailCountRegion(appId),
						getLoginFailInterval(appAuthCfgs));
				String format = isLogin ? LoginCountErrorMsg : CountErrorMsg;
				throw new LoginFailException(String.format(format, (loginCount + 1), max));
			}
		}

		/**
		 * The account name alone is the key; apps are kept apart by the cache region.
		 */
		private String getFailCountCacheKey(String workno) {
			return workno;
		}

		/**
		 * An empty appId falls back to the current app, so "crm" gives the region
		 * "crm._LOGINFAILCOUNT".
		 */
		protected String getFailCountRegion(String appId) {
			appId = StringUtils.isEmpty(appId) ? AppContext.getCurrentAppId() : appId;
			return appId + "." + _LOGINFAILCOUNT;
		}
	}

	@Override
	public List<SysPreferences> getUserPreferences(String userId, String appId) {
		SysPreferences sysPreferences = new SysPreferences();
		sysPreferences.setUserId(userId);
		sysPreferences.setAppId(appId);
		return DefaultUserRepository.getUserPreferences(sysPreferences);
	}

	private static List<SysPreferences> getUserPreferences(SysPreferences sysPreferences) {
		// Reads preferences from the default database for the given user, or the current one,
		// narrowed by view, part instance and app when these are set. Returns null when the table
		// is missing, no user is known, or the query fails.
		IDB dataBase = DBService.createDB(null);
		if (dataBase.hasTable("SYS_PREFERENCES") == false) {
			log.warn("未配置SYS_PREFERENCES表！");
			return null;
		}
		Map<String, Object> parm = new HashMap<>();
		if (StringUtils.isEmpty(sysPreferences.getUserId())) {
			if (AppContext.getCurrentUser() == null) {
				return null;
			}
			String userId = AppContext.getCurrentUser().getId();
			parm.put("USERID", userId);
		} else {
			parm.put("USERID", sysPreferences.getUserId());
		}
		StringBuilder sql = new StringBuilder(
				"select * from SYS_PREFERENCES where USERID = " + dataBase.buildParamHolder("USERID"));
		if (!StringUtils.isEmpty(sysPreferences.getUiViewId())) {
			sql.append(" and UIVIEWID = " + dataBase.buildParamHolder("UIVIEWID"));
			parm.put("UIVIEWID", sysPreferences.getUiViewId());
		}
		if (!StringUtils.isEmpty(sysPreferences.getPartinsId())) {
			sql.append(" and PARTINSID = " + dataBase.buildParamHolder("PARTINSID"));
			parm.put("PARTINSID", sysPreferences.getPartinsId());
		}
		String appId = sysPreferences.getAppId();
		if (StringUtils.isEmpty(appId)) {
			appId = AppContext.getCurrentAppId();
		}
		if (!StringUtils.isEmpty(appId)) {
			sql.append(" and APPID = " + dataBase.buildParamHolder("APPID"));
			parm.put("APPID", appId);
		}
		List<SysPreferences> result = null;
		try {
			// The select result is cast to ArrayList; any exception is logged as a warning and
			// null is returned.
			result = (ArrayList) dataBase.select(sql.toString(), parm, SysPreferences.class);
		} catch (Exception ee) {
			log.warn(ee);
		}
		return result;
	}

	@Override
	public List<String> getUserForbidActInsIds(String appId, String userId) {
		// Before any database access, ROLE_ADMIN or a POSTID of POST_ADMIN on the current user
		// means nothing is forbidden.
		IUser user = AppContext.getCurrentUser();
		if (user != null) {
			if (user.hasRole("ROLE_ADMIN")) {
				return new ArrayList<>();
			} else {
				RefObject<String> postId = new RefObject<>();
				if (user.tryGetExtValue("POSTID", postId)) {
					if ("POST_ADMIN".equals(postId.getArgValue())) {
						return new ArrayList<>();
					}
				}
			}
		}
		// PAM_NEWOPCTRL 0 reads per-user forbid rows and 2 forbids nothing; any other value, or
		// none at all, uses the role power strings.
		Integer opCtrlType = this.getOpCtrlType();
		if (opCtrlType != null && opCtrlType.equals(0)) {
			return GetUserForbidActInsIdsByActForbid(appId, userId);
		} else if (opCtrlType != null && opCtrlType.equals(2)) {
			return new ArrayList<>();
		} else {
			return GetUserForbidActInsIdsByRole(appId, userId);
		}
	}

	@Override
	public Map<String, String> getRoleObjPower(String appId, String userId) {
		// Returns a map holding only ROLE_ADMIN as soon as an admin role is seen. Otherwise it
		// maps CTRLOBJID to PERMITOPSTR for rows whose OPSTATUSGRPID starts with OPS_ or equals
		// SYS_ATTATCHLIMIT, ignoring case. Returns null when the user has no roles.
		IDB db = DBService.createDB(null);
		Map<String, Object> arg;
		String cmd = String.format(
				"SELECT r.ROLEID FROM SYS_USERS u, SYS_ROLE2POST rp, SYS_ROLE r WHERE u.POSTID=rp.POSTID AND rp.ROLEID=r.ROLEID AND u.USERID=%s",
				db.buildParamHolder("USERID"));
		arg = new HashMap<String, Object>() {
			{
				put("USERID", userId);
			}
		};
		List<Map<String, Object>> rolePowers = db.selectMaps(cmd, arg);
		if (rolePowers != null && rolePowers.size() > 0) {
			List<String> roleids = new ArrayList<>();
			Map<String, String> resultMap = new HashMap<>();
			for (Map m : rolePowers) {
				// Role ids are quoted and joined straight into the IN list, giving for example
				// ('R1','R2'); only APPID is bound as a parameter.
				roleids.add("'" + m.get("ROLEID").toString() + "'");
				if ("ROLE_ADMIN".equals(m.get("ROLEID"))) {
					resultMap.put("ROLE_ADMIN", "ROLE_ADMIN");
					return resultMap;
				}
			}
			cmd = "select * from SYS_ROLEOBJLIMIT where ROLEID in (" + StringUtils.join(",", roleids) + ") and APPID = "
					+ db.buildParamHolder("APPID");
			arg.put("APPID", appId);
			List<Map<String, Object>> results = db.selectMaps(cmd, arg);
			if (results != null) {
				for (Map<String, Object> item : results) {
					Object value = item.get("OPSTATUSGRPID");
					if (value != null && (value.toString().toUpperCase().startsWith("OPS_")
							|| value.toString().equalsIgnoreCase("SYS_ATTATCHLIMIT"))) {
						// A later row for the same control object replaces an earlier one.
						resultMap.put(item.get("CTRLOBJID").toString(), item.get("PERMITOPSTR").toString());
					}
				}

			}
			return resultMap;
		}

		return null;
	}

	/**
	 * 根据当前角色获取禁用享元操作
	 * 
	 * @param appidWithBro
	 * @param userId
	 * @return
	 */
	private List<String> GetUserForbidActInsIdsByRole(String appidWithBro, String userId) {
		// Keeps the part before the first underscore, so "crm_b01" reads the power tree and power
		// strings of "crm".
		if (appidWithBro.indexOf("_") > -1) {
			appidWithBro = appidWithBro.split("_")[0];
		}
		final String appid = appidWithBro;
		Map<String, Object> arg;
		List<String> forbicActInsIds = new ArrayList<>();
		try {
			IDB db = DBService.createDB(null);
			// 通过关联关系获取当前用户拥有的权限列表
			String cmd = String.format(
					"SELECT r.POWERSTR,r.ROLEID FROM SYS_USERS u, SYS_ROLE2POST rp, SYS_ROLE r WHERE u.POSTID=rp.POSTID AND rp.ROLEID=r.ROLEID AND u.USERID=%s",
					db.buildParamHolder("USERID"));
			arg = new HashMap<String, Object>() {
				{
					put("USERID", userId);
				}
			};
			List<Map<String, Object>> rolePowers = db.selectMaps(cmd, arg);
			// 获取当前应用的操作权限
			String powerTreeCmd = String.format(
					"SELECT CTRLOBJID,POWERINDEX FROM SYS_POWERTREE WHERE APPID=%s ORDER BY POWERINDEX",
					db.buildParamHolder("APPID"));
			arg = new HashMap<String, Object>() {
				{
					put("APPID", appid);
				}
			};

			// Each power tree row arrives as an Object array holding CTRLOBJID and then
			// POWERINDEX, ordered by index.
			List<Object> powerTreeRows = db.selectObjs(powerTreeCmd, arg);
			if (rolePowers != null && rolePowers.size() > 0) {
				for (Map m : rolePowers) {
					// A ROLE_ADMIN role returns the still-empty list, meaning nothing is
					// forbidden.
					if ("ROLE_ADMIN".equals(m.get("ROLEID"))) {
						// 超级管理员直接全部拥有权限
						return forbicActInsIds;
					}
				}

				// Each role's power string is first narrowed to this app's section, and a position
				// is forbidden only when no role allows it.
				Map<String, Integer> forbidPowerMap = this
						.getForbidPowerStrMap(CollectionUtil.select(rolePowers, o -> {
							String power = (String) o.get("POWERSTR");
							return getRolePowersByAPP(power, appid);
						}));

				if (powerTreeRows != null) {
					for (Object obj : powerTreeRows) {
						Object[] arr = (Object[]) obj;
						Object idx = arr[1];
						String val = "";
						// POWERINDEX can come back as BigDecimal; its int value is used so that 3
						// matches the key "3" and not a scaled form such as 3.0.
						if (idx instanceof BigDecimal) {
							val = String.valueOf(((BigDecimal) idx).intValue());
						} else {
							val = idx.toString();
						}
						if (forbidPowerMap.containsKey(val)) {
							forbicActInsIds.add((String) arr[0]);
						}
					}
				}
			} else {
				// A user with no roles is forbidden every operation in the app's power tree.
				if (powerTreeRows != null) {
					for (Object obj : powerTreeRows) {
						Object[] arr = (Object[]) obj;
						forbicActInsIds.add(String.valueOf(arr[0]));
					}
				}
			}
		} catch (Exception e) {
			throw new AppException(e);
		}
		return forbicActInsIds;
	}

	/**
	 * 从数据库上中配置的数据来获取无权限操作ID
	 * 
	 * @param appId
	 * @param userId
	 * @return
	 */
	public List<String> GetUserForbidActInsIdsByActForbid(String appId, String userId) {

		IDB db = DBService.createDB(null);
		// A missing SYS_USERACTFORBID table gives null rather than an empty list.
		if (!db.hasTable("SYS_USERACTFORBID")) {
			log.warn(String.format("权限表%s不存在", "SYS_USERACTFORBID"));
			return null;
		}
		// Only rows with CTRLTYPE 1 count as forbidden, and null ids are skipped.
		String cmd = String.format("SELECT CTRLOBJID FROM SYS_USERACTFORBID WHERE CTRLTYPE=1 AND USERID=%s AND APPID=%s",
				db.buildParamHolder("USERID"), db.buildParamHolder("APPID"));

		Map<String, Object> arg = new HashMap<String, Object>() {
			{
				put("USERID", userId);
				put("APPID", appId);
			}
		};

		List<String> actInsIds = new ArrayList<>();
		try {
			List<Object> objs = db.selectObjs(cmd, arg);
			if (objs != null) {
				for (Object obj : objs) {
					if (obj != null)
						actInsIds.add(Convert.toString(obj));
				}
			}
		} catch (Exception ex) {

			throw new AppException(ex);
		}

		return actInsIds;
	}

	@Override
	public boolean updatePassword(String appId, String userId, String newPassword, boolean needPassComp,
			Date endvaliddate) {
		// Uses the app's PAM_CHANGEPASSWORDSQL with its markers replaced when it is set. Otherwise
		// it updates LOGINWORD, and also ENDVALIDDATE when that column exists and a date is given.
		SysAppCfg app = AgpModelService.instance().fetchSysAppCfg(appId, true);
		IDB db = DBService.createDB(null);
		StringBuilder updateSQL = new StringBuilder();
		String updateSQLStr = null;
		String userIdFieldName = "userId";
		String passWordFieldName = "password";
		String endValidDateFieldName = "endValidDate";
		String userIdHolder = db.buildParamHolder(userIdFieldName);
		String pwdHolder = db.buildParamHolder(passWordFieldName);
		String endValidDateHolder = db.buildParamHolder(endValidDateFieldName);
		if (app != null) {
			app.tryGetParamer("PAM_CHANGEPASSWORDSQL", updateSQL);
		}

		if (!StringUtils.isBlank(updateSQL.toString())) {
			updateSQLStr = new ParamReplacer(updateSQL.toString()).replaceParam("PAM_LOGINID", userIdHolder)
					.replaceParam("PAM_LOGINWORD", pwdHolder).replaceParam("PAM_ENDVALIDDATE", endValidDateHolder)
					.toString();
		} else {
			if (db.hasField("SYS_USERS", "ENDVALIDDATE") && endvaliddate != null) {
				updateSQLStr = String.format(
						"UPDATE SYS_USERS SET LOGINWORD=%2$s , ENDVALIDDATE=%3$s where USERID = %1$s ", userIdHolder,
						pwdHolder, endValidDateHolder);
			} else {
				updateSQLStr = String.format("UPDATE SYS_USERS SET LOGINWORD=%2$s where USERID = %1$s ", userIdHolder,
						pwdHolder);
			}

		}

		String secretMode = this.getAppSecretMode(app);
		// The secret mode is the PAM_ENCRYPTTYPE of the loaded config. With needPassComp false,
		// newPassword is stored exactly as given.
		String passEncoded = needPassComp ? SecurityHelper.encodeSecret(newPassword, secretMode) : newPassword;

		Map<String, Object> params = new HashMap<>();
		params.put(userIdFieldName, userId);
		params.put(passWordFieldName, passEncoded);
		params.put(endValidDateFieldName, endvaliddate);

		// Succeeds only when exactly one row changes; zero or several changed rows report false.
		return db.executeUpdate(updateSQLStr, params) == 1;

	}

	/**
	 * Gives an empty string when app is null or the parameter is not set.
	 */
	private String getAppSecretMode(SysAppCfg app) {
		StringBuilder secretMode = new StringBuilder();
		if (app != null) {
			app.tryGetParamer("PAM_ENCRYPTTYPE", secretMode);
		}

		return secretMode.toString();
	}

	/**
	 * 获取操作控制类型，1：根据角色，2：不筛选｜ 0：根据享元操作控制
	 * 
	 * @return
	 */
	private Integer getOpCtrlType() {
		// Reads PAM_NEWOPCTRL from the current app's settings; a value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		Map m = AppHelper.getSysAppCfg(AppContext.getCurrentAppId()).getSettings();
		if (m != null) {
			Object obj = m.get("PAM_NEWOPCTRL");
			if (obj != null) {
				return Integer.parseInt(obj.toString());
			}
		}
		return null;
	}

	/**
	 * 获取禁用的权限位，键为从1开始的位序号；任一权限串中允许的位不再视为禁用
	 * 
	 * @param powerStrs
	 * @return
	 */
	private Map<String, Integer> getForbidPowerStrMap(List<String> powerStrs) {

		// For example, the strings "0110" and "1010" give position 1 allowed by the second,
		// positions 2 and 3 allowed by the first, and position 4 zero in both, so the result is
		// {"4":4}. Any character other than '0' allows its position.
		Map<String, Integer> map = new HashMap<>();
		Map<String, Integer> allow = new HashMap<>();

		for (String str : powerStrs) {

			if (!StringUtils.isBlank(str)) {
				str = str.trim();
				Integer i = 0;
				while (i < str.length()) {
					Integer index = i + 1;
					String key = index.toString();
					// Once any string allows a position, later zeros at that position are ignored.
					// A position beyond the end of a shorter string is left as it is.
					if (!allow.containsKey(key)) {
						char c = str.charAt(i);
						if (c == '0') {
							map.put(index.toString(), index);
						} else {
							allow.put(key, index);
							map.remove(key);
						}
					}
					i++;
				}
			}
		}
		return map;
	}

	/**
	 * The power text is either a plain string used for every app, or tags such as
	 * <APP_crm>0110</APP_crm>. The first tag named APP_ plus the app id, compared ignoring case,
	 * with non-empty content is used. No match or blank input gives "", which getForbidPowerStrMap
	 * skips.
	 */
	private static String getRolePowersByAPP(String powersXML, String Appid) {
		String v = "";
		if (StringUtils.isNotBlank(powersXML) && StringUtils.isNotBlank(Appid)) {
			if (powersXML.indexOf(">") > -1) {
				Pattern pattern = Pattern.compile("<(\\w*?)>(.*?)<\\/(\\w*?)>");
				Matcher m = pattern.matcher(powersXML);
				while (m.find()) {
					if (m.groupCount() >= 3) {
						String name = m.group(1);
						String value = m.group(2);
						if (!StringUtils.isEmpty(value)) {
							if (!StringUtils.isEmpty(name)) {
								if (name.toLowerCase().equals(("APP_" + Appid).toLowerCase())) {
									v = value;
									break;
								}
							}
						}
					}
				}
			} else {
				v = powersXML;
			}
		}

		return v;
	}

	@Override
	public void unlockUserAccount(String appId, String workNo) {
		// Clearing the failure count lets checkLoginFailCount pass on the next attempt.
		LoginErrorCache cache = new LoginErrorCache();
		cache.removeLoginFail(appId, workNo);
	}

	/**
	 * 定义获取用户信息的默认SQL
	 * 
	 * @param db
	 * @return
	 */
	public static String formatSelectUserSql(IDB db) {
		// Builds the shared default select over SYS_USERS aliased b: all columns, plus LOGIN*
		// aliases and names looked up from the unit, department and post tables. Optional columns
		// are added only when they exist.
		IResDataDict dict = ResDataDict.getResDataDict("SYS_USERS", true);
		StringBuilder sql = new StringBuilder();
		// LOGINWORD is aliased as LOGINPASS, which the password login compares and
		// removeSecurityKey later strips, and WORKNO becomes LOGINACCOUNT.
		sql.append("select b.*,b.USERID LOGINUSERID,b.USERNAME LOGINNAME,b.WORKNO LOGINACCOUNT,b.MOBILE MOBILE,b.EMAIL EMAIL,b.USERSTATUS USERSTATUS,b.LOGINWORD LOGINPASS,b.UNITID LOGINUNITID,b.DEPARTID LOGINDEPARTID,b.POSTID LOGINPOSTID,(select UNITNAME from SYS_UNIT where UNITID = b.UNITID) LOGINUNIT,(select DEPNAME from SYS_UNITDEPART where DEPARTID = b.DEPARTID ) LOGINDEPART,(select POSTNAME from SYS_UNITPOST where POSTID = b.POSTID ) LOGINPOST");
		if (db.hasField("SYS_UNITPOST", "ADMINDEPARTS")) {
			sql.append(",(SELECT ADMINDEPARTS FROM SYS_UNITPOST WHERE POSTID = b.POSTID) ADMINDEPARTS");
		}
		if (db.hasField("SYS_UNITPOST", "AIDDEPARTS")) {
			sql.append(",(SELECT AIDDEPARTS FROM SYS_UNITPOST WHERE POSTID = b.POSTID) AIDDEPARTS");
		}
		if (db.hasField("SYS_UNIT", "ADMINAREA")) {
			sql.append(",(SELECT ADMINAREA FROM SYS_UNIT WHERE UNITID=b.UNITID) LOGINAREAIDS");
		}
		if (db.hasField("SYS_USERS", "NICKNAME")) {
			sql.append(",NICKNAME");
		}
		if (db.hasField("SYS_USERS", "PHOTOID")) {
			sql.append(",PHOTOID");
		}
		// USERACCESSID is the data dictionary's split field when SYS_USERS has it, otherwise the
		// literal '', so the column is present in every result.
		String splitField = "''";
		if (dict != null && StringUtils.isNotBlank(dict.getSplitField())
				&& db.hasField("SYS_USERS", dict.getSplitField())) {
			splitField = dict.getSplitField();
		}

		sql.append(", ").append(splitField).append(" USERACCESSID");
		sql.append(" from SYS_USERS b");
		return sql.toString();
	}
}
