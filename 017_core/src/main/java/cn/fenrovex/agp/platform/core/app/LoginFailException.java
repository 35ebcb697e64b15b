/*
 * Unchecked exception that carries only a message and needs no throws clause.
 */
package cn.fenrovex.agp.platform.core.app;

/**
 * Unchecked exception: 登录失败.
 */
public class LoginFailException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LoginFailException(String message) {
        super(message);
    }
}
