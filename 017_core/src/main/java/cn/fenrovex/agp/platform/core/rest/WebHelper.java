/*
 * Gives static access to the servlet request and response that Spring's RequestContextHolder binds
 * to the calling thread. On top of them it reads parameters with HTML escaping, handles session
 * attributes and cookies, and finds the bearer token and the client address. The input checks
 * match text against two precompiled case-insensitive patterns and throw AppException on a hit.
 * The cache helpers pass each call through the default region cache of ICacheManager. Methods that
 * need a request return null, an empty map or a default, or do nothing, when no request is bound.
 */
package cn.fenrovex.agp.platform.core.rest;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.IRegionCache;
import cn.fenrovex.agp.platform.utils.StringUtils;

import org.springframework.cache.Cache;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers for the current servlet request: parameters, session, cookies, client address, input
 * checks, and the region cache.
 */
public class WebHelper {

    private static final Pattern BAD_SQL = Pattern.compile(
            "('|\"|;|--|/\\*|\\*/|\\b(drop|delete|insert|update|truncate|alter|create|exec|execute|union|grant|revoke|xp_\\w+)\\b)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Hits an opening or closing tag of the listed elements (spaces allowed around the slash), a
     * javascript: or vbscript: scheme, or an attribute starting with "on" and followed by "="
     * inside a tag, e.g. <img onerror=x>.
     */
    private static final Pattern BAD_HTML = Pattern.compile(
            "(<\\s*/?\\s*(script|iframe|frame|object|embed|applet|meta|link|style)\\b|javascript\\s*:|vbscript\\s*:|<[^>]*\\bon\\w+\\s*=)",
            Pattern.CASE_INSENSITIVE);

    /**
     * The request of the calling thread; null outside a web request.
     */
    public static HttpServletRequest getCurrentRequest() {
        // The instanceof test also covers a thread with no bound attributes, because instanceof is
        // false for null.
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (attrs instanceof ServletRequestAttributes)
            return ((ServletRequestAttributes) attrs).getRequest();
        return null;
    }

    /**
     * Same lookup as getCurrentRequest. getResponse can itself be null when the attributes were
     * built without a response, and addCookie checks for that.
     */
    private static HttpServletResponse getCurrentResponse() {
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (attrs instanceof ServletRequestAttributes)
            return ((ServletRequestAttributes) attrs).getResponse();
        return null;
    }

    /**
     * With create set, the container opens a session when none exists; without it, only an
     * existing session is returned, so readers never create one.
     */
    private static HttpSession getSession(boolean create) {
        HttpServletRequest request = getCurrentRequest();
        return request == null ? null : request.getSession(create);
    }

    /**
     * A request parameter (or header of that name), with HTML special characters escaped.
     */
    public static String getParameter(HttpServletRequest request, String name) {
        return getParameter(request, name, false);
    }

    /**
     * A request parameter (or header of that name, but for HTTP's own Host header, which is no
     * parameter "host"); raw gives the value unchanged, otherwise HTML special characters are
     * escaped.
     */
    public static String getParameter(HttpServletRequest request, String name, boolean raw) {
        if (request == null || name == null)
            return null;
        String v = request.getParameter(name);
        // A missing parameter falls back to the header of the same name, e.g. "token" reads the
        // token header. The name "host" is excluded, so a parameter lookup never returns the Host
        // header.
        if (v == null && !"host".equalsIgnoreCase(name))
            v = request.getHeader(name);
        // The escaping applies to a header fallback value too; null stays null.
        return raw ? v : escapeHtml(v);
    }

    public static String getParameter(Map<String, Object> request, String name) {
        return getParameter(request, name, false);
    }

    /**
     * A value of a parameter map (key matched ignoring case); a String[] value gives its first
     * item.
     */
    public static String getParameter(Map<String, Object> request, String name, boolean raw) {
        if (request == null || name == null)
            return null;
        // The exact key is tried first. The case-insensitive scan runs whenever that lookup yields
        // null, so a key mapped to null also triggers it. When several keys differ only in case,
        // the first in iteration order wins.
        Object v = request.get(name);
        if (v == null) {
            for (Map.Entry<String, Object> en : request.entrySet()) {
                if (name.equalsIgnoreCase(en.getKey())) {
                    v = en.getValue();
                    break;
                }
            }
        }
        // Servlet parameter maps hold String[]. An empty array gives null and only the first value
        // is kept, e.g. {"a","b"} gives "a"; any other object goes through toString.
        if (v instanceof String[])
            v = ((String[]) v).length == 0 ? null : ((String[]) v)[0];
        String s = v == null ? null : v.toString();
        return raw ? s : escapeHtml(s);
    }

    /**
     * Only < > " and ' are replaced by entities and every other character is copied, e.g.
     * <b>"x"</b> becomes &lt;b&gt;&quot;x&quot;&lt;/b&gt;. Null and empty input come back
     * unchanged.
     */
    private static String escapeHtml(String v) {
        if (v == null || v.isEmpty())
            return v;
        StringBuilder sb = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * All request parameters (several values of one name joined with commas).
     */
    public static Map<String, Object> requestToMap(HttpServletRequest request) {
        // LinkedHashMap keeps the order of getParameterNames; a null request gives an empty map,
        // not null.
        Map<String, Object> map = new LinkedHashMap<>();
        if (request == null)
            return map;
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String n = names.nextElement();
            String[] values = request.getParameterValues(n);
            // For example, a=1&a=2 gives "1,2", while a single value is stored as it is.
            map.put(n, values == null || values.length == 0 ? null : values.length == 1 ? values[0] : String.join(",", values));
        }
        return map;
    }

    public static Object getSessionAttr(String key) {
        // A read never creates a session; it gives null when there is no request or no session.
        HttpSession session = getSession(false);
        return session == null ? null : session.getAttribute(key);
    }

    public static void setSessionAttr(String key, Object value) {
        // A write does create a session. A null value removes the attribute, so setting null acts
        // like removeSession.
        HttpSession session = getSession(true);
        if (session == null)
            return;
        if (value == null)
            session.removeAttribute(key);
        else
            session.setAttribute(key, value);
    }

    /**
     * Sets a session value and keeps the session alive for the given seconds of inactivity (when
     * greater than 0).
     */
    public static void setSessionAttr(String key, Object value, int seconds) {
        setSessionAttr(key, value);
        // The setSessionAttr call above has already created the session, so this lookup finds it
        // whenever a request is bound. The timeout applies to the whole session, not only to this
        // key, and seconds of 0 or less leave it unchanged.
        HttpSession session = getSession(false);
        if (session != null && seconds > 0)
            session.setMaxInactiveInterval(seconds);
    }

    public static void removeSession(String key) {
        HttpSession session = getSession(false);
        if (session != null)
            session.removeAttribute(key);
    }

    /**
     * The value of a request cookie, or defaultValue when it is absent.
     */
    public static String getCookie(String name, String defaultValue) {
        HttpServletRequest request = getCurrentRequest();
        // getCookies returns null when the request has no cookies. The first cookie whose name
        // matches exactly, case included, wins.
        if (request != null && request.getCookies() != null) {
            for (Cookie c : request.getCookies()) {
                if (c.getName().equals(name))
                    return c.getValue();
            }
        }
        return defaultValue;
    }

    public static void addCookie(Cookie cookie) {
        HttpServletResponse response = getCurrentResponse();
        if (response == null)
            return;
        // The path defaults to "/" so the cookie is sent for every path of the host; a path the
        // caller set is kept.
        if (cookie.getPath() == null)
            cookie.setPath("/");
        response.addCookie(cookie);
    }

    public static void removeCookie(String name) {
        // A cookie is removed by sending one with the same name and path and a max age of 0. The
        // path "/" matches cookies added through addCookie without a path.
        Cookie cookie = new Cookie(name, "");
        cookie.setMaxAge(0);
        cookie.setPath("/");
        addCookie(cookie);
    }

    /**
     * The token sent in the "token" header or as "Authorization: Bearer ..."; null if none.
     */
    public static String getTokenByHeader() {
        HttpServletRequest request = getCurrentRequest();
        if (request == null)
            return null;
        String token = request.getHeader("token");
        // The "token" header takes precedence; Authorization is read only when it is blank.
        // regionMatches ignores case, so "bearer " also works, and the 7 characters of "Bearer "
        // are cut off, e.g. "Bearer abc " gives "abc".
        if (StringUtils.isBlank(token)) {
            String auth = request.getHeader("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7))
                token = auth.substring(7).trim();
        }
        // A token that is blank after trimming, e.g. from "Bearer   ", gives null.
        return StringUtils.isBlank(token) ? null : token;
    }

    public static String getClientIp() {
        return getClientIp(getCurrentRequest());
    }

    /**
     * The client address, taken from the proxy headers when present.
     */
    public static String getClientIp(HttpServletRequest request) {
        if (request == null)
            return null;
        // The headers are tried in this order and the first usable one wins; a blank value or
        // "unknown" moves on to the next header.
        for (String h : new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            String ip = request.getHeader(h);
            if (!StringUtils.isBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                // A forwarded chain "a, b, c" gives its part before the first comma, trimmed, so
                // "a". Because idx > 0 is required, a value that starts with a comma is returned
                // whole.
                int idx = ip.indexOf(',');
                return (idx > 0 ? ip.substring(0, idx) : ip).trim();
            }
        }
        // With no proxy header, the peer address the container reports is returned.
        return request.getRemoteAddr();
    }

    /**
     * Refuses text that could break out of an SQL identifier or expression.
     */
    public static void checkBadSqlChar(String text) {
        // find() hits anywhere inside the text, not only on the whole text, and null passes; the
        // exception message carries the refused text.
        if (text != null && BAD_SQL.matcher(text).find())
            throw new AppException("非法字符:" + text);
    }

    /**
     * Refuses text carrying script markup.
     */
    public static void checkBadHtmlChar(String text) {
        if (text != null && BAD_HTML.matcher(text).find())
            throw new AppException("非法字符:" + text);
    }

    /**
     * Fetched anew on each call rather than kept in a field.
     */
    private static IRegionCache cache() {
        return ICacheManager.instance().getDefaultCache();
    }

    /**
     * Caches a value in a region for the given seconds (0 or less: no expiry).
     */
    public static void setCache(String key, Object value, String region, int seconds) {
        if (seconds > 0)
            cache().put(key, value, region, seconds);
        else
            cache().put(key, value, region);
    }

    public static Object getCache(String key, String region) {
        return cache().get(key, region, Object.class);
    }

    public static String getCacheString(String key, String region) {
        Object v = getCache(key, region);
        return v == null ? null : v.toString();
    }

    public static int getCacheInt(String key, String region) {
        Object v = getCache(key, region);
        // intValue truncates a Number, e.g. 3.9 gives 3. Text that StringUtils.isNum accepts goes
        // through Double, so "3.9" also gives 3. A missing or non-numeric value gives 0, the same
        // as a stored 0.
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v != null && StringUtils.isNum(v.toString()))
            return (int) Double.parseDouble(v.toString());
        return 0;
    }

    /**
     * Full keys ("region.key") of the region whose key starts with the given prefix.
     */
    public static Collection<Object> getCacheKeys(String region, String prefix) {
        List<Object> keys = new ArrayList<>();
        // With region "user" and prefix "s1" the start is "user.s1". An empty region drops the
        // dot, and a null prefix keeps every key of the region.
        String start = (StringUtils.isEmpty(region) ? "" : region + ".") + (prefix == null ? "" : prefix);
        for (Object k : cache().cacheKeys(region)) {
            if (k != null && k.toString().startsWith(start)) {
                // A candidate key is kept only when looking it up by its full key returns a
                // non-null wrapper.
                Cache.ValueWrapper w = cache().get(k);
                if (w != null)
                    keys.add(k);
            }
        }
        return keys;
    }

    public static void removeCache(String key, String region) {
        cache().remove(key, region);
    }
}
