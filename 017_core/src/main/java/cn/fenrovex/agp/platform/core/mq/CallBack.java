package cn.fenrovex.agp.platform.core.mq;

/**
 * Receives messages (or send results) of a queue.
 */
public interface CallBack {

    /**
     * Called with a received message, a list of messages, or the result of a send.
     */
    void call(Object arg);

    /**
     * Called to turn a message into an answer; by default passes it to call and answers nothing.
     */
    default Object callBack(Object arg) {
        // Overriding call alone is enough for handlers that give no answer; the answer is then
        // null.
        call(arg);
        return null;
    }

    /**
     * Called when receiving or sending failed.
     */
    default void failure(Throwable t) {
    }
}
