/*
 * Stand-in for the WeChat HTTP API (api.weixin.qq.com, qyapi.weixin.qq.com and the OAuth and QR
 * log-in pages of open.weixin.qq.com), which cannot be reached here. A small local HTTP server that
 * tests (or main, see there) start and point the settings wechat.api.url, wechat.qyapi.url and
 * wechat.open.url at. It knows the apps and users registered, issues access tokens, JS-SDK tickets,
 * OAuth codes and session keys, and keeps what it is sent: menus (read back in both the create and
 * the query form), uploaded media (downloadable by media id, and listed by type as the account's
 * material) and messages. Its authorisation pages sign in the user the parameter "user" names, else
 * the signed-in one (at first the first registered); the code given for a mini program's app id is
 * the one its wx.login() would get.
 */
package cn.fenrovex.agp.stubs.wechat;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.stubs.oauth.OAuthServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WeChatApiServer implements AutoCloseable {

    /** An uploaded or registered media file. */
    public static class Media {
        public final String type;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Media(String type, String fileName, String contentType, byte[] data) {
            this.type = type;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * Tokens, refresh tokens and JS-SDK tickets issued here never lapse. This number is only
     * reported as expires_in, whereas WeChat ends them after the time it reports; a refresh token
     * there lasts thirty days.
     */
    private static final int EXPIRES = 7200;
    private static final Pattern DISPOSITION = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> menus = new ConcurrentHashMap<>();
    private final Map<String, Media> media = new ConcurrentHashMap<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private volatile String signedIn;

    private WeChatApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static WeChatApiServer start() throws IOException {
        WeChatApiServer s = new WeChatApiServer(0);
        s.server.start();
        return s;
    }

    /**
     * Runs until stopped: WeChatApiServer &lt;port&gt; [app=&lt;app id&gt;:&lt;secret&gt;]... [user=&lt;open id&gt;[:&lt;nickname&gt;]]...
     * Without an app, the accounts of config/plugin.properties (official account, corp, mini program).
     */
    public static void main(String[] args) throws Exception {
        WeChatApiServer s = new WeChatApiServer(Integer.parseInt(args[0]));
        OAuthServer.register(args, s::app, s::user);
        ConfigManager.IConfiguration plugin = ConfigManager.configuration("plugin");
        for (int i = s.apps.isEmpty() ? 0 : 10; i < 10 && plugin.get("PLUGIN[" + i + "]_APPID") != null; i++) {
            for (String id : new String[]{"PAM_WEIXIN[" + i + "]_APPID", "PAM_QYWEIXIN[" + i + "]_CORPID", "PAM_MINIAPP[" + i + "]_APPID"}) {
                if (plugin.get(id) != null)
                    s.app(plugin.get(id), plugin.get(id.substring(0, id.lastIndexOf('_')) + "_SECRET"));
            }
        }
        s.server.start();
        System.out.println("WeChat API stand-in on " + s.url() + ", apps " + s.apps.keySet() + ", users " + s.users.keySet());
        Thread.currentThread().join();
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Registers an official account, mini program or corp with its secret. */
    public WeChatApiServer app(String appId, String secret) {
        apps.put(appId, secret);
        return this;
    }

    /** Registers a WeChat user (an open id, or a user id inside a corp). */
    public WeChatApiServer user(String openId, String nickname) {
        JSONObject u = new JSONObject(true);
        u.put("openid", openId);
        u.put("nickname", nickname);
        u.put("sex", 1);
        u.put("province", "Guangdong");
        u.put("city", "Shenzhen");
        u.put("country", "CN");
        users.put(openId, u);
        if (signedIn == null)
            signedIn = openId;
        return this;
    }

    /** The user who confirms the OAuth authorisation page from now on (at first the first one registered). */
    public void signIn(String openId) {
        signedIn = openId;
    }

    /** What wx.login() gives the mini program of appId for the user: a code, with a new session key. */
    public String jsCode(String appId, String openId) {
        sessionKeys.put(appId + "/" + openId, sessionKey());
        return issueCode(appId, openId);
    }

    /** The session key of the user's last jsCode. */
    public String sessionKey(String appId, String openId) {
        return sessionKeys.get(appId + "/" + openId);
    }

    /** Adds a media file, as a user's upload through the JS-SDK does; gives its media id. */
    public String media(String type, String fileName, String contentType, byte[] data) {
        String id = randomId();
        media.put(id, new Media(type, fileName, contentType, data));
        return id;
    }

    public Media media(String mediaId) {
        return media.get(mediaId);
    }

    /** The messages sent so far, each with the path it was sent to under "path". */
    public List<JSONObject> messages() {
        return messages;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/headimg/")) {
                headImage(ex, path.substring("/headimg/".length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (path) {
                case "/cgi-bin/token":
                    token(ex, q.get("appid"), q.get("secret"));
                    return;
                case "/cgi-bin/gettoken":
                    token(ex, q.get("corpid"), q.get("corpsecret"));
                    return;
                case "/connect/oauth2/authorize":
                case "/connect/qrconnect":
                    authorize(ex, q);
                    return;
                case "/sns/oauth2/access_token":
                case "/sns/oauth2/refresh_token":
                    snsToken(ex, q);
                    return;
                case "/sns/userinfo":
                    userInfo(ex, q);
                    return;
                case "/sns/jscode2session":
                    jsCodeToSession(ex, q);
                    return;
                default:
                    break;
            }
            String appId = tokens.get(String.valueOf(q.get("access_token")));
            if (appId == null) {
                error(ex, 40001, "invalid credential, access_token is invalid or not latest");
                return;
            }
            switch (path) {
                case "/cgi-bin/ticket/getticket":
                case "/cgi-bin/get_jsapi_ticket":
                    JSONObject t = ok();
                    // One ticket per app lasts for the server's lifetime. WeChat's jsapi_ticket
                    // expires and is fetched again after the time reported.
                    t.put("ticket", tickets.computeIfAbsent(appId, a -> randomId()));
                    t.put("expires_in", EXPIRES);
                    send(ex, t);
                    return;
                case "/cgi-bin/menu/create":
                    createMenu(ex, appId, body);
                    return;
                case "/cgi-bin/menu/get":
                    JSONObject menu = menus.get(appId);
                    if (menu == null) {
                        error(ex, 46003, "menu no exist");
                        return;
                    }
                    JSONObject got = new JSONObject(true);
                    got.put("menu", menu);
                    send(ex, got);
                    return;
                case "/cgi-bin/get_current_selfmenu_info":
                    JSONObject info = ok();
                    info.put("is_menu_open", menus.containsKey(appId) ? 1 : 0);
                    if (menus.containsKey(appId)) {
                        JSONObject self = new JSONObject(true);
                        self.put("button", queryForm(menus.get(appId).getJSONArray("button")));
                        info.put("selfmenu_info", self);
                    }
                    send(ex, info);
                    return;
                case "/cgi-bin/menu/delete":
                    menus.remove(appId);
                    send(ex, ok());
                    return;
                case "/cgi-bin/media/upload":
                    upload(ex, q.get("type"), body);
                    return;
                case "/cgi-bin/media/get":
                    download(ex, q.get("media_id"));
                    return;
                case "/cgi-bin/material/batchget_material":
                    materials(ex, body);
                    return;
                case "/cgi-bin/message/send":
                case "/cgi-bin/message/subscribe/send":
                    message(ex, path, body);
                    return;
                case "/cgi-bin/user/getuserinfo":
                    String[] code = codes.remove(String.valueOf(q.get("code")));
                    if (code == null || !code[0].equals(appId)) {
                        error(ex, 40029, "invalid code");
                        return;
                    }
                    JSONObject corpUser = ok();
                    corpUser.put("UserId", code[1]);
                    corpUser.put("DeviceId", "");
                    send(ex, corpUser);
                    return;
                default:
                    error(ex, 404, "no such api: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, -1, "system error: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex, String appId, String secret) throws IOException {
        if (appId == null || !apps.containsKey(appId)) {
            error(ex, 40013, "invalid appid");
            return;
        }
        if (!apps.get(appId).equals(secret)) {
            error(ex, 40125, "invalid appsecret");
            return;
        }
        String token = randomId();
        // Earlier tokens of the app stay valid here. WeChat retires the previous access_token
        // shortly after a new one is fetched, so "not latest" errors arise there but not here.
        tokens.put(token, appId);
        JSONObject r = new JSONObject(true);
        r.put("access_token", token);
        r.put("expires_in", EXPIRES);
        send(ex, r);
    }

    /**
     * Redirects at once, with no confirmation page or QR scan as WeChat shows. The scope parameter
     * is not read, and the redirect_uri is not compared with the domain registered for the app.
     */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (!apps.containsKey(String.valueOf(q.get("appid"))) || redirect == null) {
            error(ex, 10003, "redirect_uri or appid error");
            return;
        }
        String user = q.getOrDefault("user", signedIn);
        if (!users.containsKey(String.valueOf(user))) {
            error(ex, 10004, "no known user signed in to confirm the authorisation");
            return;
        }
        String code = issueCode(q.get("appid"), user);
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(String.valueOf(q.getOrDefault("state", "")), StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Location", target);
        ex.sendResponseHeaders(302, -1);
    }

    /** A code (or, to refresh, a refresh token, which needs no secret) for the user's access token. */
    private void snsToken(HttpExchange ex, Map<String, String> q) throws IOException {
        boolean refresh = "refresh_token".equals(q.get("grant_type"));
        if (!refresh && !String.valueOf(apps.get(String.valueOf(q.get("appid")))).equals(q.get("secret"))) {
            error(ex, 40125, "invalid appsecret");
            return;
        }
        String[] code = refresh ? refreshTokens.get(String.valueOf(q.get("refresh_token"))) : codes.remove(String.valueOf(q.get("code")));
        if (code == null || !code[0].equals(q.get("appid"))) {
            error(ex, refresh ? 40030 : 40029, refresh ? "invalid refresh_token" : "invalid code");
            return;
        }
        String token = randomId();
        userTokens.put(token, code[1]);
        String refreshToken = randomId();
        // The refresh token stays usable after a refresh here, and any number of refresh tokens
        // for the same code stay valid together.
        refreshTokens.put(refreshToken, code);
        JSONObject r = new JSONObject(true);
        r.put("access_token", token);
        r.put("expires_in", EXPIRES);
        r.put("refresh_token", refreshToken);
        r.put("openid", code[1]);
        // The scope asked for is ignored. Every token reports snsapi_userinfo and can read
        // /sns/userinfo, while WeChat refuses that call for a token granted with snsapi_base.
        r.put("scope", "snsapi_userinfo");
        send(ex, r);
    }

    private void userInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        String openId = userTokens.get(String.valueOf(q.get("access_token")));
        if (openId == null || !openId.equals(q.get("openid"))) {
            error(ex, 40001, "invalid credential, access_token is invalid or not latest");
            return;
        }
        JSONObject u = new JSONObject(true);
        u.putAll(users.get(openId));
        u.put("headimgurl", url() + "/headimg/" + openId);
        send(ex, u);
    }

    private void jsCodeToSession(HttpExchange ex, Map<String, String> q) throws IOException {
        String appId = String.valueOf(q.get("appid"));
        if (!String.valueOf(apps.get(appId)).equals(q.get("secret"))) {
            error(ex, 40125, "invalid appsecret");
            return;
        }
        // grant_type is not read here, though WeChat's jscode2session requires it to be
        // authorization_code.
        String[] code = codes.remove(String.valueOf(q.get("js_code")));
        if (code == null || !code[0].equals(appId)) {
            error(ex, 40029, "invalid code");
            return;
        }
        JSONObject r = new JSONObject(true);
        r.put("openid", code[1]);
        r.put("session_key", sessionKeys.computeIfAbsent(appId + "/" + code[1], k -> sessionKey()));
        send(ex, r);
    }

    private void createMenu(HttpExchange ex, String appId, byte[] body) throws IOException {
        JSONObject menu;
        try {
            menu = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            error(ex, 47001, "data format error");
            return;
        }
        if (menu == null || menu.getJSONArray("button") == null || menu.getJSONArray("button").isEmpty()) {
            error(ex, 44002, "empty post data");
            return;
        }
        String fault = buttonFault(menu.getJSONArray("button"));
        if (fault != null) {
            error(ex, 40017, "invalid button: " + fault);
            return;
        }
        menus.put(appId, menu);
        send(ex, ok());
    }

    /** What a button of the create form lacks (its type, or the field its type needs); null when none. */
    private static String buttonFault(JSONArray buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            JSONObject b = buttons.getJSONObject(i);
            JSONArray subs = b.getJSONArray("sub_button");
            String fault = subs != null && !subs.isEmpty() ? buttonFault(subs) : null;
            if (subs == null || subs.isEmpty()) {
                String type = b.getString("type");
                String need = type == null ? "type" : "view".equals(type) ? "url" : "miniprogram".equals(type) ? "appid"
                    : "media_id".equals(type) || "view_limited".equals(type) ? "media_id" : "key";
                fault = b.getString(need) == null ? b.getString("name") + " has no " + need : null;
            }
            if (fault != null)
                return fault;
        }
        return null;
    }

    /** The query form of menu buttons: sub_button wraps a list, content sits in value. */
    private JSONArray queryForm(JSONArray buttons) {
        JSONArray out = new JSONArray();
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            JSONObject b = buttons.getJSONObject(i);
            JSONObject item = new JSONObject(true);
            item.put("name", b.getString("name"));
            JSONArray subs = b.getJSONArray("sub_button");
            if (subs != null && !subs.isEmpty()) {
                JSONObject wrapper = new JSONObject();
                wrapper.put("list", queryForm(subs));
                item.put("sub_button", wrapper);
                out.add(item);
                continue;
            }
            String type = b.getString("type");
            if ("media_id".equals(type) || "view_limited".equals(type)) {
                Media m = media.get(String.valueOf(b.getString("media_id")));
                item.put("type", m == null || "image".equals(m.type) ? "img" : m.type);
                item.put("value", b.getString("media_id"));
            } else {
                item.put("type", type);
                if (b.containsKey("key"))
                    item.put("key", b.getString("key"));
                if (b.containsKey("url"))
                    item.put("url", b.getString("url"));
            }
            out.add(item);
        }
        return out;
    }

    /**
     * Uploads are kept for the server's lifetime with no size or format limit. WeChat's temporary
     * media lapse after three days and have size caps per media type.
     */
    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        Media file = b < 0 ? null : filePart(body, contentType.substring(b + 9).replace("\"", ""), type);
        if (file == null || file.data.length == 0) {
            error(ex, 41005, "media data missing");
            return;
        }
        String id = randomId();
        media.put(id, file);
        JSONObject r = ok();
        r.put("type", type);
        r.put("media_id", id);
        r.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        send(ex, r);
    }

    /** The first part of a multipart body that carries a file name. */
    private static Media filePart(byte[] body, String boundary, String type) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd);
            if (next < 0)
                return null;
            String headers = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String fileName = null;
            String partType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:"))
                    partType = line.substring(13).trim();
                Matcher m = DISPOSITION.matcher(line);
                while (m.find()) {
                    if ("filename".equals(m.group(1)))
                        fileName = m.group(2);
                }
            }
            if (fileName != null) {
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(data, headEnd + 4, content, 0, content.length);
                return new Media(type, fileName, partType, content);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private void download(HttpExchange ex, String mediaId) throws IOException {
        Media m = mediaId == null ? null : media.get(mediaId);
        if (m == null) {
            error(ex, 40007, "invalid media_id");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", m.contentType);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + m.fileName + "\"");
        ex.sendResponseHeaders(200, m.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(m.data);
        }
    }

    /** The media of the asked type, in the order of their ids, from offset, at most count of them. */
    private void materials(HttpExchange ex, byte[] body) throws IOException {
        JSONObject ask;
        try {
            ask = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            error(ex, 47001, "data format error");
            return;
        }
        if (ask == null || ask.getString("type") == null || ask.getInteger("count") == null || ask.getIntValue("count") > 20) {
            error(ex, 40007, "invalid type, offset or count");
            return;
        }
        // WeChat lists here only permanent material added through its material API. This lists the
        // temporary uploads of the asked type instead, with update_time set to the moment of the
        // answer rather than of the upload.
        List<String> ids = new ArrayList<>();
        media.forEach((id, m) -> {
            if (ask.getString("type").equals(m.type))
                ids.add(id);
        });
        ids.sort(null);
        JSONArray items = new JSONArray();
        for (int i = ask.getIntValue("offset"); i < ids.size() && items.size() < ask.getIntValue("count"); i++) {
            JSONObject item = new JSONObject(true);
            item.put("media_id", ids.get(i));
            item.put("name", media.get(ids.get(i)).fileName);
            item.put("update_time", System.currentTimeMillis() / 1000);
            items.add(item);
        }
        JSONObject r = new JSONObject(true);
        r.put("total_count", ids.size());
        r.put("item_count", items.size());
        r.put("item", items);
        send(ex, r);
    }

    private void message(HttpExchange ex, String path, byte[] body) throws IOException {
        JSONObject msg;
        try {
            msg = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            error(ex, 47001, "data format error");
            return;
        }
        if (msg == null) {
            error(ex, 44002, "empty post data");
            return;
        }
        List<String> unknown = new ArrayList<>();
        String separator = path.contains("subscribe") ? "," : "\\|";
        String toUsers = msg.getString("touser");
        for (String to : toUsers == null ? new String[0] : toUsers.split(separator)) {
            if (!"@all".equals(to) && !users.containsKey(to))
                unknown.add(to);
        }
        if (path.contains("subscribe") && !unknown.isEmpty()) {
            error(ex, 40003, "invalid openid");
            return;
        }
        msg.put("path", path);
        messages.add(msg);
        JSONObject r = ok();
        if (!path.contains("subscribe"))
            r.put("invaliduser", String.join("|", unknown));
        send(ex, r);
    }

    private void headImage(HttpExchange ex, String openId) throws IOException {
        if (!users.containsKey(openId)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The picture is a plain square coloured from the open id's hash, not an avatar of the
        // user's own.
        int rgb = new Color(openId.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** A new session key: 16 random bytes in Base64. */
    private String sessionKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private String issueCode(String appId, String openId) {
        String code = randomId();
        codes.put(code, new String[]{appId, openId});
        return code;
    }

    private String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok() {
        JSONObject r = new JSONObject(true);
        r.put("errcode", 0);
        r.put("errmsg", "ok");
        return r;
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        JSONObject r = new JSONObject(true);
        r.put("errcode", code);
        r.put("errmsg", msg);
        send(ex, r);
    }

    private static void send(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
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
