package cn.fenrovex.agp.platform.core.rest;

/**
 * A client for a request/response protocol (HTTP, CoAP ...) that exchanges text.
 */
public interface IRestTemplate {

    String get(String url);

    String post(String url, String body);

    String put(String url, String body);

    String delete(String url);
}
