package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;

/**
 * The current user.
 */
public interface IUser {

    String getId();

    String getName();

    MobileDictionary getExtArgument();

    void setExtArgument(MobileDictionary extArgument);

    /**
     * Reads one value of the extension arguments into value; false when the key is absent.
     */
    boolean tryGetExtValue(String key, RefObject value);

    String getAuthenTokens();

    /**
     * Sets the tokens together with the mode and the authenticated flag; there is no separate
     * setter for the flag.
     */
    void setAuthenTokens(String authenTokens, String authenMode, boolean isAuthenticated);

    void setAuthenTokenKey(String authenTokenKey);

    String getAuthenticationType();

    boolean isAuthenticated();

    boolean hasRole(String roleId);

    MobileDictionary getRoles();

    /**
     * The session id is read and written apart from the authentication tokens.
     */
    String getSessionId();

    void setSessionId(String sessionId);

    int getSessionKeepMaxTime();
}
