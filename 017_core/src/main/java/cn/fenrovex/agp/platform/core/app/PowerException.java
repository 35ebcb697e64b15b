/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.fenrovex.agp.platform.core.app;

/**
 * Unchecked exception: 没有权限.
 */
public class PowerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PowerException(String message) {
        super(message);
    }
}
