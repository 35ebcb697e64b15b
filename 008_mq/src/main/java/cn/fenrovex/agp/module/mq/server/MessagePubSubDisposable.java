/*
 * Base for pub/sub objects that are torn down once. Dispose runs the OnDispose hook a single time,
 * sets the public IsDisposed flag and asks the JVM for garbage collection, while subclasses supply
 * Publish.
 */
package cn.fenrovex.agp.module.mq.server;

import ch.qos.logback.core.joran.action.Action;

import cn.fenrovex.agp.module.mq.handler.IDisposable;

import java.util.Map;

public abstract class MessagePubSubDisposable implements IDisposable {
    private boolean disposed;

    @Override
    public void Dispose() {
        if (disposed) {
            return;
        }
        disposed = IsDisposed = true;
        OnDispose(true);

        System.gc();
    }

	public boolean IsDisposed = false;
    public boolean HasInitialized;
    protected void OnDispose(boolean disposing) {
    }

    public abstract void Publish(MessageEntryData message) throws Exception;

    protected static void Release(Action callback) {
        if (callback == null) {
            return;
        }

    }

    protected static void ReleaseDispose(MessagePubSubTopic topic, boolean disposing) {
        if (topic == null) {
            return;
        }

        topic.Dispose();
        topic = null;
    }

    protected static<V extends IDisposable> void ReleaseDictionary(Map<String, V> dict) {
        // A Dispose failure is swallowed so the remaining values are still disposed, and the map
        // is cleared afterwards.
        for(V v : dict.values()){
            try{
                v.Dispose();
            }catch(Exception e){}
        }
        
        dict.clear();
    }
}
