/*
 * Pairs one device token with the payload string pushed to it, through public fields or getters
 * and setters.
 */
package cn.fenrovex.agp.module.mq.ios.apns;

public class ApnsNotification {
	public String DeviceToken;
	public String Payload;
	public ApnsNotification()
	{
		
	}
	
	public ApnsNotification(String devicetoken,String payload)
	{
		this.DeviceToken=devicetoken;
		this.Payload=payload;
	}
	
	public String getDeviceToken() {
		return DeviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		DeviceToken = deviceToken;
	}
	public String getPayload() {
		return Payload;
	}
	public void setPayload(String payload) {
		Payload = payload;
	}
	
}
