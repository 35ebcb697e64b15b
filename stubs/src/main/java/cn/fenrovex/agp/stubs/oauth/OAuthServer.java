/*
 * Stand-in for the sign-in services of the third-party log in (QQ graph.qq.com, Weibo api.weibo.com,
 * Baidu openapi.baidu.com, DingTalk login.dingtalk.com and api.dingtalk.com, and a generic OAuth2
 * server), which cannot be reached here. A small local HTTP server that tests (or main, see there)
 * start and point the settings qqauth.url, sinaauth.url, baiduauth.url, ddauth.url and ddauth.api.*
 * at. It knows the client apps and users registered; its authorisation pages give a code for the user
 * the parameter "user" names, else the one signed in (at first the first registered), as a user who
 * confirms the page, and it exchanges codes for access tokens and tokens for the user's open id and
 * profile, in each service's own answer form.
 */
package cn.fenrovex.agp.stubs.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

public class OAuthServer implements AutoCloseable {

    /**
     * The access and refresh tokens issued here never lapse. This number is only reported as
     * expires_in, whereas the real services end a token's life after the time they report.
     */
    private static final int EXPIRES = 7200;

    private final HttpServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile String signedIn;

    private OAuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static OAuthServer start() throws IOException {
        OAuthServer s = new OAuthServer(0);
        s.server.start();
        return s;
    }

    /** Runs until stopped: OAuthServer &lt;port&gt; [app=&lt;client id&gt;:&lt;secret&gt;]... [user=&lt;open id&gt;[:&lt;nickname&gt;]]... */
    public static void main(String[] args) throws Exception {
        OAuthServer s = new OAuthServer(Integer.parseInt(args[0]));
        register(args, s::app, s::user);
        s.server.start();
        System.out.println("Sign-in services stand-in on " + s.url() + ", apps " + s.apps.keySet() + ", users " + s.users.keySet());
        Thread.currentThread().join();
    }

    /** Registers the apps (app=&lt;id&gt;:&lt;secret&gt;) and users (user=&lt;open id&gt;[:&lt;nickname&gt;]) of args, after the port. */
    public static void register(String[] args, BiConsumer<String, String> app, BiConsumer<String, String> user) {
        for (String a : Arrays.copyOfRange(args, 1, args.length)) {
            String[] v = a.substring(a.indexOf('=') + 1).split(":", 2);
            if (a.startsWith("app="))
                app.accept(v[0], v[1]);
            else
                user.accept(v[0], v[v.length - 1]);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://" + hostAndPort();
    }

    /** The host and port, e.g. 127.0.0.1:40123 (the DingTalk SDK takes its endpoint in this form). */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Registers a client app (client id and secret). */
    public OAuthServer app(String clientId, String secret) {
        apps.put(clientId, secret);
        return this;
    }

    /** Registers a user by open id, with a nickname. */
    public OAuthServer user(String openId, String nickname) {
        users.put(openId, nickname);
        if (signedIn == null)
            signedIn = openId;
        return this;
    }

    /** The user who confirms the authorisation pages from now on (at first the first one registered). */
    public void signIn(String openId) {
        signedIn = openId;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.startsWith("{")) {
                JSON.parseObject(body).forEach((k, v) -> q.put(k, String.valueOf(v)));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(body));
            }
            if (path.startsWith("/headimg/")) {
                headImage(ex);
                return;
            }
            switch (path) {
                case "/oauth2.0/authorize":      // QQ
                case "/oauth2/authorize":        // Weibo
                case "/oauth/2.0/authorize":     // Baidu
                case "/oauth2/auth":             // DingTalk
                    authorize(ex, q.get("client_id"), q);
                    return;
                case "/oauth2.0/token":          // QQ: form-encoded answer
                    String[] qq = exchange(q.get("client_id"), q.get("client_secret"), q.get("code"), q.get("grant_type"), q.get("refresh_token"));
                    if (qq == null) {
                        send(ex, 400, "text/plain", "callback( {\"error\":100019,\"error_description\":\"code to access token error\"} );");
                        return;
                    }
                    send(ex, 200, "text/plain", "access_token=" + qq[0] + "&expires_in=" + EXPIRES + "&refresh_token=" + qq[1]);
                    return;
                case "/oauth2.0/me":             // QQ: JSONP
                    String openId = tokens.get(String.valueOf(q.get("access_token")));
                    // QQ's me call gives the app's own client id. Here client_id is the hash code
                    // of the access token instead.
                    send(ex, 200, "text/plain", openId == null ? "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );"
                            : "callback( {\"client_id\":\"" + q.get("access_token").hashCode() + "\",\"openid\":\"" + openId + "\"} );");
                    return;
                case "/user/get_user_info":      // QQ
                    JSONObject qqUser = profile(ex, q.get("access_token"));
                    if (qqUser != null) {
                        qqUser.put("ret", 0);
                        qqUser.put("nickname", users.get(qqUser.getString("openid")));
                        qqUser.put("figureurl_qq_1", url() + "/headimg/" + qqUser.getString("openid"));
                        send(ex, qqUser);
                    }
                    return;
                case "/oauth2/access_token":     // Weibo
                    String[] wb = exchange(q.get("client_id"), q.get("client_secret"), q.get("code"), "authorization_code", null);
                    if (wb == null) {
                        error(ex, 21325, "invalid_grant");
                        return;
                    }
                    JSONObject wbToken = new JSONObject(true);
                    wbToken.put("access_token", wb[0]);
                    wbToken.put("expires_in", EXPIRES);
                    wbToken.put("uid", tokens.get(wb[0]));
                    send(ex, wbToken);
                    return;
                case "/2/account/get_uid.json":  // Weibo
                    JSONObject uid = profile(ex, q.get("access_token"));
                    if (uid != null) {
                        uid.put("uid", uid.remove("openid"));
                        send(ex, uid);
                    }
                    return;
                case "/2/users/show.json":       // Weibo: token as "Authorization: OAuth2 ..."
                    // Any uid or screen_name parameter is ignored here. Weibo's users/show looks
                    // up the user those name, but this answers with the token's own user.
                    JSONObject wbUser = profile(ex, q.getOrDefault("access_token", bearer(ex, "OAuth2 ")));
                    if (wbUser != null) {
                        wbUser.put("id", wbUser.getString("openid"));
                        wbUser.put("name", users.get(wbUser.getString("openid")));
                        wbUser.put("avatar_hd", url() + "/headimg/" + wbUser.getString("openid"));
                        send(ex, wbUser);
                    }
                    return;
                case "/v1.0/oauth2/userAccessToken": // DingTalk
                    String[] dd = exchange(q.get("clientId"), q.get("clientSecret"), q.get("code"), q.get("grantType"), q.get("refreshToken"));
                    if (dd == null) {
                        error(ex, 400, "invalid code");
                        return;
                    }
                    JSONObject ddToken = new JSONObject(true);
                    ddToken.put("accessToken", dd[0]);
                    ddToken.put("refreshToken", dd[1]);
                    ddToken.put("expireIn", EXPIRES);
                    send(ex, ddToken);
                    return;
                case "/v1.0/contact/users/me":   // DingTalk
                    JSONObject ddUser = profile(ex, ex.getRequestHeaders().getFirst("x-acs-dingtalk-access-token"));
                    if (ddUser != null) {
                        String id = ddUser.getString("openid");
                        ddUser.clear();
                        ddUser.put("nick", users.get(id));
                        ddUser.put("avatarUrl", url() + "/headimg/" + id);
                        ddUser.put("openId", id);
                        // DingTalk gives a user distinct openId and unionId values; here both hold
                        // the same id.
                        ddUser.put("unionId", id);
                        send(ex, ddUser);
                    }
                    return;
                case "/oauth2/token":            // generic OAuth2
                    String[] o2 = exchange(q.get("client_id"), q.get("client_secret"), q.get("code"), q.get("grant_type"), q.get("refresh_token"));
                    if (o2 == null) {
                        error(ex, 400, "invalid_grant");
                        return;
                    }
                    JSONObject o2Token = new JSONObject(true);
                    o2Token.put("access_token", o2[0]);
                    o2Token.put("token_type", "bearer");
                    o2Token.put("expires_in", String.valueOf(EXPIRES));
                    o2Token.put("refresh_token", o2[1]);
                    send(ex, o2Token);
                    return;
                case "/oauth2/userinfo":         // generic OAuth2
                    JSONObject o2User = profile(ex, q.getOrDefault("access_token", bearer(ex, "Bearer ")));
                    if (o2User != null) {
                        o2User.put("nickname", users.get(o2User.getString("openid")));
                        send(ex, o2User);
                    }
                    return;
                default:
                    error(ex, 404, "no such api: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 500, String.valueOf(e));
        }
    }

    /**
     * Answers at once with the redirect, with no sign-in or consent page as the real services
     * show. The redirect_uri is only checked for presence, while the real services compare it to
     * the callback address registered for the app.
     */
    private void authorize(HttpExchange ex, String clientId, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (!apps.containsKey(String.valueOf(clientId)) || redirect == null) {
            error(ex, 400, "client_id or redirect_uri error");
            return;
        }
        String user = q.getOrDefault("user", signedIn);
        if (!users.containsKey(String.valueOf(user))) {
            error(ex, 401, "no known user signed in to confirm the authorisation");
            return;
        }
        String code = randomId();
        codes.put(code, new String[]{clientId, user});
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Location", target);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** A new access and refresh token for a code (or a refresh token) of the client; null if refused. */
    private String[] exchange(String clientId, String secret, String code, String grantType, String refreshToken) {
        if (secret == null || !secret.equals(apps.get(String.valueOf(clientId))))
            return null;
        String openId;
        if ("refresh_token".equals(grantType)) {
            openId = tokens.remove("refresh/" + refreshToken);
        } else {
            String[] c = codes.remove(String.valueOf(code));
            openId = c != null && c[0].equals(clientId) ? c[1] : null;
        }
        if (openId == null)
            return null;
        String access = randomId();
        String refresh = randomId();
        tokens.put(access, openId);
        tokens.put("refresh/" + refresh, openId);
        return new String[]{access, refresh};
    }

    /** {"openid": ...} for a valid access token; otherwise answers an error and gives null. */
    private JSONObject profile(HttpExchange ex, String accessToken) throws IOException {
        String openId = accessToken == null ? null : tokens.get(accessToken);
        if (openId == null) {
            error(ex, 401, "invalid access token");
            return null;
        }
        JSONObject o = new JSONObject(true);
        o.put("openid", openId);
        return o;
    }

    private static String bearer(HttpExchange ex, String scheme) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith(scheme) ? auth.substring(scheme.length()).trim() : null;
    }

    /**
     * Every user gets the same plain orange square here, not a picture of their own.
     */
    private static void headImage(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.toByteArray());
        }
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JSONObject e = new JSONObject(true);
        e.put("error_code", code);
        e.put("error", message);
        send(ex, 400, "application/json; charset=utf-8", e.toJSONString());
    }

    private static void send(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toJSONString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }
}
