/*
 * Holds the filter values for a debug-info fetch: a catlog, a debugkey, an appid and a recdate,
 * each null until set.
 */
package cn.fenrovex.agp.service.model.sys;

import java.util.Date;

public class DebugInfoFetchArgument {
    private String catlog;
    private String debugkey;
    private String appid;
    /**
     * The Date is stored and returned by reference, so changing it after setRecdate changes this
     * argument too.
     */
    private Date   recdate;

    public String getCatlog() {
        return catlog;
    }

    public String getDebugkey() {
        return debugkey;
    }

    public String getAppid() {
        return appid;
    }

    public Date getRecdate() {
        return recdate;
    }

    public void setCatlog(String catlog) {
        this.catlog = catlog;
    }

    public void setDebugkey(String debugkey) {
        this.debugkey = debugkey;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }
}
