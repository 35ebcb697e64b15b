package cn.fenrovex.agp.platform.core.rest;

/**
 * A client for a request/response protocol (HTTP, CoAP ...) that exchanges text.
 */
public interface IRestTemplate {

    String get(String url);

    /**
     * Sends body as text and gives the answer body as text.
     */
    String post(String url, String body);
}
