package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Registry of the controller beans (@Controller / @RestController) of the Spring context, looked up
 * by class, by request URL or by a URL that ends with a mapped path.
 */
public class BaseController {

    /**
     * Volatile, so readers that skip the lock see the map only once it is fully built.
     */
    private static volatile Map<Object, List<String>> controllers;

    /**
     * Controller bean -> its full mapped paths (class path joined with each method path), without
     * leading or trailing slash. Built once from the context.
     */
    private static Map<Object, List<String>> getControllers() {
        Map<Object, List<String>> map = controllers;
        if (map != null)
            return map;
        ApplicationContext context = ContextManager.getContext();
        // Before the context is ready, an empty map is returned and nothing is cached, so a later
        // call still builds the registry.
        if (context == null)
            return new LinkedHashMap<>();
        synchronized (BaseController.class) {
            if (controllers != null)
                return controllers;
            map = new LinkedHashMap<>();
            for (String name : context.getBeanNamesForAnnotation(Controller.class)) {
                Object bean = context.getBean(name);
                // Paths are read from the target class because a proxy class may not carry the
                // mapping annotations.
                map.put(bean, mappedPaths(AopUtils.getTargetClass(bean)));
            }
            controllers = map;
            return map;
        }
    }

    private static List<String> mappedPaths(Class<?> cls) {
        List<String> classPaths = paths(AnnotatedElementUtils.findMergedAnnotation(cls, RequestMapping.class));
        List<String> result = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            RequestMapping rm = AnnotatedElementUtils.findMergedAnnotation(m, RequestMapping.class);
            if (rm == null)
                continue;
            for (String cp : classPaths) {
                for (String mp : paths(rm)) {
                    result.add(join(cp, mp));
                }
            }
        }
        // Class paths are also listed on their own, so a URL under a class path can match by
        // prefix even when no method path does.
        for (String cp : classPaths) {
            if (!cp.isEmpty() && !result.contains(cp))
                result.add(cp);
        }
        return result;
    }

    private static List<String> paths(RequestMapping rm) {
        List<String> list = new ArrayList<>();
        if (rm != null) {
            for (String p : rm.path())
                list.add(normalize(p));
        }
        // An annotation without paths counts as one empty path, so method paths still combine with
        // class paths.
        if (list.isEmpty())
            list.add("");
        return list;
    }

    /**
     * E.g. "api/page" and "load" give "api/page/load"; an empty side yields the other side as it
     * is.
     */
    private static String join(String a, String b) {
        if (a.isEmpty())
            return b;
        if (b.isEmpty())
            return a;
        return a + "/" + b;
    }

    private static String normalize(String url) {
        if (url == null)
            return "";
        // E.g. " /api/page/?x=1" becomes "api/page".
        String s = url.trim().replace('\\', '/');
        int q = s.indexOf('?');
        if (q >= 0)
            s = s.substring(0, q);
        while (s.startsWith("/"))
            s = s.substring(1);
        while (s.endsWith("/"))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * The first controller whose class passes the test.
     */
    public static Object getController(Predicate<Class<?>> predicate) {
        for (Object controller : getControllers().keySet()) {
            if (predicate.test(AopUtils.getTargetClass(controller)))
                return controller;
        }
        return null;
    }

    /**
     * The controller mapped to the URL (e.g. "api/page/loadDataSource"); a mapped class path that
     * prefixes the URL is accepted when no full path equals it.
     */
    public static Object getControllerByUrl(String url) {
        String u = normalize(url);
        Object prefixMatch = null;
        int prefixLen = -1;
        for (Map.Entry<Object, List<String>> en : getControllers().entrySet()) {
            for (String p : en.getValue()) {
                // An exact match, ignoring case, returns at once. Otherwise the longest mapped
                // path that prefixes the URL up to a slash wins, and ties keep the first
                // controller found.
                if (p.equalsIgnoreCase(u))
                    return en.getKey();
                if (!p.isEmpty() && u.toLowerCase().startsWith(p.toLowerCase() + "/") && p.length() > prefixLen) {
                    prefixMatch = en.getKey();
                    prefixLen = p.length();
                }
            }
        }
        return prefixMatch;
    }

    /**
     * The controller one of whose mapped paths ends the given text (a page URL, possibly absolute,
     * plus the method path).
     */
    public static Object getControllerByRex(String match) {
        String u = normalize(match).toLowerCase();
        Object best = null;
        int bestLen = -1;
        for (Map.Entry<Object, List<String>> en : getControllers().entrySet()) {
            for (String p : en.getValue()) {
                String lp = p.toLowerCase();
                if (lp.isEmpty())
                    continue;
                // Only whole segments match: "x/api/page" ends with mapped "api/page", but
                // "myapi/page" does not. The longest match wins, and ties keep the first.
                if ((u.equals(lp) || u.endsWith("/" + lp)) && lp.length() > bestLen) {
                    best = en.getKey();
                    bestLen = lp.length();
                }
            }
        }
        return best;
    }
}
