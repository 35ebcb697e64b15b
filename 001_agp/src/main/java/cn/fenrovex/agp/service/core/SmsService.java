/*
 * Declares the contract for sending an SMS and finds its implementations by name through
 * ContextManager. Callers get an instance first and then call sendMessage.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;

/**
 * 发送短信接口 服务范例通过该接口实现对短信的发送功能：
 * SmsService.instance().sendMessage(args);
 *
 */
public interface SmsService {
	/**
	 * 获取短信接口的默认实现，默认使用的接口实现是txSMS
	 */
	static SmsService instance(){
		return instance("txSMS");
	}
	
	/**
	 * 获取指定名称的短信接口实现 ，默认使用的接口实现是txSMS
	 */
	static SmsService instance(String type){
		// The name and the interface type together pick the registered implementation.
		return ContextManager.find(type, SmsService.class);
	}
	/**
	 * 发送短信，参数中包括了手机号码及短信的标题和内容，和附件的名称
	 */
	MobileBoolean sendMessage(MobileMessageArgument args);
	
}
