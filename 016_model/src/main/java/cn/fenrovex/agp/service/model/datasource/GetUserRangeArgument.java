/*
 * Plain holder of five string fields: app ID, database, user ID, data source ID and resource ID.
 * Each is exposed by a getter and a setter, with no default, check or derived value, so every
 * field stays null until it is set.
 */
package cn.fenrovex.agp.service.model.datasource;

/**
 * <p> 文件描述: 获取用户权限信息的参数类。</p>
 */
public class GetUserRangeArgument {
    private String appId;
    private String db;
    private String userId;
    private String dataSrcId;
    private String resId;

    public String getAppId() {
        return appId;
    }

    public String getDb() {
        return db;
    }

    public String getUserId() {
        return userId;
    }

    public String getDataSrcId() {
        return dataSrcId;
    }

    public String getResId() {
        return resId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDataSrcId(String dataSrcId) {
        this.dataSrcId = dataSrcId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
