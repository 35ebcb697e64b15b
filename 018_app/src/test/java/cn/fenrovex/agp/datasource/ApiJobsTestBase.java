package cn.fenrovex.agp.datasource;

import cn.fenrovex.agp.TestLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The running program called over HTTP as the example app's client (app "demo"); every request is
 * built in {@link #headers}, the one place a sign-in would add its token.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ApiJobsTestBase {

    @Autowired
    TestRestTemplate http;

    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void logIn() {
        // Runs before every test, so each subclass calls as admin.
        http = TestLogin.admin(http);
    }

    /**
     * Every call carries app "demo" in the appid header.
     */
    HttpHeaders headers(MediaType type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        headers.set("appid", "demo");
        return headers;
    }

    /** POSTs a JSON body (a form when the body starts with no brace or bracket). */
    ResponseEntity<String> call(String path, String body) {
        // Any other first character, even a space, sends the body as a form.
        boolean json = body.startsWith("{") || body.startsWith("[");
        return http.postForEntity(path, new HttpEntity<>(body, headers(json ? MediaType.APPLICATION_JSON : MediaType.APPLICATION_FORM_URLENCODED)), String.class);
    }

    /** The answer of a call that must succeed: JSON parsed, plain text as it is. */
    <T> T ok(String path, String body) {
        ResponseEntity<String> response = call(path, body);
        // The body is the failure message, so a refusal shows the program's error.
        assertEquals(HttpStatus.OK, response.getStatusCode(), response.getBody());
        String text = response.getBody();
        // Unchecked cast to the caller's type: a wrong T fails at the caller. Plain answers such
        // as "true" come back as text, and an empty body as null.
        return (T) (text != null && (text.startsWith("{") || text.startsWith("[")) ? JSON.parse(text) : text);
    }

    /** A call the program refuses: it answers with a server error naming the fault. */
    void refused(String path, String body) {
        // Only the status is checked, not the message.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, call(path, body).getStatusCode());
    }
}
