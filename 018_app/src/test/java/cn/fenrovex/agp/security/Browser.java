package cn.fenrovex.agp.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * A client of the running program that keeps its cookies as a browser does (the session and the
 * app's log-in cookie), sends appid=demo and follows no redirect.
 */
class Browser {
    final String base;
    /**
     * Each Browser has its own cookie store and so its own session. A redirect is not followed, so
     * its status comes back as the answer.
     */
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    String token;

    Browser(int port) {
        base = "http://127.0.0.1:" + port;
    }

    HttpResponse<byte[]> send(String path, String json) {
        // A full URL is sent as given; a path is added after base.
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)).header("appid", "demo");
        if (token != null)
            rb.header("token", token);
        if (json != null)
            rb.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        try {
            return client.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    String get(String path) {
        HttpResponse<byte[]> r = send(path, null);
        // Any status other than 200 comes back as its number, such as "401", so tests compare it
        // as text.
        return r.statusCode() == 200 ? new String(r.body(), StandardCharsets.UTF_8) : String.valueOf(r.statusCode());
    }

    String post(String path, String json) {
        HttpResponse<byte[]> r = send(path, json);
        return r.statusCode() == 200 ? new String(r.body(), StandardCharsets.UTF_8) : String.valueOf(r.statusCode());
    }

    /** Logs in through authorizeUser; the user, or null when refused. */
    JSONObject login(String user, String password) {
        // The name and password go into the JSON as they are, so they must hold no quote or
        // backslash.
        String body = post("/api/securityservice/authorizeUser",
            "{\"userName\":\"" + user + "\",\"userSecret\":\"" + password + "\",\"authAppId\":\"demo\"}");
        // A refused log in answers with a status number, not an object.
        return body.startsWith("{") ? JSON.parseObject(body) : null;
    }
}
