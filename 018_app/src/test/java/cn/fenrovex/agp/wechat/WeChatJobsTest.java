package cn.fenrovex.agp.wechat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.TestLogin;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.stubs.wechat.WeChatApiServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The WeChat jobs of 007_wechat through the running program, against the WeChat API stand-in with
 * the example app's accounts (config/plugin.properties): server check, official-account, enterprise
 * and mini-program log in, menus, JS-SDK signature, media upload, open id binding and messages.
 * The WeChat hosts are pointed at the stand-in by system properties, so the program is the one the
 * plain job tests share (each program started in the test JVM keeps a Redis connection for good).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WeChatJobsTest {

    // the placeholder accounts of app demo in config/plugin.properties
    static final String WX = "wxdemo-public-appid", WX_SECRET = "wxdemo-public-secret", TOKEN = "wxdemo-token";
    static final String CORP = "wwdemo-corpid", CORP_SECRET = "wwdemo-agent-secret", AGENT = "1000002";
    static final String MINI = "wxdemo-miniapp-appid", MINI_SECRET = "wxdemo-miniapp-secret";

    static final WeChatApiServer wechat;

    static final String[] HOSTS = {"wechat.api.url", "wechat.qyapi.url", "wechat.open.url"};

    static {
        try {
            wechat = WeChatApiServer.start().app(WX, WX_SECRET).app(CORP, CORP_SECRET).app(MINI, MINI_SECRET);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String host : HOSTS)
            System.setProperty(host, wechat.url());
    }

    @AfterAll
    static void stop() {
        for (String host : HOSTS)
            System.clearProperty(host);
        wechat.close();
    }

    @Autowired
    ApplicationContext context;

    /** The code reads its settings and beans through ContextManager, which holds the program started last. */
    @BeforeEach
    void thisProgram() {
        context.getBean(ContextManager.class).setApplicationContext(context);
    }

    @LocalServerPort
    int port;

    @Autowired
    TestRestTemplate http;

    @Autowired
    JdbcTemplate jdbc;

    /** A browser of the running program: keeps its cookies (the session), follows no redirect. */
    class Client {
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
        final String token;

        /** loggedIn: every request carries admin's token. */
        Client(boolean loggedIn) {
            this(loggedIn ? TestLogin.token(http) : null);
        }

        /** Every request carries this token alone (no cookie of a log in). */
        Client(String token) {
            this.token = token;
        }

        HttpResponse<String> send(String path, String json) {
            HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : "http://127.0.0.1:" + port + path));
            if (token != null)
                rb.header("token", token);
            if (json != null)
                rb.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
            try {
                return client.send(rb.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        String ok(String path, String json) {
            HttpResponse<String> r = send(path, json);
            assertEquals(200, r.statusCode(), path + " " + r.body());
            return r.body();
        }

        String location(String path) {
            HttpResponse<String> r = send(path, null);
            assertEquals(302, r.statusCode(), path + " " + r.body());
            return r.headers().firstValue("Location").get();
        }
    }

    static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A mini program's encryptedData and iv: the JSON under AES-128-CBC with the session key. */
    static String[] miniEncrypt(String json, String sessionKey) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(sessionKey), "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        return new String[]{b64.encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8))), b64.encodeToString(iv)};
    }

    /** What the account's admin console does on WeChat's side: an access token of the app. */
    static String consoleToken(String appId, String secret) throws Exception {
        return JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(wechat.url()
            + "/cgi-bin/token?grant_type=client_credential&appid=" + appId + "&secret=" + secret)).build(),
            HttpResponse.BodyHandlers.ofString()).body()).getString("access_token");
    }

    static JSONObject console(String path, String json) throws Exception {
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(wechat.url() + path));
        if (json != null)
            rb.POST(HttpRequest.BodyPublishers.ofString(json));
        return JSON.parseObject(HttpClient.newHttpClient().send(rb.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void serverCheckEchoesOnlyForTheAccountsToken() throws Exception {
        // WeChat's servers call it without logging in
        Client c = new Client(false);
        String[] parts = {TOKEN, "1716000000", "88231"};
        Arrays.sort(parts);
        String query = "/weixin/index.html?appid=demo&timestamp=1716000000&nonce=88231&echostr=echo-31&signature=";
        assertEquals("echo-31", c.ok(query + sha1(String.join("", parts)), null));
        // signed with another token
        assertEquals("fail", c.ok(query + sha1("1716000000" + "88231" + "othertoken"), null));
    }

    @Test
    void officialAccountLogInAndOpenIdBinding() throws Exception {
        String openId = "o-public-" + UUID.randomUUID();
        wechat.user(openId, "Pub");
        wechat.signIn(openId);
        Client c = new Client(false);
        String page = c.location("/weixin/public/index.html?appid=demo");
        assertTrue(page.startsWith(wechat.url() + "/connect/oauth2/authorize?appid=" + WX + "&redirect_uri="), page);
        String callback = c.location(page);
        assertTrue(callback.startsWith("http://127.0.0.1:" + port + "/weixin/callback/public/index.html?appId=demo"), callback);
        assertTrue(c.location(callback).endsWith("/?appid=demo&brhno=&plt=weixin"));
        // the WeChat user became a user of the app, with the nickname and the head image kept
        assertEquals("Pub", jdbc.queryForObject("select USERNAME from SYS_USERS where WECHATID = ?", String.class, openId));
        assertEquals(1, jdbc.queryForObject("select count(*) from SYS_FILEINFO where DOCNAME like ?", Integer.class, openId + "%"));

        // a user logged in by password binds the open id of the session to his account
        Client admin = new Client(true);
        admin.location(admin.location(admin.location("/weixin/public/index.html?appid=demo")));
        try {
            assertEquals(openId, admin.ok("/api/weixin/saveOpenId?appid=demo", null));
            assertEquals(openId, jdbc.queryForObject("select WECHATID from SYS_USERS where WORKNO = 'admin'", String.class));
        } finally {
            jdbc.update("update SYS_USERS set WECHATID = null where WORKNO = 'admin'");
        }
        // a session that went through no WeChat authorisation has no open id to bind
        assertEquals(500, new Client(true).send("/api/weixin/saveOpenId?appid=demo", null).statusCode());
    }

    @Test
    void loginUserFromACode() throws Exception {
        String openId = "o-code-" + UUID.randomUUID();
        wechat.user(openId, "Coder");
        wechat.signIn(openId);
        String code = URI.create(new Client(false).location(wechat.url() + "/connect/oauth2/authorize?appid=" + WX
            + "&redirect_uri=" + enc("http://127.0.0.1/m") + "&state=1")).getQuery().replaceAll(".*code=([^&]*).*", "$1");
        JSONObject user = JSON.parseObject(new Client(false).ok("/api/weixin/getLoginUser?appid=demo&code=" + code, null));
        assertEquals(openId, user.getJSONObject("extArgument").getString("WECHATID"), user.toJSONString());
    }

    @Test
    void enterpriseLogInExchangesTheCode() throws Exception {
        wechat.user("zhangsan", "Zhang San");
        wechat.signIn("zhangsan");
        Client c = new Client(false);
        String page = c.location("/weixin/demo/enterprise/index.html?brhno=01");
        assertTrue(page.startsWith(wechat.url() + "/connect/oauth2/authorize?appid=" + CORP + "&redirect_uri="), page);
        assertTrue(page.contains("&agentid=" + AGENT + "&"), page);
        String callback = c.location(page);
        assertTrue(callback.startsWith("http://127.0.0.1:" + port + "/code/callback/enterprise/index.html?appId=demo&brhno=01&agentIds=" + AGENT + "&qyCorpId=" + CORP), callback);
        String code = callback.replaceAll(".*code=([^&]*).*", "$1");
        // the callback hands on to the mobile pages of the front end (not in this tree) ...
        c.send(callback, null);
        // ... once it has exchanged the code with WeChat: it is used up
        assertEquals(40029, console("/cgi-bin/user/getuserinfo?access_token=" + consoleToken(CORP, CORP_SECRET) + "&code=" + code, null).getIntValue("errcode"));
    }

    @Test
    void miniProgramLogInAndPhone() throws Exception {
        String openId = "o-mini-" + UUID.randomUUID();
        wechat.user(openId, "Mini");
        Client c = new Client(false);
        String code = wechat.jsCode(MINI, openId);
        String[] data = miniEncrypt("{\"openId\":\"" + openId + "\",\"nickName\":\"Mini\",\"gender\":2,\"city\":\"Hangzhou\",\"avatarUrl\":\""
            + wechat.url() + "/headimg/" + openId + "\"}", wechat.sessionKey(MINI, openId));
        JSONObject user = JSON.parseObject(c.ok("/api/miniapp/login?appid=demo", "{\"code\":\"" + code + "\",\"encryptedData\":\"" + data[0] + "\",\"iv\":\"" + data[1] + "\"}"));
        assertEquals(openId, user.getJSONObject("extArgument").getString("WECHATID"), user.toJSONString());
        assertEquals("Mini", jdbc.queryForObject("select USERNAME from SYS_USERS where WECHATID = ?", String.class, openId));
        String created = user.getString("authenTokens");

        code = wechat.jsCode(MINI, openId);
        data = miniEncrypt("{\"phoneNumber\":\"+86 13800001111\",\"purePhoneNumber\":\"13800001111\",\"countryCode\":\"86\"}", wechat.sessionKey(MINI, openId));
        user = JSON.parseObject(c.ok("/api/miniapp/updateUserPhone?appid=demo", "{\"code\":\"" + code + "\",\"encryptedData\":\"" + data[0] + "\",\"iv\":\"" + data[1] + "\"}"));
        assertEquals(openId, user.getJSONObject("extArgument").getString("WECHATID"), user.toJSONString());
        assertEquals("+86 13800001111", jdbc.queryForObject("select MOBILE from SYS_USERS where WECHATID = ?", String.class, openId));
        // the token of each log in (user just made, user found) works alone, as a mini program sends it, and names this user
        for (String token : new String[]{created, user.getString("authenTokens")})
            assertEquals(openId, JSON.parseObject(new Client(token).ok("/api/securityservice/getCurrentUser?appid=demo", null)).getJSONObject("extArgument").getString("LOGINACCOUNT"));
    }

    @Test
    void miniProgramSubscribeMessage() throws Exception {
        wechat.user("o-mini-sub", "Sub");
        Client c = new Client(false);
        assertEquals("true", JSON.parseObject(c.ok("/api/miniapp/sendMsg?appid=demo", "{\"SendType\":\"text\",\"ToUsers\":\"o-mini-sub\",\"MediaID\":\"tmpl-1\","
            + "\"Description\":\"{\\\"thing1\\\":{\\\"value\\\":\\\"Order shipped\\\"}}\"}")).getString("data"));
        JSONObject sent = wechat.messages().get(wechat.messages().size() - 1);
        assertEquals("/cgi-bin/message/subscribe/send", sent.getString("path"));
        assertEquals("tmpl-1", sent.getString("template_id"));
        assertEquals("o-mini-sub", sent.getString("touser"));
        assertEquals("Order shipped", sent.getJSONObject("data").getJSONObject("thing1").getString("value"));

        // "@all": every user with an open id (this test's own one too, as on a fresh database it may run before the log-ins that set others)
        jdbc.update("insert ignore into SYS_USERS (USERID, WORKNO, USERNAME, WECHATID) values ('o-mini-sub', 'o-mini-sub', 'Sub', 'o-mini-sub')");
        Set<String> all = new TreeSet<>(jdbc.queryForList("select WECHATID from SYS_USERS where WECHATID is not null", String.class));
        all.forEach(id -> wechat.user(id, id));
        c.ok("/api/miniapp/sendMsg?appid=demo", "{\"SendType\":\"text\",\"ToUsers\":\"@all\",\"MediaID\":\"tmpl-2\",\"Description\":\"{}\"}");
        sent = wechat.messages().get(wechat.messages().size() - 1);
        assertEquals(all, new TreeSet<>(Arrays.asList(sent.getString("touser").split(","))));
    }

    @Test
    void menusOnTheAccount() throws Exception {
        Client c = new Client(true);
        String poster = wechat.media("image", "poster.png", "image/png", new byte[]{1, 2, 3});
        assertEquals(0, console("/cgi-bin/menu/create?access_token=" + consoleToken(WX, WX_SECRET), "{\"button\":[{\"type\":\"view\",\"name\":\"Home\","
            + "\"url\":\"https://example.org/\"},{\"type\":\"media_id\",\"name\":\"Poster\",\"media_id\":\"" + poster + "\"},"
            + "{\"name\":\"More\",\"sub_button\":[{\"type\":\"click\",\"name\":\"Hot\",\"key\":\"V1001_HOT\"}]}]}").getIntValue("errcode"));
        // addmenu has no menu of its own to add: the code hands on an empty one, which it does not send
        assertEquals("add menu fail:", c.ok("/weixin/menu/addmenu?appid=demo", null));
        assertEquals("Home", JSON.parseObject(c.ok("/weixin/menu/getmenu?appid=demo", null)).getJSONObject("menu").getJSONArray("button").getJSONObject(0).getString("name"));
        JSONArray query = JSON.parseObject(c.ok("/weixin/menu/getallmenu?appid=demo", null)).getJSONObject("selfmenuInfo").getJSONArray("button");
        assertEquals("img", query.getJSONObject(1).getString("type"));
        assertEquals(poster, query.getJSONObject(1).getString("value"));
        // copymenu creates the menu again from its query form, sub-menus and click keys too
        String copy = c.ok("/weixin/menu/copymenu?appid=demo", null);
        assertTrue(copy.endsWith("完成创建菜单\n"), copy);
        JSONArray copied = JSON.parseObject(c.ok("/weixin/menu/getmenu?appid=demo", null)).getJSONObject("menu").getJSONArray("button");
        assertEquals("https://example.org/", copied.getJSONObject(0).getString("url"));
        assertEquals(poster, copied.getJSONObject(1).getString("media_id"));
        assertEquals("V1001_HOT", copied.getJSONObject(2).getJSONArray("sub_button").getJSONObject(0).getString("key"));
        assertTrue(c.ok("/weixin/menu/getmlist?appid=demo", null).contains("\"media_id\":\"" + poster + "\""));
        assertEquals(0, JSON.parseObject(c.ok("/weixin/menu/delmenu?appid=demo", null)).getIntValue("errcode"));
        assertEquals(46003, JSON.parseObject(c.ok("/weixin/menu/getmenu?appid=demo", null)).getIntValue("errcode"));
    }

    @Test
    void jsSdkConfigSignsThePage() throws Exception {
        Client c = new Client(true);
        String url = "https://crm.example.org/m/index.html?appid=demo&brhno=01";
        for (String type : new String[]{"", "&wt=2&agentid=" + AGENT}) {
            JSONObject arg = JSON.parseObject(c.ok("/api/weixin/getConfigArg?appid=demo&url=" + enc(url) + type, null));
            assertEquals(type.isEmpty() ? WX : CORP, arg.getString("CorpID"));
            assertNotNull(arg.getString("JsApiTicket"));
            assertEquals(sha1("jsapi_ticket=" + arg.getString("JsApiTicket") + "&noncestr=" + arg.getString("NonceStr")
                + "&timestamp=" + arg.getString("TimeStamp") + "&url=" + url), arg.getString("Signature"));
        }
    }

    @Test
    void mediaUploadedThroughTheJsSdkIsKeptAndSent() throws Exception {
        Client c = new Client(true);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        byte[] photo = jpg.toByteArray();
        String mediaId = wechat.media("image", "photo.jpg", "image/jpeg", photo);
        String pointId = UUID.randomUUID().toString();
        // the page has its JS-SDK configured first, then hands on the media id of its upload
        c.ok("/api/weixin/getConfigArg?appid=demo&url=" + enc("https://crm.example.org/m/"), null);
        assertEquals(pointId, JSON.parseObject(c.ok("/api/weixin/uploadByWx?appid=demo&mid=" + mediaId + "&id=" + pointId, null)).getString("data"));

        wechat.user("zhangsan", "Zhang San").user("lisi", "Li Si");
        String text = "{\"SendType\":\"text\",\"ToUsers\":\"zhangsan,lisi\",\"AgentID\":\"" + AGENT + "\",\"Description\":\"Order @@NO@@ shipped\",\"InputParams\":{\"no\":\"DD001\"}}";
        assertEquals("true", c.ok("/api/weixin/sendMsg?appid=demo&wt=2&agentid=" + AGENT, text));
        List<JSONObject> sent = wechat.messages();
        JSONObject msg = sent.get(sent.size() - 1);
        assertEquals("zhangsan|lisi", msg.getString("touser"));
        assertEquals("Order DD001 shipped", msg.getJSONObject("text").getString("content"));
        // a value with double quotes is sent as it is
        assertEquals("true", c.ok("/api/weixin/sendMsg?appid=demo&wt=2&agentid=" + AGENT, text.replace("DD001", "DD \\\"7\\\"")));
        assertEquals("Order DD \"7\" shipped", sent.get(sent.size() - 1).getJSONObject("text").getString("content"));

        String image = "{\"SendType\":\"image\",\"ToUsers\":\"zhangsan\",\"AgentID\":\"" + AGENT + "\",\"MediaID\":\"" + pointId + "\"}";
        assertEquals("true", c.ok("/api/weixin/sendMsg?appid=demo&wt=2&agentid=" + AGENT, image));
        msg = sent.get(sent.size() - 1);
        // the photo kept by uploadByWx, uploaded to WeChat again
        WeChatApiServer.Media media = wechat.media(msg.getJSONObject("image").getString("media_id"));
        assertArrayEquals(photo, media.data);
        assertEquals("photo.jpg", media.fileName);
    }

    @Test
    void uploadByWxFetchesItsOwnToken() throws Exception {
        // an agent whose page hands on its upload with no JS-SDK configured before: no token is cached for it yet
        String mediaId = wechat.media("voice", "memo.amr", "audio/amr", new byte[]{35, 33, 65, 77, 82, 10});
        String pointId = UUID.randomUUID().toString();
        assertEquals(pointId, JSON.parseObject(new Client(true).ok("/api/weixin/uploadByWx?appid=demo&agentid=upload-first&mid=" + mediaId + "&id=" + pointId, null)).getString("data"));
    }
}
