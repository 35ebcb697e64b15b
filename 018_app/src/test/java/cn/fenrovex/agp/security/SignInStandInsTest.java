/*
 * Drives the program's sign-in paths over HTTP against local servers: an OAuth server and a WeChat
 * API server, each registered with app ids and secrets, and a GreenMail SMTP server. The static
 * initializer starts them before the Spring context exists, services() points the program's
 * properties at their URLs and ports, and stop() closes them after all tests. Each test first
 * signs a user in on the local server, then walks the redirects step by step through a Browser
 * whose session carries over between calls. Results are checked through Location headers,
 * checkLogin and SYS_USERS rows. Verification codes are read back from TxSmsService's sent list
 * and the mail server's inbox.
 */
package cn.fenrovex.agp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.module.datasource.impl.SendEmailServiceImpl;
import cn.fenrovex.agp.module.security.oauth.IOauthProvider;
import cn.fenrovex.agp.module.security.repository.IUserRepository;
import cn.fenrovex.agp.module.security.service.TPLoginService;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;
import cn.fenrovex.agp.service.model.sys.OauthInfo;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.stubs.oauth.OAuthServer;
import cn.fenrovex.agp.stubs.sms.TxSmsService;
import cn.fenrovex.agp.stubs.wechat.WeChatApiServer;

import com.alibaba.fastjson.JSON;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The jobs that reach outside services, against local stand-ins: third-party log in
 * (/threepartlogin, /logincallback) with WeChat, QQ, Weibo and DingTalk, the network OAuth
 * providers and the generic oauth2 service, a third party's own log-in service (authenMode 2), and
 * the verification codes sent by SMS and e-mail.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignInStandInsTest {

    /**
     * Started in the static block, so the suppliers registered in services() can read their URLs
     * and ports when the context resolves its properties.
     */
    static final OAuthServer oauth;
    static final WeChatApiServer wechat;
    static final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    static {
        try {
            oauth = OAuthServer.start().app("qq-app", "qq-secret").app("wb-app", "wb-secret").app("dd-app", "dd-secret")
                .app("bd-app", "bd-secret").app("o2-app", "o2-secret");
            wechat = WeChatApiServer.start().app("wx-app", "wx-secret");
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so any start failure is
            // wrapped and fails the class load.
            throw new IllegalStateException(e);
        }
        mail.start();
        mail.setUser("agp@localhost", "agp@localhost", "secret");
    }

    @DynamicPropertySource
    static void services(DynamicPropertyRegistry registry) {
        // All four provider URL properties point at the one OAuth server; the provider is told
        // apart by the app id it is sent.
        for (String key : new String[]{"qqauth.url", "sinaauth.url", "baiduauth.url", "ddauth.url"})
            registry.add(key, oauth::url);
        registry.add("ddauth.api.protocol", () -> "http");
        registry.add("ddauth.api.endpoint", oauth::hostAndPort);
        registry.add("wechat.api.url", wechat::url);
        registry.add("wechat.open.url", wechat::url);
        for (String plat : new String[]{"wx", "qq", "sina", "dd"}) {
            // The sina properties use the wb-app account, so sinaauth.appid becomes "wb-app" and
            // sinaauth.appsec becomes "wb-secret".
            String app = plat.equals("sina") ? "wb" : plat;
            registry.add(plat + "auth.appid", () -> app + "-app");
            registry.add(plat + "auth.appsec", () -> app + "-secret");
        }
        // The callback URL carries no port, so the tests take only its query and resend it to the
        // program's random port.
        registry.add("threeLogin.redirecturl", () -> "http://127.0.0.1/api/securityservice/logincallback");
        registry.add("mail.smtp.server", () -> "127.0.0.1");
        registry.add("mail.smtp.port", () -> mail.getSmtp().getPort());
        registry.add("mail.smtp.loginName", () -> "agp@localhost");
        registry.add("mail.smtp.password", () -> "secret");
    }

    @AfterAll
    static void stop() {
        // Runs once after every test, so the servers stay up across tests and the users signed in
        // on them are shared.
        oauth.close();
        wechat.close();
        mail.stop();
    }

    @LocalServerPort
    int port;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void thirdPartyLogInThroughEachService() {
        wechat.user("wx-open-1", "Wei");
        wechat.signIn("wx-open-1");
        oauth.user("open-1", "Someone");
        oauth.signIn("open-1");
        for (String plat : new String[]{"wechat", "qq", "sina", "dingding"}) {
            String openId = plat.equals("wechat") ? "wx-open-1" : "open-1";
            // The QQ, Weibo and DingTalk rounds share the open id open-1, so each round deletes
            // the user the previous one created; this lets the count of 1 below prove that this
            // callback made exactly one user.
            jdbc.update("delete from SYS_USERS where WECHATID = ?", openId);
            Browser b = new Browser(port);
            HttpResponse<byte[]> toService = b.send("/api/securityservice/threepartlogin?plat=" + plat + "&appid=demo&cfgid=c1&acpmemberid=m1", null);
            // The Browser returns the 302 itself instead of following it, so each hop can be
            // checked.
            assertEquals(302, toService.statusCode(), plat);
            String page = toService.headers().firstValue("Location").get();
            assertTrue(page.startsWith(plat.equals("wechat") ? wechat.url() : oauth.url()), page);
            // The state packs plat, cfgid, acpmemberid and appid from the query, dot-joined; for
            // wechat it is "wechat.c1.m1.demo".
            assertTrue(page.contains("state=" + plat + ".c1.m1.demo"), page);
            // the user confirms the service's page
            HttpResponse<byte[]> back = b.send(page, null);
            // The body is added to the message so that a failed confirmation shows the server's
            // reply.
            assertEquals(302, back.statusCode(), plat + new String(back.body()));
            URI callback = URI.create(back.headers().firstValue("Location").get());
            assertEquals("/api/securityservice/logincallback", callback.getPath());

            // Sent in the same Browser, so the session that the callback signs in is the one
            // checkLogin reads next.
            HttpResponse<byte[]> home = b.send("/api/securityservice/logincallback?" + callback.getRawQuery(), null);
            // A redirect home may arrive as a Location header or, failing that, in the body;
            // either must end in the program's port followed by /?appid=demo.
            assertTrue(home.headers().firstValue("Location").orElse(new String(home.body())).endsWith(":" + port + "/?appid=demo"), plat);
            assertEquals("true", b.get("/api/securityservice/checkLogin"), plat);
            assertEquals(1, jdbc.queryForObject("select count(1) from SYS_USERS where WECHATID = ?", Integer.class, openId), plat);
        }
    }

    @Test
    void networkProvidersAndOAuth2GetTokensFromTheirServices() {
        oauth.user("open-2", "Other");
        oauth.signIn("open-2");
        // the example app allows log in through network providers, with its client ids there
        SysAppAuthCfg cfg = SysAppAuthCfg.getSysAppAuthCfg("demo", true);
        cfg.setAllowAuthByNet(1);
        cfg.setQqParms("<p><appId>qq-app</appId><appKey>qq-secret</appKey></p>");
        cfg.setSinaParms("<p><appId>wb-app</appId><appKey>wb-secret</appKey></p>");
        cfg.setBaiduParms("<p><appId>bd-app</appId><appKey>bd-secret</appKey></p>");
        try {
            for (String provider : new String[]{"QQProvider", "SinaProvider", "BaiduProvider"}) {
                // Maps each provider bean to the client id configured in its Parms XML above.
                String client = provider.startsWith("QQ") ? "qq-app" : provider.startsWith("Sina") ? "wb-app" : "bd-app";
                Map<String, Object> args = new HashMap<>();
                // The code comes from the OAuth server's authorise page for the user signed in
                // above, so authenticate must trade it for a token.
                args.put("code", codeFor(client));
                IOauthProvider netProvider = ContextManager.find(provider, IOauthProvider.class);
                OauthInfo token = netProvider.authenticate(args, "demo");
                assertNotNull(token.getToken(), provider);
                // QQ's token is renewed with its refresh token (Weibo's parser keeps none)
                token.setClientId("demo");
                if (provider.startsWith("QQ"))
                    assertNotNull(netProvider.refushTolen(token).getToken(), provider);
            }
        } finally {
            // Restores the flag even when an assertion fails, so the network providers stay off
            // for the other tests.
            cfg.setAllowAuthByNet(0);
        }

        TPLoginService oauth2 = ContextManager.find("oauth2", TPLoginService.class);
        Map<String, String> grant = new HashMap<>();
        grant.put("grant_type", "authorization_code");
        grant.put("code", codeFor("o2-app"));
        grant.put("client_id", "o2-app");
        grant.put("client_secret", "o2-secret");
        // A standard authorisation-code grant posted to the token endpoint; doRequest returns the
        // JSON reply as a map.
        Map<String, String> token = oauth2.doRequest(oauth.url() + "/oauth2/token", grant, "POST");
        Map<String, String> ask = new HashMap<>();
        ask.put("access_token", token.get("access_token"));
        // The access token resolves to the user signed in at the start, open-2.
        assertEquals("open-2", oauth2.doRequest(oauth.url() + "/oauth2/userinfo", ask, "GET").get("openid"));
    }

    @Test
    void treePartLogInSendsThePasswordAsTyped() throws Exception {
        // the third party's log-in service knows admin by the password "pa+ss", read from the query as servers read it
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The query is decoded once, as servers do. "pa+ss" sent encoded as pa%2Bss decodes back
        // to "pa+ss" and matches. Sent raw, the plus decodes to a space, giving "pa ss", and the
        // reply is {} with no workNo.
        site.createContext("/login", ex -> {
            String query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            byte[] body = (query.contains("password=pa+ss") ? "{\"workNo\":\"admin\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        SysAppAuthCfg cfg = SysAppAuthCfg.getSysAppAuthCfg("demo", true);
        // Port 0 above lets the system choose a free port; the bound one is read back here.
        cfg.setApiServerSite("http://127.0.0.1:" + site.getAddress().getPort());
        cfg.setLoginUrl("/login");
        try {
            Browser b = new Browser(port);
            // authenMode 2 makes authorizeUser ask the third party's log-in URL instead of
            // checking the password itself.
            b.post("/api/securityservice/authorizeUser", "{\"userName\":\"admin\",\"userSecret\":\"pa+ss\",\"authAppId\":\"demo\",\"authenMode\":\"2\"}");
            assertEquals("true", b.get("/api/securityservice/checkLogin"));
        } finally {
            // Clears both settings and stops the site, so later log-ins go back to the program's
            // own check.
            cfg.setApiServerSite(null);
            cfg.setLoginUrl(null);
            site.stop(0);
        }
    }

    /** A code of the signed-in user for the client, from the service's authorisation page. */
    private String codeFor(String client) {
        // The redirect_uri is URL-encoded so it travels as one query value.
        HttpResponse<byte[]> r = new Browser(port).send(oauth.url() + "/oauth2.0/authorize?response_type=code&client_id=" + client
            + "&redirect_uri=http%3A%2F%2F127.0.0.1%2Fcb&state=s", null);
        // getQuery returns the decoded query. The regex keeps what follows code= up to the next &,
        // so "code=abc&state=s" gives "abc".
        return URI.create(r.headers().firstValue("Location").get()).getQuery().replaceAll(".*code=([^&]*).*", "$1");
    }

    /** Asks for an SMS code of four digits to the phone (and further parameters); the code sent. */
    private static String smsCode(Browser b, String phone) {
        // The phone is concatenated unencoded, so a caller can append parameters such as
        // &codeLength=1.
        assertEquals(Boolean.TRUE, JSON.parseObject(b.get("/api/securityservice/fetchVerifyCode?aid=demo&validType=1&codeType=2&phone=" + phone)).get("data"));
        List<MobileMessageArgument> sent = TxSmsService.sent();
        // The last message sent is taken as the code just asked for, so requests are assumed not
        // to overlap.
        return sent.get(sent.size() - 1).getContent();
    }

    @Test
    void verificationCodesBySmsAndEmail() throws Exception {
        Browser b = new Browser(port);
        // Sending a code reports data true; the code itself is read from the SMS service's sent
        // list.
        assertEquals(Boolean.TRUE, JSON.parseObject(b.get("/api/securityservice/fetchVerifyCode?aid=demo&validType=1&phone=13800000000&codeType=2&codeLength=4")).get("data"));
        List<MobileMessageArgument> sent = TxSmsService.sent();
        MobileMessageArgument sms = sent.get(sent.size() - 1);
        assertEquals("13800000000", sms.getPhone());
        assertTrue(sms.getContent().matches("[0-9]{4}"), sms.getContent());
        // A wrong code is refused before the right one is tried on the same session.
        assertEquals("false", b.get("/api/securityservice/verifyAuthenticate?authAppId=demo&authType=1&code=x"));
        assertEquals("true", b.get("/api/securityservice/verifyAuthenticate?authAppId=demo&authType=1&code=" + sms.getContent()));
        // A new Browser has a session of its own, so the code that just worked for b is not
        // accepted there.
        assertEquals("false", new Browser(port).get("/api/securityservice/verifyAuthenticate?authAppId=demo&authType=1&code=" + sms.getContent()));

        // a code asked for with a length of one is as long as the shortest allowed; it logs in only the phone it was sent to
        jdbc.update("delete from SYS_USERS where MOBILE in ('13800000001', '13800000002')");
        // The phone argument carries &codeLength=1, but the code that comes back has the minimum
        // length of four.
        String smsCode = smsCode(b, "13800000001&codeLength=1");
        assertEquals(4, smsCode.length());
        String smsLogin = "{\"userName\":\"%s\",\"validCode\":\"%s\",\"needValidCode\":\"2\",\"authAppId\":\"demo\"}";
        // A code sent to ...001 does not log in ...002: the call answers 500 and b stays logged
        // out.
        assertEquals("500", b.post("/api/securityservice/authorizeUser", String.format(smsLogin, "13800000002", smsCode)));
        assertEquals("401", b.get("/api/securityservice/checkLogin"));
        // A fresh code is asked for because the one above is not reused for the right phone.
        smsCode = smsCode(b, "13800000001");
        // A successful log-in answers a JSON object rather than a status code.
        assertTrue(b.post("/api/securityservice/authorizeUser", String.format(smsLogin, "13800000001", smsCode)).startsWith("{"));
        // The user made for the phone carries the phone number as its LOGINACCOUNT.
        assertEquals("13800000001", ContextManager.findService(IUserRepository.class).getUserByPhone("demo", "13800000001").getExtArgument().get("LOGINACCOUNT"));
        // the user made for the phone logs in by code only, not with a password of its digits
        assertNull(new Browser(port).login("13800000001", "000001"));

        // the SMTP settings are read once in the JVM: this program's are those of the server above
        ReflectionTestUtils.setField(SendEmailServiceImpl.class, "smtpConfig", null);
        // validType=2 sends the code by e-mail through the SMTP settings registered in services().
        assertEquals(Boolean.TRUE, JSON.parseObject(b.get("/api/securityservice/fetchVerifyCode?aid=demo&validType=2&email=user@example.test")).get("data"));
        // Waits up to 5000 ms for exactly one message to reach the local server.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        Object content = mail.getReceivedMessages()[0].getContent();
        // The code is the whole body text: the first part of a multipart message, otherwise the
        // content itself, trimmed.
        String code = (content instanceof Multipart ? ((Multipart) content).getBodyPart(0).getContent() : content).toString().trim();
        assertEquals("user@example.test", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        // Checked in b's session, where the e-mail code was asked for, with authType=2 for e-mail.
        assertEquals("true", b.get("/api/securityservice/verifyAuthenticate?authAppId=demo&authType=2&code=" + code));
    }
}
