/*
 * Checks the security endpoints over HTTP against the running server, with separate Browser
 * instances acting as separate clients, and reads SYS_SESSION directly to see what the server
 * recorded for a token. Before each test the w7tester user is recreated with password secret1, so
 * the password-change and lock tests start from the same account. A session row has STATES 0 while
 * open and 1 after logout, and endpoints answer 401 when no login is present. The customer data
 * source request serves as a protected call that either fails with 401 or returns JSON.
 */
package cn.fenrovex.agp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.service.model.sys.RolePowerData;
import cn.fenrovex.agp.service.model.sys.SysPowerTree;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * /api/securityservice/* through the running program: log in with the schema's user, the login
 * check of the endpoints, current user, refresh, log out, log out by token, resume, session
 * expiry, and the password rules.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SecurityServiceTest {

    @LocalServerPort
    int port;

    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void testUser() {
        // w7tester / secret1 (the demo app keeps MD5 hex)
        jdbc.update("delete from SYS_USERS where USERID = 'w7tester'");
        // Deleting and reinserting restores password secret1 and the active status after the
        // change and lock test has altered them.
        jdbc.update("insert into SYS_USERS (USERID, WORKNO, LOGINWORD, USERNAME, USERSTATUS, UNITID, DEPARTID, POSTID) "
            + "values ('w7tester', 'w7tester', md5('secret1'), 'Tester', 0, 'U0', 'D0', 'P0')");
    }

    /**
     * A loadDataSource request for customerList with empty query data; a refused call answers 401,
     * a served one returns JSON starting with {.
     */
    private static final String PAGE = "{\"items\":[{\"sourceName\":\"customerList\",\"queryData\":{}}]}";

    private String states(String escapedToken) {
        // The token is matched by equality, so the value login returns must be the exact stored
        // text.
        return jdbc.queryForObject("select STATES from SYS_SESSION where AUTHTOKENS = ?", String.class, escapedToken);
    }

    @Test
    void logInCurrentUserRefreshAndLogOut() throws IOException {
        Browser b = new Browser(port);
        // Before login both the check and the protected data call answer 401.
        assertEquals("401", b.get("/api/securityservice/checkLogin"));
        assertEquals("401", b.post("/api/app/customer/loadDataSource", PAGE));
        // no code was asked for: an empty answer does not pass
        assertEquals("false", b.get("/api/securityservice/verifyAuthenticate?authAppId=demo&authType=0"));
        // The verify code comes back as image bytes that ImageIO must be able to read; its content
        // is not checked.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(b.send("/api/securityservice/fetchVerifyCode?aid=demo", null).body())));

        JSONObject user = b.login("admin", "admin");
        assertEquals("Administrator", user.getJSONObject("extArgument").getString("LOGINNAME"));
        assertEquals("Administrators", user.getJSONObject("roles").getString("admin"));
        String token = user.getString("authenTokens");
        // STATES is 0 right after login, and logout sets it to 1.
        assertEquals("0", states(token));

        assertEquals("true", b.get("/api/securityservice/checkLogin"));
        assertEquals("admin", JSON.parseObject(b.get("/api/securityservice/getCurrentUser")).getJSONObject("extArgument").getString("WORKNO"));
        // Refreshing keeps the same token instead of issuing a new one.
        assertEquals(token, JSON.parseObject(b.get("/api/securityservice/refreshAuthorizeUser?appId=demo")).getString("authenTokens"));
        assertTrue(b.post("/api/app/customer/loadDataSource", PAGE).startsWith("{"));

        assertEquals("true", b.get("/api/securityservice/quitAuthenticate"));
        assertEquals("401", b.get("/api/securityservice/checkLogin"));
        assertEquals("1", states(token));
    }

    @Test
    void tokenLogsInAnotherClientWhichResumesAndLogsOutByToken() {
        String token = new Browser(port).login("admin", "admin").getString("authenTokens");

        Browser app = new Browser(port);
        // A fresh client given only the token, without the first client's cookie, is already
        // logged in.
        app.token = token;
        assertEquals("true", app.get("/api/securityservice/checkLogin"));
        assertEquals(token, JSON.parseObject(app.get("/api/securityservice/resumeLogin")).getString("authenTokens"));
        // resumeLogin has written the app's cookie: the client is logged in without the header
        app.token = null;
        assertEquals("true", app.get("/api/securityservice/checkLogin"));
        assertEquals(token, JSON.parseObject(app.get("/api/securityservice/refreshAuthorizeUser?appId=demo&token="
            + URLEncoder.encode(token, StandardCharsets.UTF_8))).getString("authenTokens"));

        // The token is URL-encoded because it travels as a query parameter.
        assertEquals("true", app.get("/api/securityservice/quitAuthenticateByToken?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8)));
        assertEquals("1", states(token));
        assertEquals("401", app.get("/api/securityservice/checkLogin"));
        // the ended token logs in no other client either
        Browser later = new Browser(port);
        later.token = token;
        assertEquals("401", later.get("/api/securityservice/checkLogin"));
    }

    @Test
    void aTokenWhoseSessionHasExpiredIsRefused() {
        String token = new Browser(port).login("admin", "admin").getString("authenTokens");
        Browser app = new Browser(port);
        app.token = token;
        // EXPIRATIONTIME a minute in the future keeps the token valid; a minute in the past makes
        // a new client get 401.
        jdbc.update("update SYS_SESSION set EXPIRATIONTIME = date_add(now(), interval 1 minute) where AUTHTOKENS = ?", token);
        assertEquals("true", app.get("/api/securityservice/checkLogin"));
        jdbc.update("update SYS_SESSION set EXPIRATIONTIME = date_sub(now(), interval 1 minute) where AUTHTOKENS = ?", token);
        Browser later = new Browser(port);
        later.token = token;
        assertEquals("401", later.get("/api/securityservice/checkLogin"));
    }

    @Test
    void passwordCheckFailureLockAndChange() {
        Browser b = new Browser(port);
        // login answers null when the password is refused.
        assertNull(b.login("w7tester", "wrong"));
        assertNotNull(b.login("w7tester", "secret1"));

        // the new password must differ from the old one and match its confirmation
        String change = "{\"userName\":\"w7tester\",\"userSecret\":\"secret1\",\"newPassword\":\"%s\",\"checkPassword\":\"%s\",\"authAppId\":\"demo\"}";
        // Both refused changes answer 500, and the password stays secret1 until the valid change.
        assertEquals("500", b.post("/api/securityservice/changeUserPassword", String.format(change, "secret1", "secret1")));
        assertEquals("500", b.post("/api/securityservice/changeUserPassword", String.format(change, "secret2", "other")));
        assertTrue(b.post("/api/securityservice/changeUserPassword", String.format(change, "secret2", "secret2")).startsWith("{"));
        assertNull(new Browser(port).login("w7tester", "secret1"));
        assertNotNull(new Browser(port).login("w7tester", "secret2"));

        // failures count up to the lock; once locked even the right password is refused
        for (int i = 0; i < 6; i++)
            assertNull(new Browser(port).login("w7tester", "wrong"));
        // After six wrong attempts from fresh clients, the right password secret2 is refused too,
        // so the lock belongs to the user, not to a client.
        assertNull(new Browser(port).login("w7tester", "secret2"));
    }

    @Test
    void rolePowersOfTheAppKeepValidPowerItemsOnly() {
        // Removing the w7 rows first lets the inserts succeed even if an earlier run left them
        // behind.
        jdbc.update("delete from SYS_POWERTREE where POWERCTRLID like 'w7%'");
        jdbc.update("delete from SYS_ROLERESLIMIT where LIMITID = 'w7limit'");
        jdbc.update("insert into SYS_POWERTREE (POWERCTRLID, POWERCTRLNAME, CTRLTYPE, PPOWERCTRLID, ISVALID, APPID, POWERINDEX) values "
            + "('w7menu', 'Menu', 1, null, 1, 'demo', 1), ('w7page', 'Page', 3, 'w7menu', 1, 'demo', 2), ('w7off', 'Off', 1, null, 0, 'demo', 3)");
        jdbc.update("insert into SYS_ROLERESLIMIT (LIMITID, ROLEID, RESID, APPID, PERMITLOOK, PERMITADD, PERMITUPD, PERMITDEL) "
            + "values ('w7limit', 'w7role', 'customer', 'demo', '1', '0', '0', '0')");
        RolePowerData data = RolePowerData.fetchRolePowerData("demo", false);
        List<String> items = data.getSysPowerTrees().stream().map(SysPowerTree::getPowerCtrlId).collect(Collectors.toList());
        assertTrue(items.containsAll(List.of("w7menu", "w7page")), items.toString());
        // w7off is left out because it is not valid, although it belongs to app demo.
        assertFalse(items.contains("w7off"));
        assertTrue(data.getSysRoles().stream().anyMatch(r -> "admin".equals(r.getRoleId())));
        // The limit row comes back with its resource id, tying role w7role to the customer
        // resource.
        assertTrue(data.getSysRoleResLimits().stream().anyMatch(l -> "w7limit".equals(l.getLimitId()) && "customer".equals(l.getResId())));
    }
}
