/*
 * Processes a raw message for one configured event dealer, returning a boolean.
 */
package cn.fenrovex.agp.module.mq.dealer;

import cn.fenrovex.agp.service.model.mqdealer.SrvEventDealer;

public interface IMsgHandler {
	/**
	 * 需要根据EventId来处理不同的消息。
	 */
	boolean handle(String msg, SrvEventDealer srvEventDealer);
}
