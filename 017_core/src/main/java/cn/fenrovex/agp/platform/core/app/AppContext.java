package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.utils.StringUtils;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Context of the running call: application id, branch number, current user and a data bag.
 * Inside a web request it is bound to the request (first read from its parameters or headers
 * appid, brhno, cfgid, acpmemberid, dbgkey); elsewhere it is bound to the thread. Capture it with
 * Current() and install it on a worker thread with setCurrent(ctx).
 */
public class AppContext {

    /**
     * Separates application id and branch number, e.g. "app1_BRH02" means app "app1" and branch
     * "02".
     */
    private static final String BRH_SUFFIX = "_BRH";
    private static final String REQUEST_KEY = AppContext.class.getName();
    /**
     * Used only outside a web request; inside one, the context lives in the request attributes.
     */
    private static final ThreadLocal<AppContext> current = new ThreadLocal<>();

    /**
     * A random 32 character id, fixed per context object, so a context installed on a worker
     * thread keeps its id.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "");
    private String appId;
    private String brhNo;
    private String cfgId;
    private String acpMemberId;
    private String dbgKey;
    private boolean miniApp;
    /**
     * Synchronized because a captured context may be shared with worker threads.
     */
    private final Map<String, Object> data = Collections.synchronizedMap(new HashMap<>());

    /**
     * The current user; null when anonymous.
     */
    public IUser User;

    public String getId() {
        return id;
    }

    /**
     * Key of the debugging client that asked for this call (websocket user key); null if none.
     */
    public String getDbgKey() {
        return dbgKey;
    }

    public static AppContext Current() {
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (attrs != null) {
            // Created once per request and cached, so the request parameters are read only on
            // first access.
            AppContext ctx = (AppContext) attrs.getAttribute(REQUEST_KEY, RequestAttributes.SCOPE_REQUEST);
            if (ctx == null) {
                ctx = new AppContext();
                if (attrs instanceof ServletRequestAttributes)
                    ctx.loadFromRequest(((ServletRequestAttributes) attrs).getRequest());
                attrs.setAttribute(REQUEST_KEY, ctx, RequestAttributes.SCOPE_REQUEST);
            }
            return ctx;
        }
        // Outside a request each thread gets its own context, empty until set, and it lasts until
        // setCurrent(null).
        AppContext ctx = current.get();
        if (ctx == null) {
            ctx = new AppContext();
            current.set(ctx);
        }
        return ctx;
    }

    /**
     * Installs a captured context on the calling thread (or request); null clears it.
     */
    public static void setCurrent(AppContext ctx) {
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (attrs != null) {
            if (ctx == null)
                attrs.removeAttribute(REQUEST_KEY, RequestAttributes.SCOPE_REQUEST);
            else
                attrs.setAttribute(REQUEST_KEY, ctx, RequestAttributes.SCOPE_REQUEST);
            // Inside a request only the request attribute changes; the thread-local is left
            // untouched.
            return;
        }
        if (ctx == null)
            current.remove();
        else
            current.set(ctx);
    }

    private void loadFromRequest(HttpServletRequest request) {
        String aid = read(request, "appid");
        if (StringUtils.isBlank(aid))
            aid = read(request, "appId");
        String brh = read(request, "brhno");
        // An appid carrying a branch suffix is split, and an explicit brhno wins over the suffix.
        // E.g. appid "a_BRH7" with a blank brhno gives app "a" and branch "7".
        if (aid != null && aid.contains(BRH_SUFFIX)) {
            int idx = aid.indexOf(BRH_SUFFIX);
            if (StringUtils.isBlank(brh))
                brh = aid.substring(idx + BRH_SUFFIX.length());
            aid = aid.substring(0, idx);
        }
        this.appId = StringUtils.isBlank(aid) ? null : aid;
        this.brhNo = StringUtils.isBlank(brh) ? null : brh;
        this.cfgId = read(request, "cfgid");
        this.acpMemberId = read(request, "acpmemberid");
        this.dbgKey = read(request, "dbgkey");
        String mini = read(request, "miniapp");
        String referer = request.getHeader("Referer");
        // A WeChat mini program referer marks the call as a mini app even without the miniapp
        // flag.
        this.miniApp = "1".equals(mini) || "true".equalsIgnoreCase(mini)
                || (referer != null && referer.startsWith("https://servicewechat.com/"));
    }

    private static String read(HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        // Parameters take precedence over headers; a blank parameter falls back to the header.
        if (StringUtils.isBlank(v))
            v = request.getHeader(name);
        return v;
    }

    /**
     * The current application id, with the branch suffix "_BRH&lt;no&gt;" when a branch is set.
     */
    public static String getCurrentAppId() {
        AppContext ctx = Current();
        if (StringUtils.isBlank(ctx.appId))
            return null;
        return withBrh(ctx.appId, ctx.brhNo);
    }

    /**
     * The given application id with the current branch suffix; a blank id gives the current one.
     */
    public static String getCurrentAppId(String appId) {
        if (StringUtils.isBlank(appId))
            return getCurrentAppId();
        return withBrh(appId, Current().brhNo);
    }

    private static String withBrh(String appId, String brhNo) {
        // No double suffix: an id that already holds "_BRH" is returned unchanged.
        if (StringUtils.isBlank(brhNo) || appId.contains(BRH_SUFFIX))
            return appId;
        return appId + BRH_SUFFIX + brhNo;
    }

    /**
     * The application id without any branch suffix.
     */
    public static String getAppIdNoBrno(String appId) {
        if (appId == null)
            return null;
        int idx = appId.indexOf(BRH_SUFFIX);
        // E.g. "a_BRH7" gives "a".
        return idx < 0 ? appId : appId.substring(0, idx);
    }

    public static String getCurrentAppIdNoBrno() {
        return getAppIdNoBrno(Current().appId);
    }

    public static String getCurrentBrhNo() {
        return Current().brhNo;
    }

    public static boolean runningWithBrh() {
        return !StringUtils.isBlank(Current().brhNo);
    }

    public static void setCurrentAppId(String appId, String brhNo) {
        AppContext ctx = Current();
        // Same splitting rule as for the request: an explicit brhNo wins over the suffix in appId.
        if (appId != null && appId.contains(BRH_SUFFIX)) {
            int idx = appId.indexOf(BRH_SUFFIX);
            if (StringUtils.isBlank(brhNo))
                brhNo = appId.substring(idx + BRH_SUFFIX.length());
            appId = appId.substring(0, idx);
        }
        ctx.appId = StringUtils.isBlank(appId) ? null : appId;
        ctx.brhNo = StringUtils.isBlank(brhNo) ? null : brhNo;
    }

    public static String getCfgId() {
        return Current().cfgId;
    }

    public static String getAcpMemberId() {
        return Current().acpMemberId;
    }

    public static boolean isCurrentMiniApp() {
        return Current().miniApp;
    }

    public static IUser getCurrentUser() {
        return Current().User;
    }

    public static void setCurrentUser(IUser user) {
        Current().User = user;
    }

    public static Object getCurrentData(String key) {
        return Current().data.get(key);
    }

    public static void setCurrentData(String key, Object value) {
        // A null value removes the key, so a stored null cannot be told apart from an absent key.
        if (value == null)
            Current().data.remove(key);
        else
            Current().data.put(key, value);
    }
}
