package cn.fenrovex.agp.platform.core.log;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logger over slf4j. The varargs forms accept "{}", "%s" and "{0}" placeholders; a Throwable as
 * the last argument is logged with its stack trace. Static shortcuts take the logging class.
 */
public class Logger {

    private final org.slf4j.Logger log;

    Logger(org.slf4j.Logger log) {
        this.log = log;
    }

    private static org.slf4j.Logger of(Class<?> cls) {
        return org.slf4j.LoggerFactory.getLogger(cls == null ? Logger.class : cls);
    }

    /**
     * Fills the placeholders of msg with args (a trailing Throwable not used by a placeholder is
     * left out).
     */
    static String format(String msg, Object[] args) {
        if (msg == null || args == null || args.length == 0)
            return msg;
        Object[] values = args;
        if (args[args.length - 1] instanceof Throwable)
            values = Arrays.copyOf(args, args.length - 1);
        if (msg.contains("{}")) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int idx;
            while ((idx = msg.indexOf("{}", from)) >= 0) {
                sb.append(msg, from, idx);
                sb.append(i < args.length ? String.valueOf(args[i]) : "{}");
                i++;
                from = idx + 2;
            }
            sb.append(msg.substring(from));
            return sb.toString();
        }
        if (msg.matches("(?s).*\\{\\d+}.*")) {
            try {
                return MessageFormat.format(msg.replace("'", "''"), values);
            } catch (IllegalArgumentException e) {
                return msg + " " + Arrays.toString(values);
            }
        }
        if (msg.contains("%")) {
            try {
                return String.format(msg, values);
            } catch (IllegalFormatException e) {
                return msg + " " + Arrays.toString(values);
            }
        }
        return msg + " " + Arrays.toString(values);
    }

    private static Throwable lastThrowable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
            return (Throwable) args[args.length - 1];
        return null;
    }

    public void debug(String msg) {
        log.debug(msg);
    }

    public void info(String msg) {
        log.info(msg);
    }

    public void info(String msg, Throwable t) {
        log.info(msg, t);
    }

    public void info(String msg, Object... args) {
        if (log.isInfoEnabled())
            log.info(format(msg, args), lastThrowable(args));
    }

    public void warn(String msg) {
        log.warn(msg);
    }

    public void warn(Throwable t) {
        log.warn(t == null ? null : t.getMessage(), t);
    }

    public void warn(String msg, Throwable t) {
        log.warn(msg, t);
    }

    public void warn(String msg, Object... args) {
        if (log.isWarnEnabled())
            log.warn(format(msg, args), lastThrowable(args));
    }

    public void error(String msg) {
        log.error(msg);
    }

    public void error(Throwable t) {
        log.error(t == null ? null : t.getMessage(), t);
    }

    public void error(String msg, Throwable t) {
        log.error(msg, t);
    }

    public void error(String msg, Object... args) {
        if (log.isErrorEnabled())
            log.error(format(msg, args), lastThrowable(args));
    }

    public static void info(Class<?> cls, String msg) {
        of(cls).info(msg);
    }

    public static void warn(Class<?> cls, String msg) {
        of(cls).warn(msg);
    }

    public static void warn(Class<?> cls, Throwable t) {
        of(cls).warn(t == null ? null : t.getMessage(), t);
    }

    public static void warn(Class<?> cls, String msg, Object... args) {
        of(cls).warn(format(msg, args), lastThrowable(args));
    }

    public static void error(Class<?> cls, Throwable t) {
        of(cls).error(t == null ? null : t.getMessage(), t);
    }

    public static void error(Class<?> cls, String msg, Throwable t) {
        of(cls).error(msg, t);
    }
}
