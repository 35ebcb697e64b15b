/*
 * Groups an app config, a user, an actinsId, PushActInsData lists keyed by string, a router table
 * and a server timestamp into one mutable holder whose fields are package-private.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.PushActInsData;

import java.util.List;
import java.util.Map;

public class AppInitResult {
  SysAppCfg app;
  IUser user;
  String actinsId;
  /**
   * The map and its lists are stored and returned by reference; a null map or a missing key is not
   * filled in here.
   */
  Map<String, List<PushActInsData>> pushEvents;
  //路由表
  String routers;
  //服务器时间戳
  String timetick;

  public SysAppCfg getApp() {
    return app;
  }

  public IUser getUser() {
    return user;
  }

  public String getActinsId() {
    return actinsId;
  }

  public Map<String, List<PushActInsData>> getPushEvents() {
    return pushEvents;
  }

  public String getRouters() {
    return routers;
  }

  /**
   * Returned as a String, not a number, so callers comparing times must parse it first.
   */
  public String getTimetick() {
    return timetick;
  }

  public void setApp(SysAppCfg app) {
    this.app = app;
  }

  public void setUser(IUser user) {
    this.user = user;
  }

  public void setActinsId(String actinsId) {
    this.actinsId = actinsId;
  }

  public void setPushEvents(Map<String, List<PushActInsData>> pushEvents) {
    this.pushEvents = pushEvents;
  }

  public void setRouters(String routers) {
    this.routers = routers;
  }

  public void setTimetick(String timetick) {
    this.timetick = timetick;
  }
}
