/*
 * Holds one client device's push token, app id, group name and user, with a heartbeat time set
 * when the object is created.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.platform.core.app.IUser;

import java.util.Date;

public class ClientDevice {
	
    public String DeviceToken ;
    

    public Date LastHeart = new Date();
    
    public String AppId ;
   
    public String GroupName ;
    
    public IUser User;

    
    public ClientDevice(String appId,String deviceToken)
    {
    	AppId=appId;
    	DeviceToken=deviceToken;
    }
}
