/*
 * Sends CoAP GET, DELETE, POST and PUT requests and returns the answer text, all through one
 * shared Californium endpoint that is built on first use and destroyed when the bean is torn down.
 * Each request builds a new CoapClient bound to that endpoint and reads its timeout from
 * configuration on that call. It runs one send through the Call callback, turns the response into
 * text or an AppException, and shuts the client down whether the send succeeds or fails. The
 * static block registers the CoAP and UDP setting definitions before getEndpoint builds a
 * Configuration from them.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.rest.IRestTemplate;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.springframework.stereotype.Component;

import javax.annotation.PreDestroy;

/**
 * CoAP requests of CoapCaller (bean "coapTemplate"): GET, POST, PUT and DELETE of text over UDP. A
 * request that gets no answer within coap.timeout milliseconds (default 10000), or an answer that
 * is not a success, fails with an AppException.
 */
@Component("coapTemplate")
public class CoapTemplate implements IRestTemplate {

    static {
        // Runs once per class load, so the definitions exist before any endpoint is built.
        CoapConfig.register();
        UdpConfig.register();
    }

    /**
     * Shared by every client and guarded by this object's lock in getEndpoint and destroy; it is
     * null until the first request and again after destroy, and the next request then builds a new
     * one.
     */
    private CoapEndpoint endpoint;

    private synchronized CoapEndpoint getEndpoint() {
        if (endpoint == null) {
            // the settings are kept in memory: Californium would otherwise write a properties file
            endpoint = CoapEndpoint.builder().setConfiguration(Configuration.createStandardWithoutFile()).build();
        }
        return endpoint;
    }

    private CoapClient client(String url) {
        CoapClient client = new CoapClient(url);
        client.setEndpoint(getEndpoint());
        // Read on every call, so a changed coap.timeout applies to the next request; a value that
        // is not a number throws NumberFormatException from client(), before the try in request.
        client.setTimeout(Long.parseLong(ConfigManager.getPropertyValue("coap.timeout", "10000")));
        return client;
    }

    private static String text(String url, CoapResponse response) {
        // Californium's synchronous calls return null when no answer arrives within the client
        // timeout.
        if (response == null)
            throw new AppException("CoAP请求超时：" + url);
        if (!response.isSuccess())
            throw new AppException("CoAP请求失败：" + url + " " + response.getCode() + " " + response.getResponseText());
        return response.getResponseText();
    }

    private interface Call {
        CoapResponse send(CoapClient client) throws Exception;
    }

    /**
     * An AppException is rethrown as is, so the timeout and failure messages from text() keep
     * their wording; any other exception from the send is wrapped in a new AppException.
     */
    private String request(String url, Call call) {
        CoapClient client = client(url);
        try {
            return text(url, call.send(client));
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw new AppException(e);
        } finally {
            client.shutdown();
        }
    }

    @Override
    public String get(String url) {
        return request(url, CoapClient::get);
    }

    @Override
    public String delete(String url) {
        return request(url, CoapClient::delete);
    }

    @Override
    public String post(String url, String body) {
        // A null body is sent as empty text, always with the text/plain content format.
        return request(url, client -> client.post(body == null ? "" : body, MediaTypeRegistry.TEXT_PLAIN));
    }

    @Override
    public String put(String url, String body) {
        return request(url, client -> client.put(body == null ? "" : body, MediaTypeRegistry.TEXT_PLAIN));
    }

    /**
     * Runs on container shutdown; a request made after it goes through getEndpoint again and
     * builds a fresh endpoint.
     */
    @PreDestroy
    public synchronized void destroy() {
        if (endpoint != null)
            endpoint.destroy();
        endpoint = null;
    }
}
