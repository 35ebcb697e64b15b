/*
 * Contract for a named subscriber that filters and receives message entries.
 */
package cn.fenrovex.agp.module.mq.server;

public interface IMessageSubscriber {
    String Name();
    boolean Filter(MessageEntryData message);
    void Notify(MessageEntryData message);
}
