package cn.fenrovex.agp.platform.express.parser;

/**
 * Thrown when a text cannot be parsed into an expression or statement.
 */
public class JSQLParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSQLParserException() {
        super();
    }

    public JSQLParserException(String message) {
        super(message);
    }

    public JSQLParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSQLParserException(Throwable cause) {
        // Carries the cause's message over so getMessage() shows it; a null cause gives a null
        // message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
