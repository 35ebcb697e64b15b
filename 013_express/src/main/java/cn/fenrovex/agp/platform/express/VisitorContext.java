/*
 * Mutable holder of per-visit settings passed as the context to visitors: an integer vendor code
 * and app, user and session identifiers. The identifiers can be set through their setters or by
 * key through setValueFromOptions. Nothing here is synchronized.
 */
package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.express.expression.UserVariableBind;

import java.util.regex.Pattern;

public class VisitorContext {
    private int vendorType;

    private String appId;

    private String userId;

    private String sessionId;

    public static final String AppIdKey = "appid";

    public static final String UserIdKey = "userid";

    public static final String SessionIdKey ="sessionid";

    public int getVendorType() {
        return vendorType;
    }

    public void setVendorType(int vendorType) {
        this.vendorType = vendorType;
    }

    /**
     * Matches a ${name} placeholder, where name is one or more word characters, captured as group
     * 1; for example "${appid}" yields "appid".
     */
    public static final Pattern dollarPattern = Pattern.compile("\\$\\{(\\w+)}");

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    /**
     * Keys are matched exactly and case-sensitively against the three constants, so "AppId" or any
     * other key is ignored. A null key throws NullPointerException from the string switch.
     */
    public void setValueFromOptions(String key,String value)
    {
        switch (key)
        {
            case AppIdKey:
                this.appId=value;
                break;
            case UserIdKey:
                this.userId =value;
                break;
            case SessionIdKey:
                this.sessionId=value;
                break;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserVarName(UserVariableBind variableBind)
    {
        return null;
    }
}
