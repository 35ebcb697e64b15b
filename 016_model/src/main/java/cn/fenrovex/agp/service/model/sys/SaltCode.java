package cn.fenrovex.agp.service.model.sys;

import java.util.Date;

/**
 * Licence terms read from a salt code: the machine it is bound to (the SaltKey fields), the mode
 * ("infinite" for no limits), the product version, the valid period and the app ids (comma
 * separated) it covers.
 */
public class SaltCode extends SaltKey {
    /**
     * Compared as text: "infinite" means no limits.
     */
    private String mode;
    private String version;
    /**
     * Date is mutable, and the getters return the stored objects, so changing a returned date
     * changes this code.
     */
    private Date start;
    private Date end;
    /**
     * appIds is one comma separated string, not a list.
     */
    private String appIds;

    public String getMode() {
        return mode;
    }

    public String getVersion() {
        return version;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getAppIds() {
        return appIds;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }
}
