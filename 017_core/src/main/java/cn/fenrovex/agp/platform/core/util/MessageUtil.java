package cn.fenrovex.agp.platform.core.util;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import org.springframework.context.ApplicationContext;
import org.springframework.context.NoSuchMessageException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Message texts by key, from the Spring MessageSource (messages*.properties); a key without a
 * text gives the key itself, followed by the arguments.
 */
public class MessageUtil {

    public static String getString(String key, Object... args) {
        ApplicationContext context = ContextManager.getContext();
        if (context != null) {
            try {
                // Uses the JVM default locale, not the request's locale.
                return context.getMessage(key, args, Locale.getDefault());
            } catch (NoSuchMessageException ignored) {
            }
        }
        // Reached when there is no context or no text for the key.
        if (args == null || args.length == 0)
            return key;
        // The key serves as the pattern only when it holds {0}, e.g. "Hi {0}" with "x" gives "Hi
        // x". Otherwise the result is "key [a, b]".
        if (key.contains("{0}"))
            return MessageFormat.format(key, args);
        return key + " " + Arrays.toString(args);
    }
}
