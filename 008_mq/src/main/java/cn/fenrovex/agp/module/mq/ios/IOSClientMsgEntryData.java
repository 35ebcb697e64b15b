/*
 * Builds the JSON push body for one message. It has an aps block of defaults and an eventId taken
 * from the message topic when that topic is not blank. It also has an eventResult that holds the
 * message details for the given app.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.IOException;

public class IOSClientMsgEntryData {
 public IOSAPNsEntryData aps;
 
 
 public  String eventId ="PUSH_NOTICE002";
 
    public IOSEventEntryData eventResult;
    
  public IOSClientMsgEntryData(MessageEntryData message,String appId) throws IOException{
	  this.aps =new IOSAPNsEntryData();
	  if(message!=null&&!StringUtils.isBlank(message.getTopic()))
	  {
		  eventId=message.getTopic();
	  }
	  eventResult=new IOSEventEntryData(message,appId);
  }
  
  public String toJsonData()
  {
	  
	return  SerializeFactory.toJson(this);
  }
    
}
