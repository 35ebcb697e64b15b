/*
 * Sends HTTP requests through one Spring RestTemplate and returns the response body as text. The
 * constructor makes string bodies travel as UTF-8; exchange then picks where the parameters go
 * from the method and the content type: the query string for GET, DELETE and HEAD, otherwise a
 * JSON body or a form body.
 */
package cn.fenrovex.agp.platform.core.rest;

import com.alibaba.fastjson.JSON;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client over Spring's RestTemplate.
 */
@Component
public class RestClient {

    private final RestTemplate restTemplate = new RestTemplate();

    public RestClient() {
        // Drops the default String converter so that the UTF-8 one added at the head of the list
        // handles text bodies.
        restTemplate.getMessageConverters().removeIf(c -> c instanceof org.springframework.http.converter.StringHttpMessageConverter);
        restTemplate.getMessageConverters().add(0, new org.springframework.http.converter.StringHttpMessageConverter(StandardCharsets.UTF_8));
    }

    /**
     * Sends a request and gives the answer body. For GET (and other body-less methods) the
     * parameters go into the query string; otherwise into the body, as JSON when the content type
     * is JSON, else as a form.
     */
    public String exchange(String url, HttpMethod method, HttpHeaders headers, Map<String, Object> params) {
        HttpHeaders h = headers == null ? new HttpHeaders() : headers;
        HttpEntity<?> entity;
        java.net.URI target = null;
        if (method == HttpMethod.GET || method == HttpMethod.DELETE || method == HttpMethod.HEAD) {
            if (params != null && !params.isEmpty()) {
                UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
                Map<String, Object> vars = new HashMap<>();
                for (Map.Entry<String, Object> en : params.entrySet()) {
                    // Each value is bound to a placeholder p0, p1 and so on and expanded after
                    // encode(), so it is encoded in full: {q: "a&b"} gives "?q=a%26b" instead of
                    // splitting the parameter.
                    String name = "p" + vars.size();
                    builder.queryParam(en.getKey(), "{" + name + "}");
                    // Null values are sent as empty text, in the form below as well.
                    vars.put(name, en.getValue() == null ? "" : String.valueOf(en.getValue()));
                }
                // Without parameters target stays null and the url string is used below.
                target = builder.encode().buildAndExpand(vars).toUri();
            }
            entity = new HttpEntity<>(h);
        } else if (h.getContentType() != null && h.getContentType().includes(MediaType.APPLICATION_JSON)) {
            // A null parameter map sends the empty JSON object "{}".
            entity = new HttpEntity<>(params == null ? "{}" : JSON.toJSONString(params), h);
        } else {
            // With no content type, form encoding is set on the passed headers object itself, when
            // one was given.
            if (h.getContentType() == null)
                h.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            if (params != null) {
                for (Map.Entry<String, Object> en : params.entrySet())
                    form.add(en.getKey(), en.getValue() == null ? "" : String.valueOf(en.getValue()));
            }
            entity = new HttpEntity<>(form, h);
        }
        ResponseEntity<String> response = target != null
                ? restTemplate.exchange(target, method, entity, String.class)
                : restTemplate.exchange(url, method, entity, String.class);
        // Error statuses raise exceptions from RestTemplate's default error handler before this
        // line; a response without a body gives null.
        return response.getBody();
    }
}
