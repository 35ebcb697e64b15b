/*
 * Declares the authentication and authorization contract: the current user and login checks,
 * password and no-password login, password change, logout, verification codes, role power data,
 * persistent-user checks and account unlock. instance() asks ContextManager.findOne for the
 * implementation.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.Ref;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.sys.CommonOperationResult;
import cn.fenrovex.agp.service.model.sys.NoPwdLoginArgument;
import cn.fenrovex.agp.service.model.sys.RolePowerData;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;
import cn.fenrovex.agp.service.model.sys.VerifyArgument;

import java.util.Map;

public interface SecurityService {

    static SecurityService instance() {
        return ContextManager.findOne(SecurityService.class);
    }
    String getAccessKey(String s);

    IUser getCurrentUser();

    boolean checkLogin();

    IUser refreshAuthorizeUser(String userName, String password);

    IUser refreshAuthorizeUser(String userName, String password, Boolean isEnFormPwd);

    IUser authorizeUser(SysUserAuthenArgument sysUserAuthenArgument);

    IUser noPwdLogin(NoPwdLoginArgument noPwdLoginArgument);

    IUser changeUserPassword(SysUserAuthenArgument sysUserAuthenArgument);

    /**
     * There are two logout overloads: one names a cookie and the other takes no argument. Both
     * return Boolean.
     */
    Boolean quitAuthenticate(String cookieName);

    IUser resumeLogin();

    Boolean quitAuthenticate();

    Object fetchVerifyCode(Map<String, Object> args);

    Boolean verifyAuthenticate(VerifyArgument code);

    RolePowerData fetchRolePowerData(FetchEntityModeArgument fetArg);

    RolePowerData fetchRolePowerData(String modeRoleId, Boolean withUser);

    boolean isPersistentUserEnabled(String userName, Ref userId);

    boolean verifyActins(String resId);

    /**
     * This is the only method in this interface declared to throw a checked exception.
     */
    CommonOperationResult updateRolePower(RolePowerData roleObj) throws Exception;

    boolean unlockUserAccount(SysUserAuthenArgument sysUserAuthenArgument);
}
