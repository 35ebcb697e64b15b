package cn.fenrovex.agp;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.service.core.util.CacheHelper;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * A logged-in caller for the HTTP tests. Endpoints without @IgnoreAuthen refuse a caller that has
 * not logged in (401). {@code TestLogin.admin(http)} logs in once per running program through
 * /api/securityservice/authorizeUser as admin/admin of the example app demo, and gives a copy of
 * the test's TestRestTemplate whose every request carries that token (header "token", the
 * user's authenTokens as given) and the header appid=demo unless the request names its app.
 *
 * <pre>
 * &#64;Autowired TestRestTemplate http;
 * &#64;BeforeEach void logIn() { http = TestLogin.admin(http); }
 * </pre>
 */
public final class TestLogin {

    /**
     * Keyed by root URI and user name, so each running program, whatever its port, logs a user in
     * once. The password is not part of the key.
     */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private TestLogin() {
    }

    /** The token (authenTokens) of admin in app demo on the program behind this template. */
    public static String token(TestRestTemplate http) {
        return token(http, "admin", "admin");
    }

    /** The token of the given user of app demo, logged in once per running program. */
    public static String token(TestRestTemplate http, String userName, String password) {
        // The login runs once per key, even with concurrent callers. If it throws, no entry is
        // kept and the next call tries again.
        return tokens.computeIfAbsent(http.getRootUri() + " " + userName, key -> {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("appid", "demo");
            String body = JSON.toJSONString(Map.of("userName", userName, "userSecret", password, "authAppId", "demo"));
            String user = http.postForObject("/api/securityservice/authorizeUser", new HttpEntity<>(body, headers), String.class);
            String token = JSON.parseObject(user).getString("authenTokens");
            // An answer without authenTokens, such as a refused login, fails here instead of
            // caching a null token.
            if (token == null)
                throw new IllegalStateException(userName + " could not log in: " + user);
            return token;
        });
    }

    /** A template like the given one whose requests are those of the logged-in admin. */
    public static TestRestTemplate admin(TestRestTemplate http) {
        return as(http, "admin", "admin");
    }

    /** A template like the given one whose requests are those of the given user, logged in. */
    public static TestRestTemplate as(TestRestTemplate http, String userName, String password) {
        String token = token(http, userName, password);
        // Only the root URI is carried over from the given template. Every request gets the cached
        // token.
        return new TestRestTemplate(new RestTemplateBuilder().rootUri(http.getRootUri())
            .additionalInterceptors((request, body, execution) -> {
                request.getHeaders().set("token", token);
                String query = request.getURI().getRawQuery();
                // appid is added only when neither a header nor the query names it, in any case:
                // "?x=1&AppId=crm" keeps crm, while "?myappid=1" still gets demo.
                if (!request.getHeaders().containsKey("appid") && (query == null || !query.toLowerCase().matches("(.*&)?appid=.*")))
                    request.getHeaders().set("appid", "demo");
                return execution.execute(request, body);
            }));
    }

    /** Lets go of the role powers of app demo, which are kept 15 minutes, as RolePowerChanged does. */
    public static void forgetRolePowers() throws InterruptedException {
        // The cache is cleared with demo as the current app, and the context is reset afterwards.
        AppContext.setCurrentAppId("demo", null);
        FetchEntityModeArgument powers = new FetchEntityModeArgument();
        powers.setKeyId("demo");
        powers.setExtPara1(false);
        CacheHelper.clearCache("fetchRolePowerData", powers);
        AppContext.setCurrent(null);
        Thread.sleep(1100);
    }
}
