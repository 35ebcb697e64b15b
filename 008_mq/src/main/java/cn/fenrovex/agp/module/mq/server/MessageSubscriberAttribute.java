/*
 * Runtime-visible type annotation naming a subscriber's owner, name, topic and queue.
 * InitializeDefaultBinder binds by topic and queue, with "*" matching any while star matching is
 * on.
 */
package cn.fenrovex.agp.module.mq.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageSubscriberAttribute {
    /**
     * 订阅者注册设备信息
     */
    String owner();

    /**
     * 订阅者名称
     */
    String name();

    /**
     * 接收消息得主题
     */
    String topic();

    /**
     * 处理消息队列
     */
    String queueName();
}
