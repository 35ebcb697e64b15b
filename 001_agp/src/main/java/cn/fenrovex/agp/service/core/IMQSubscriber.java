/*
 * Declares subscribing a Consumer to messages for a given brno.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.mq.Consumer;

public interface IMQSubscriber {
    void subscribe(String brno, Consumer consumer);
}
