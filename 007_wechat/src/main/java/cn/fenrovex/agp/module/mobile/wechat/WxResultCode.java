/*
 * Integer codes compared with the errcode in WeChat replies; zero means success.
 */
package cn.fenrovex.agp.module.mobile.wechat;

/**
 *请使用static方式使用，非对象模式
 *
 */
public class WxResultCode {
	
	public static final int SUCCESS = 0;
	public static final int MENU_NO_EXIST = 46003;

}
