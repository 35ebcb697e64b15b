/*
 * Checks the example app's interface-call actions against servers started once before all tests
 * and stopped after them. The HTTP server records each request as "method path query content-type
 * body", which is what the REST and SOAP checks read. The CoAP echo resource answers with the
 * method and its query or payload. The ActiveMQ broker runs in process without persistence. The
 * GreenMail SMTP port is fixed before the Spring context starts, so @DynamicPropertySource can
 * hand it to the program. RabbitMQ and MQTT use brokers reached through rabbitmq.* and mqtt.*
 * properties, with local defaults, and a spy on MsgDealer lets the tests wait for subscribed
 * messages.
 */
package cn.fenrovex.agp.datasource;

import cn.fenrovex.agp.module.datasource.impl.SendEmailServiceImpl;
import cn.fenrovex.agp.TestLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import cn.fenrovex.agp.module.datasource.impl.SendEmailServiceImpl;
import cn.fenrovex.agp.module.mq.dealer.MsgDealer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Interface calls of the example app's logic (cn.app.logic.InterfaceCallLogic) through
 * /api/actscall/exeActIns: REST and SOAP against an HTTP server of the test, CoAP against an
 * in-process Californium server, RabbitMQ and MQTT against the machine's brokers, ActiveMQ against
 * an in-process broker (subscribed messages reach MsgDealer), and e-mail against an in-process
 * GreenMail SMTP server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InterfaceCallJobsTest {

    static HttpServer http;
    /**
     * Server threads add to the list while the test thread reads it, hence a list that tolerates
     * concurrent access.
     */
    static final List<String> httpRequests = new CopyOnWriteArrayList<>();
    static CoapServer coap;
    static BrokerService activemq;
    /**
     * Built in the static initialiser with its port chosen up front, so mailSettings can already
     * read it.
     */
    static final GreenMail smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", "smtp"));

    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void logIn() {
        // Requests without a token are refused; act relies on the interceptor for the token and
        // for appid.
        rest = TestLogin.admin(rest);
    }

    @Autowired
    Environment env;

    /**
     * The real MsgDealer still handles messages; the spy only records calls so that verify can
     * wait for them.
     */
    @SpyBean
    MsgDealer msgDealer;

    /**
     * Port 0 lets the system pick a free port, which is read back and the socket closed.
     */
    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The suppliers are read when the context is built; the account must match the one registered
     * with smtp.setUser.
     */
    @DynamicPropertySource
    static void mailSettings(DynamicPropertyRegistry registry) {
        registry.add("mail.smtp.server", () -> "127.0.0.1");
        registry.add("mail.smtp.port", () -> smtp.getSmtp().getPort());
        registry.add("mail.smtp.loginName", () -> "agp");
        registry.add("mail.smtp.password", () -> "secret");
        registry.add("mail.smtp.fromEmail", () -> "agp@127.0.0.1");
    }

    @BeforeAll
    static void startServers() throws Exception {
        smtp.setUser("agp@127.0.0.1", "agp", "secret");
        smtp.start();

        // REST echoes method, query and body; SOAP answers its WSDL and adds a and b
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            String request = body.toString(StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            // A missing query prints as "null", which the expected request lines contain.
            httpRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + query + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + request);
            String answer;
            // "/calc?WSDL" returns a WSDL whose targetNamespace the SOAP test expects in the
            // envelope.
            if (ex.getRequestURI().getPath().equals("/calc") && "WSDL".equals(query)) {
                answer = "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"urn:agp:calc\" targetNamespace=\"urn:agp:calc\">"
                        + "<wsdl:binding name=\"CalcBinding\" type=\"tns:CalcPort\"/></wsdl:definitions>";
            } else if (ex.getRequestURI().getPath().equals("/calc")) {
                // Pulls the digits between the tags: "<a>2</a><b>3</b>" gives 2 and 3, so the
                // answer's result is 5.
                int a = Integer.parseInt(request.replaceAll("(?s).*<a>(\\d+)</a>.*", "$1"));
                int b = Integer.parseInt(request.replaceAll("(?s).*<b>(\\d+)</b>.*", "$1"));
                answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<ns:addResponse xmlns:ns=\"urn:agp:calc\"><ns:result>" + (a + b) + "</ns:result></ns:addResponse></soap:Body></soap:Envelope>";
            } else {
                // Echoes the method and the raw query as JSON, with "null" when there is no query.
                answer = "{\"echo\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + query + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The first character decides the type: XML answers go out as text/xml, everything
            // else as JSON.
            ex.getResponseHeaders().add("Content-Type", answer.startsWith("<") ? "text/xml;charset=utf-8" : "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();

        // Californium's config modules must be registered before a standard Configuration is
        // created.
        CoapConfig.register();
        UdpConfig.register();
        // Port 0, read back in the CoAP test from the first endpoint.
        coap = new CoapServer(Configuration.createStandardWithoutFile(), 0);
        coap.add(new CoapResource("echo") {
            @Override
            public void handleGET(CoapExchange exchange) {
                // GET and DELETE echo the query string; POST and PUT echo the payload text.
                exchange.respond("get " + exchange.getRequestOptions().getUriQueryString());
            }

            @Override
            public void handlePOST(CoapExchange exchange) {
                exchange.respond(CoAP.ResponseCode.CHANGED, "post " + exchange.getRequestText());
            }

            @Override
            public void handlePUT(CoapExchange exchange) {
                exchange.respond(CoAP.ResponseCode.CHANGED, "put " + exchange.getRequestText());
            }

            @Override
            public void handleDELETE(CoapExchange exchange) {
                exchange.respond(CoAP.ResponseCode.DELETED, "delete " + exchange.getRequestOptions().getUriQueryString());
            }
        });
        coap.start();

        activemq = new BrokerService();
        activemq.setPersistent(false);
        activemq.setUseJmx(false);
        activemq.setBrokerName("agp-test");
        activemq.addConnector("tcp://127.0.0.1:0");
        activemq.start();
        // Blocks until the broker accepts connections, so the first test does not race its start.
        activemq.waitUntilStarted();
    }

    @AfterAll
    static void stopServers() throws Exception {
        http.stop(0);
        coap.destroy();
        activemq.stop();
        smtp.stop();
    }

    /**
     * Runs an action instance of the example app with the given parameters.
     */
    private ResponseEntity<String> act(String actInsId, String... params) {
        // params come as alternating name and value, each sent as form field params[name]; an odd
        // count fails on the missing value.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("actInsId", actInsId);
        for (int i = 0; i < params.length; i += 2)
            form.add("params[" + params[i] + "]", params[i + 1]);
        HttpHeaders headers = new HttpHeaders();
        // No appid is set here; the interceptor adds appid=demo because neither the header nor the
        // query has one.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity("/api/actscall/exeActIns", new HttpEntity<>(form, headers), String.class);
    }

    private JSONObject actData(String actInsId, String... params) {
        ResponseEntity<String> response = act(actInsId, params);
        // Fails with the body as its message unless the status is 200, then returns the answer's
        // data member.
        assertEquals(200, response.getStatusCodeValue(), response.getBody());
        return JSON.parseObject(response.getBody()).getJSONObject("data");
    }

    private String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Test
    void restCallerSendsTheRequestAndReturnsTheAnswer() {
        httpRequests.clear();
        JSONObject posted = actData("demo_restCall", "url", httpBase() + "/orders", "method", "post", "paras", "{\"name\":\"张三\",\"qty\":2}");
        // The POST carries paras as a UTF-8 JSON body with no query.
        assertEquals("POST /orders null application/json;charset=utf-8 {\"name\":\"张三\",\"qty\":2}", httpRequests.get(0));
        assertEquals(200, posted.getIntValue("status"));
        // data holds the server's answer as text, parsed again here.
        assertEquals("POST", JSON.parseObject(posted.getString("data")).getString("echo"));

        // GET: the parameters and the url's query make one query
        JSONObject got = actData("demo_restCall", "url", httpBase() + "/orders?a=1", "method", "GET", "paras", "{\"b\":\"x y\"}");
        // For GET, the form-encoded paras come first: b "x y" becomes b=x+y, followed by the url's
        // own a=1.
        assertEquals(httpBase() + "/orders?b=x+y&a=1", got.getString("url"));
        assertEquals("b=x+y&a=1", JSON.parseObject(got.getString("data")).getString("query"));

        // a method HTTP does not have is refused before anything is sent
        httpRequests.clear();
        assertEquals(500, act("demo_restCall", "url", httpBase() + "/orders", "method", "FETCH").getStatusCodeValue());
        // a host outside the setting interfacecall.hosts is not called
        MutablePropertySources settings = ((ConfigurableEnvironment) env).getPropertySources();
        settings.addFirst(new MapPropertySource("agptest", Map.of("interfacecall.hosts", "localhost")));
        try {
            assertEquals(500, act("demo_restCall", "url", httpBase() + "/orders", "method", "GET").getStatusCodeValue());
        } finally {
            // Removed in finally so later tests see the usual hosts even when the assertion fails.
            settings.remove("agptest");
        }
        assertTrue(httpRequests.isEmpty());
    }

    @Test
    void soapCallerTakesTheNamespaceFromTheWsdlAndReadsTheAnswer() {
        httpRequests.clear();
        JSONObject result = actData("demo_soapCall", "url", httpBase() + "/calc", "method", "add", "xmlPars", "<a>2</a><b>3</b>");
        // The XML answer comes back as nested JSON keyed by local names without prefixes.
        assertEquals("5", result.getJSONObject("data").getJSONObject("Envelope").getJSONObject("Body").getJSONObject("addResponse").getString("result"));
        // The caller fetches the WSDL first, then POSTs the envelope, as the second recorded
        // request shows.
        assertTrue(httpRequests.get(0).startsWith("GET /calc WSDL"));
        String envelope = httpRequests.get(1);
        assertTrue(envelope.startsWith("POST /calc null text/xml;charset=utf-8"), envelope);
        assertTrue(envelope.contains("xmlns:tns=\"urn:agp:calc\"") && envelope.contains("<tns:add>"), envelope);
    }

    @Test
    void coapCallerSendsEachMethodThroughTheCoapTemplate() {
        String url = "coap://127.0.0.1:" + coap.getEndpoints().get(0).getAddress().getPort() + "/echo";
        // As with REST, the paras b=2 come before the url's a=1.
        JSONObject got = actData("demo_coapCall", "url", url + "?a=1", "method", "GET", "paras", "{\"b\":\"2\"}");
        assertEquals("get b=2&a=1", got.getString("data"));
        assertEquals(1, got.getIntValue("status"));
        // POST and PUT send the paras as "name=agp" text, which the resource echoes.
        assertEquals("post name=agp", actData("demo_coapCall", "url", url, "method", "POST", "paras", "{\"name\":\"agp\"}").getString("data"));
        assertEquals("put name=agp", actData("demo_coapCall", "url", url, "method", "PUT", "paras", "{\"name\":\"agp\"}").getString("data"));
        assertEquals("delete id=7", actData("demo_coapCall", "url", url + "?id=7", "method", "DELETE", "paras", "{}").getString("data"));
    }

    @Test
    void rabbitmqCallerSendsToTheQueueAndTheSubscriptionHandsTheMessageToTheDealer() {
        String server = "amqp://guest:guest@" + env.getProperty("rabbitmq.host", "127.0.0.1") + ":" + env.getProperty("rabbitmq.port", "5672");
        // Subscribes before sending so the queue has a consumer; verify waits up to 10 s for the
        // delivery to reach handle(message, topic).
        actData("demo_mqSubscribe", "mqType", "rabbitmq", "server", server, "topic", "agp.test.interface");
        actData("demo_mqSend", "mqType", "rabbitmq", "server", server, "topic", "agp.test.interface", "data", "{\"order\":\"R1\"}");
        verify(msgDealer, timeout(10000)).handle(eq("{\"order\":\"R1\"}"), eq("agp.test.interface"));
    }

    @Test
    void mqttCallerSubscriptionHandsPublishedMessagesToTheDealer() throws Exception {
        String server = "tcp://" + env.getProperty("mqtt.host", "127.0.0.1") + ":" + env.getProperty("mqtt.port", "1883");
        actData("demo_mqSubscribe", "mqType", "mqtt", "server", server, "topic", "agp/test/interface");
        // Publishes directly with Paho at QoS 1, not retained, so the subscription above must
        // already exist.
        MqttClient publisher = new MqttClient(server, "agp-test-publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish("agp/test/interface", "温度 21".getBytes(StandardCharsets.UTF_8), 1, false);
        publisher.disconnect();
        publisher.close();
        verify(msgDealer, timeout(10000)).handle(eq("温度 21"), eq("agp/test/interface"));
    }

    @Test
    void activemqCallerSendsToTheQueueAndTheSubscriptionHandsTheMessageToTheDealer() throws Exception {
        TransportConnector connector = activemq.getTransportConnectors().get(0);
        String server = "127.0.0.1:" + connector.getConnectUri().getPort();
        // The send comes before the subscribe; the message waits in the queue and reaches the
        // dealer once the subscription starts.
        actData("demo_mqSend", "mqType", "activemq", "server", server, "topic", "agp.test.interface", "data", "waiting message");
        actData("demo_mqSubscribe", "mqType", "activemq", "server", server, "topic", "agp.test.interface");
        verify(msgDealer, timeout(10000)).handle(eq("waiting message"), eq("agp.test.interface"));
    }

    @Test
    void emailServiceSendsOverSmtp() throws Exception {
        // the SMTP settings are read once in the JVM: this program's are those of the server above
        ReflectionTestUtils.setField(SendEmailServiceImpl.class, "smtpConfig", null);
        JSONObject sent = JSON.parseObject(act("demo_sendEmail", "mails", "li@127.0.0.1,wang@127.0.0.1", "subject", "订单已发货",
                "content", "<p>Order <b>R1</b> shipped</p>").getBody());
        // The action's data carries the send result under data.
        assertTrue(sent.getJSONObject("data").getBooleanValue("data"), sent.toJSONString());
        // Two receivers give two received messages; each carries the same To list, so the first is
        // checked.
        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("订单已发货", mail.getSubject());
        assertEquals("agp@127.0.0.1", mail.getFrom()[0].toString());
        assertEquals("[li@127.0.0.1, wang@127.0.0.1]", Arrays.toString(mail.getRecipients(Message.RecipientType.TO)));
        assertTrue(GreenMailUtil.getBody(mail).contains("<p>Order <b>R1</b> shipped</p>"));

        // no receiver: the mail server refuses nothing because nothing is sent
        assertEquals(500, act("demo_sendEmail", "subject", "x", "content", "y").getStatusCodeValue());
        // Still two, so the refused call sent nothing.
        assertEquals(2, smtp.getReceivedMessages().length);
    }
}
