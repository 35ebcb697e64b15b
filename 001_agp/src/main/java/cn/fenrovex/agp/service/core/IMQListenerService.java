/*
 * Declares starting and stopping message listeners, either all at once per brno or one at a time
 * by key.
 */
package cn.fenrovex.agp.service.core;

public interface IMQListenerService {
    void startAll(String brno);
    void stopAll(String brno);
    void start(String relKey);
    void stop(String relKey);
}
