/*
 * Plain holder for app update information: a shared link and result field, then a version, update
 * mode and notes for each of iOS and Android, plus an Apple ID kept only for iOS. All fields are
 * strings with no defaults and no checks, so every getter returns null until its setter runs, and
 * callers must parse version or mode text themselves.
 */
package cn.fenrovex.agp.service.model.mobile;

/**
 * 版本数据
 */
public class VersionData {

    private String apkUrl;

    private String devresult;

    // iOS
    private String iosVersion;

    /**
     * Stored as free text; no set of allowed modes is enforced here.
     */
    private String iosUpdMode;

    private String iosUpdNotes;

    /**
     * Has no Android counterpart; the Android side carries its package link in apkUrl instead.
     */
    private String iosAppleId;

    // Android
    private String andVersion;

    /**
     * Like iosUpdMode, accepted as any string, including null or empty.
     */
    private String andUpdMode;

    private String andUpdNotes;

    // getter & setter
    public String getApkUrl() {
        return apkUrl;
    }

    public String getDevresult() {
        return devresult;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public String getIosUpdMode() {
        return iosUpdMode;
    }

    public String getIosUpdNotes() {
        return iosUpdNotes;
    }

    public String getIosAppleId() {
        return iosAppleId;
    }

    public String getAndVersion() {
        return andVersion;
    }

    public String getAndUpdMode() {
        return andUpdMode;
    }

    public String getAndUpdNotes() {
        return andUpdNotes;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setDevresult(String devresult) {
        this.devresult = devresult;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public void setIosUpdMode(String iosUpdMode) {
        this.iosUpdMode = iosUpdMode;
    }

    public void setIosUpdNotes(String iosUpdNotes) {
        this.iosUpdNotes = iosUpdNotes;
    }

    public void setIosAppleId(String iosAppleId) {
        this.iosAppleId = iosAppleId;
    }

    public void setAndVersion(String andVersion) {
        this.andVersion = andVersion;
    }

    public void setAndUpdMode(String andUpdMode) {
        this.andUpdMode = andUpdMode;
    }

    public void setAndUpdNotes(String andUpdNotes) {
        this.andUpdNotes = andUpdNotes;
    }
}
