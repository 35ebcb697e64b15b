/*
 * Message kinds that WxSendModel maps from lowercase client strings.
 */
package cn.fenrovex.agp.module.mobile.wechat;

public enum WxSendType {
	Text,

	Image,

	Voice,

	Video,

	File,

	TextCard,

	News
}
