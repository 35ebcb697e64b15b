package cn.fenrovex.agp.platform.core.app;

/**
 * Unchecked system-level exception.
 */
public class SysException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SysException(String message) {
        super(message);
    }

    /**
     * The exception thrown by providers for an operation they do not support.
     */
    public static SysException unsupportedProvd() {
        // A new instance is built on each call, so its stack trace shows the provider that refused
        // the operation.
        return new SysException("当前提供者不支持该操作");
    }
}
