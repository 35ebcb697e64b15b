/*
 * Holds one iOS push target: device id, app id, push token, auth token and group name. fillByMap
 * copies a row keyed by upper-case column names into the fields. The JSONField names map the same
 * fields to lower-case keys when fastjson writes or reads the object.
 */
package cn.fenrovex.agp.service.model.mq;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class IOSPushDevice {

    /**
     * 设备编号
     */
    @JSONField(name = "deviceid")
    private String deviceId;

    /**
     * 应用编号
     */
    @JSONField(name = "appid")
    private String appId;

    /**
     * 推送Token
     */
    @JSONField(name = "devicetoken")
    private String deviceToken;

    /**
     * 认证Token
     */
    @JSONField(name = "authtoken")
    private String authToken;

    /**
     * 推送分组
     */
    @JSONField(name = "groupname")
    private String groupName;

    /**
     * 从数据行填充
     *
     * @param map 以大写列名为键的数据行
     */
    public void fillByMap(Map map){
        // Keys that are absent or map to null leave the field unchanged, so a reused object keeps
        // older values. Other values are stored through toString; for example, a numeric APPID of
        // 12 becomes "12". Lookups are case-sensitive, so a key "deviceid" is skipped. The map
        // itself must not be null.
        if(map.get("DEVICEID")!=null){
            setDeviceId(map.get("DEVICEID").toString());
        }
        if(map.get("APPID")!=null){
            setAppId(map.get("APPID").toString());
        }
        if(map.get("DEVICETOKEN")!=null){
            setDeviceToken(map.get("DEVICETOKEN").toString());
        }
        if(map.get("AUTHTOKEN")!=null){
            setAuthToken(map.get("AUTHTOKEN").toString());
        }
        if(map.get("GROUPNAME")!=null){
            setGroupName(map.get("GROUPNAME").toString());
        }
    }

    // setter
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    // getter
    public String getDeviceId() {
        return deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getGroupName() {
        return groupName;
    }
}
