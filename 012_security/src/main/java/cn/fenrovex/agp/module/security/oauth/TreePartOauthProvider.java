/*
 * Logs in through a third-party service named in the app's authentication config. That service
 * checks a ticket, or a user name and password, and replies with JSON carrying a work number. The
 * local user with that work number is then loaded without a password. Ticket paths (cookie or
 * request parameter) go through validateTicket, and password login goes through authenticate. Both
 * build parameters with buildParams, send them with request and read the reply with readWorkNo. A
 * missing config, blank input, failed call or unreadable reply gives null, or false for logout.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * 三方系统登入：由应用认证配置中的三方服务（apiServerSite）验证票据或账号密码，返回工号后以本地免密用户登入。
 * <p>
 * 票据名为 tiketName（缺省 ticket）；验证、登入、登出的地址为 apiServerSite 加 validateUrl、loginUrl、logoutUrl，
 * 请求方式为对应的 RequestMode（缺省 GET）。输入参数（InputParms）为简单 XML，如
 * &lt;params&gt;&lt;ticket&gt;@@TICKET@@&lt;/ticket&gt;&lt;/params&gt;，值中的 @@TICKET@@、@@WORKNO@@、@@PASSWORD@@
 * 换为票据、工号、密码；未配置时验证请求以票据名发送票据，登入请求发送 workNo 与 password。
 * 输出参数（OutputParms）中的 workNo 项为返回 JSON 中工号字段的名称，缺省 workNo。
 */
@Component("TreePartProvider")
public class TreePartOauthProvider extends NetOauthProvider {

    /**
     * 从 COOKIE 中的票据获取三方登入的工号
     */
    public String ssoLoginWithCookie() {
        // The config comes from the app of the current context. Without one there is no
        // third-party login.
        SysAppAuthCfg cfg = getSysAppAuthCfg(AppContext.getCurrentAppId());
        if (cfg == null)
            return null;
        // The cookie name comes from getTicketName. A blank ticket is rejected later, in
        // validateTicket.
        String ticket = WebHelper.getCookie(getTicketName(cfg), null);
        return validateTicket(cfg, ticket);
    }

    /**
     * 从 URL（请求参数）中的票据获取三方登入的工号
     */
    public String ssoLoginWithToken() {
        SysAppAuthCfg cfg = getSysAppAuthCfg(AppContext.getCurrentAppId());
        // Without a current request there is no parameter to read.
        if (cfg == null || WebHelper.getCurrentRequest() == null)
            return null;
        String ticket = WebHelper.getParameter(WebHelper.getCurrentRequest(), getTicketName(cfg), true);
        return validateTicket(cfg, ticket);
    }

    private static String getTicketName(SysAppAuthCfg cfg) {
        // A blank configured ticket name falls back to "ticket".
        return StringUtils.isBlank(cfg.getTiketName()) ? "ticket" : cfg.getTiketName();
    }

    private String validateTicket(SysAppAuthCfg cfg, String ticket) {
        // No ticket or no validate URL means no remote call is made.
        if (StringUtils.isBlank(ticket) || StringUtils.isBlank(cfg.getValidateUrl()))
            return null;
        Map<String, Object> params = buildParams(cfg.getValidateInputParms(), ticket, null, null);
        // When buildParams gives no entries, the ticket is sent under the ticket name, e.g.
        // ticket=abc.
        if (params.isEmpty())
            params.put(getTicketName(cfg), ticket);
        return readWorkNo(request(cfg, cfg.getValidateRequestMode(), cfg.getValidateUrl(), params), cfg.getValidateOutputParms());
    }

    private String request(SysAppAuthCfg cfg, String requestMode, String url, Map<String, Object> params) {
        // The target is the site followed by the configured path, joined as plain text: site "A"
        // and url "/v" give "A/v".
        String site = StringUtils.isBlank(cfg.getApiServerSite()) ? "" : cfg.getApiServerSite();
        try {
            // A blank request mode means GET. Any exception is logged and turned into null, which
            // readWorkNo treats as a failed login.
            return httpClientExecute(StringUtils.isBlank(requestMode) ? "GET" : requestMode, site + url, new HttpHeaders(), params);
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    private static Map<String, Object> buildParams(String inputParms, String ticket, String workNo, String password) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, String> en : parseParam(inputParms).entrySet()) {
            String value = en.getValue() == null ? "" : en.getValue();
            value = value.replace("@@TICKET@@", ticket == null ? "" : ticket)
                    .replace("@@WORKNO@@", workNo == null ? "" : workNo)
                    .replace("@@PASSWORD@@", password == null ? "" : password);
            params.put(en.getKey(), value);
        }
        return params;
    }

    /**
     * The field read is the workNo entry of the output parameters, or "workNo" when that entry is
     * blank. For example, the reply {"code":"E01"} with field "code" gives "E01". A reply that
     * does not parse is logged and gives null.
     */
    private static String readWorkNo(String response, String outputParms) {
        if (StringUtils.isBlank(response))
            return null;
        String field = parseParam(outputParms).get("workNo");
        try {
            JSONObject json = JSON.parseObject(response);
            return json == null ? null : json.getString(StringUtils.isBlank(field) ? "workNo" : field);
        } catch (Exception e) {
            log.warn("三方登入返回无法解析：" + response);
            return null;
        }
    }

    private static IUserRepository getUserRepository() {
        return ContextManager.findService(IUserRepository.class);
    }

    @Override
    public OauthInfo authenticate(Object args, String appId) {
        // Args of another type raise a ClassCastException here. A blank appId falls back to the
        // app named in the argument.
        SysUserAuthenArgument argument = SysUserAuthenArgument.class.cast(args);
        appId = StringUtils.isBlank(appId) ? argument.getAuthAppId() : appId;
        SysAppAuthCfg cfg = getSysAppAuthCfg(appId);
        if (cfg == null || StringUtils.isBlank(cfg.getLoginUrl()))
            return null;
        Map<String, Object> params = buildParams(cfg.getLoginInputParms(), null, argument.getUserName(), argument.getUserSecret());
        // With no login parameters configured, the user name and secret are sent as workNo and
        // password.
        if (params.isEmpty()) {
            params.put("workNo", argument.getUserName());
            params.put("password", argument.getUserSecret());
        }
        String workNo = readWorkNo(request(cfg, cfg.getLoginRequestMode(), cfg.getLoginUrl(), params), cfg.getLoginOutputParms());
        if (StringUtils.isBlank(workNo))
            return null;
        // The repository receives the app, the returned work number and the config. If it returns
        // a null user, the login ends with null.
        IUser user = getUserRepository().getNoPwdUser(appId, workNo, cfg);
        if (user == null)
            return null;
        // The result carries only the app id and the user; no token is set here.
        OauthInfo info = new OauthInfo();
        info.setClientId(appId);
        info.setTagUser(user);
        return info;
    }

    @Override
    public IUser checkToken(OauthInfo token, RefObject<Object> result) {
        // No remote check is made; the user stored in the token is returned as is.
        return token.getTagUser();
    }

    @Override
    public boolean checkAuthenticate(Object args) {
        // This runs a full remote login, so each call contacts the third-party service.
        return authenticate(args, null) != null;
    }

    @Override
    public IUser checkAuthenticate(String authenToken, String appId) {
        // Token checks are handed to the bean named "NoPwgLocalProvider".
        return ContextManager.find("NoPwgLocalProvider", IOauthProvider.class).checkAuthenticate(authenToken, appId);
    }

    @Override
    public OauthInfo refushTolen(OauthInfo token) {
        // The token is returned unchanged, so nothing is refreshed.
        return token;
    }

    @Override
    public boolean quitAuthenticate(String token) {
        // Logout uses the current context's app and passes the token as the @@TICKET@@ value, with
        // no default parameters when none are configured. The method returns true once request has
        // run, even if that call failed and gave null.
        SysAppAuthCfg cfg = getSysAppAuthCfg(AppContext.getCurrentAppId());
        if (cfg == null || StringUtils.isBlank(cfg.getLogoutUrl()))
            return false;
        request(cfg, cfg.getLogoutRequestMode(), cfg.getLogoutUrl(), buildParams(cfg.getLogoutInputParms(), token, null, null));
        return true;
    }
}
