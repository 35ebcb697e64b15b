/*
 * Unchecked exception that carries only a message and needs no throws clause.
 */
package cn.fenrovex.agp.platform.core.app;

/**
 * Unchecked exception: 需要登录.
 */
public class NeedLoginException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NeedLoginException(String message) {
        super(message);
    }
}
