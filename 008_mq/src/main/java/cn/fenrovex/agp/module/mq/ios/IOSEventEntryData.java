/*
 * Captures the event part of a push body from a message: topic, identify and raw data, plus an app
 * id. Defaults stay in place for a null message or for blank fields.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;

public class IOSEventEntryData implements Serializable{
	 private static final long serialVersionUID = 1L;
 
    public  String topic ="PUSH_NOTICE002";
    
    public  String appId ="hangaroa_weixin" ;
    
    public  String identify;
   
    public byte[] data;
    
    public IOSEventEntryData(MessageEntryData message,String appId) throws IOException{
    	if(message!=null){
    		if(!StringUtils.isBlank(message.getTopic())){
    		 topic = message.getTopic();
    		}
    		if(!StringUtils.isBlank(message.getIdentify())){
      		 identify = message.getIdentify();
      		}
    		// Data is copied even when it is null, unlike topic and identify.
    		data = message.getData();
    	}
    	
    	// A blank appId keeps the default app id.
    	if(!StringUtils.isBlank(appId)) this.appId =appId;
    }
}
