/*
 * Local login variant that finds users through the repository's no-password lookup, so no secret
 * is checked here. It is registered as the NoPwgLocalProvider bean and overrides both getUser
 * forms of LocalOauthProvider.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.AuthenticationTokenInfo;
import cn.fenrovex.agp.service.model.sys.SysUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import org.springframework.stereotype.Component;

@Component("NoPwgLocalProvider")
public class NoPwgLocalOauthProvider extends LocalOauthProvider {

    @Override
    protected IUser getUser(IUserRepository userRepository, AuthenticationTokenInfo authInfo) {
        IUser user = null;
        try {
            // Looks the user up by app id and work number; checked failures are rethrown wrapped
            // in RuntimeException.
            user = userRepository.getNoPwdUser(authInfo.AppId, authInfo.WorkNo, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return user;
    }

    @Override
    protected IUser getUser(IUserRepository userRepository, SysUserAuthenArgument argument) {

        // The name check and a non-blank AuthAppId must both pass before any lookup.
        if (!userCodeValide(argument.getUserName()))
            throw new AppException("Invalid username!");

        if (StringUtils.isBlank(argument.getAuthAppId()))
            throw new AppException("AuthAppId is null.");
        String appid = argument.getAuthAppId();
        IUser user = null;
        try {
            user = userRepository.getNoPwdUser(appid, argument.getUserName(), null);
        } catch (Exception e) {
            // In release mode the lookup error propagates. Otherwise a bare SysUser is returned
            // whose extension arguments hold the supplied name as LOGINUSERID and LOGINWORKNO and
            // the supplied secret as LOGINPASS.
            if (ConfigManager.isRelease())
                throw e;
            else {
                user = new SysUser();
                MobileDictionary ext = new MobileDictionary();
                ext.put("LOGINUSERID", argument.getUserName());
                ext.put("LOGINWORKNO", argument.getUserName());
                ext.put("LOGINPASS", argument.getUserSecret());
                ((SysUser) user).setExtArgument(ext);
            }
        }
        return user;
    }
}
