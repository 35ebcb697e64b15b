package cn.fenrovex.agp.platform.express.builder;

/**
 * Raised while assembling SQL from configuration when a part cannot be built.
 */
public class SqlBuilderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SqlBuilderException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays with the message.
     */
    public SqlBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
