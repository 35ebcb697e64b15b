/*
 * Default sound, badge and alert values for the aps field of IOSClientMsgEntryData.
 */
package cn.fenrovex.agp.module.mq.ios;

public class IOSAPNsEntryData {
	public  String sound ="default";
	public  int badge =1;
	public  String alert="测试推送";
}
