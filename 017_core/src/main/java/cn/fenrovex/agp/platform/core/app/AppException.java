/*
 * Unchecked exception built from a message, a cause, or both, so callers need no throws clause.
 */
package cn.fenrovex.agp.platform.core.app;

/**
 * Unchecked application exception.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AppException(String message) {
        super(message);
    }

    /**
     * Given only a cause, Throwable takes the cause's toString as the message.
     */
    public AppException(Throwable cause) {
        super(cause);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
