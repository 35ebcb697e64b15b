/*
 * Wraps the SLF4J logger of a class in the package's Logger type.
 */
package cn.fenrovex.agp.platform.core.log;

/**
 * Creates loggers.
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> cls) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(cls));
    }
}
