/*
 * Drives the message features through the running server, an embedded Kafka broker and a local
 * APNs gateway started before the context. Websocket clients connect to /ws/{name}, wait until the
 * server lists them, and collect every text frame in a queue that next() searches by substring;
 * messages go in through post(), which sends JSON with the demo appid header. withSettings swaps
 * the queue provider for a single call, and the spied OrderTotalLogic lets the Kafka test capture
 * the argument the action ran with. Each test uses its own socket name, so registrations do not
 * collide.
 */
package cn.fenrovex.agp.mq;

import cn.fenrovex.agp.TestLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import cn.app.logic.OrderTotalLogic;
import cn.fenrovex.agp.module.datasource.impl.webservice.KafkaCaller;
import cn.fenrovex.agp.module.mq.AMQConsumerBackServer;
import cn.fenrovex.agp.module.mq.dealer.MsgDealer;
import cn.fenrovex.agp.module.mq.kafka.KafkaMQManager;
import cn.fenrovex.agp.module.mq.redis.RedisPool;
import cn.fenrovex.agp.module.mq.websocket.WebsocketServer;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.service.core.UIService;
import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;
import cn.fenrovex.agp.stubs.apns.ApnsGatewayServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;

/**
 * The message jobs through the running program: /api/mqservice/postMessage|pushMessage to the
 * subscribers of AGPClientMQ (websocket /ws/{userName}, Apple push), the UI progress push, the queue
 * providers chosen by SystemMessageQueueProvider (thread, Kafka, union), the Kafka manager under a
 * background consumer, a Kafka message dealt by MsgDealer into an action, and the Redis listener.
 * Kafka is an in-process broker; Apple's gateway is the stand-in ApnsGatewayServer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "Kafka.bootstrap_servers=${spring.embedded.kafka.brokers}", "Kafka.group_id=agptest"})
@EmbeddedKafka(partitions = 1)
@ExtendWith(OutputCaptureExtension.class)
class MessageJobsTest {

    // 64 hex characters stored as the device token of the iOS device row; the gateway must report
    // it back unchanged.
    static final String TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    // Static because the static @DynamicPropertySource method creates it before the context
    // starts; @AfterAll closes it.
    static ApnsGatewayServer apns;

    /** The example app's logic, which its event dealer (config/configmodel_ed.xml) runs. */
    @SpyBean
    OrderTotalLogic orderTotal;

    /** A stand-in APNs gateway with a fresh PKCS12 key (made by the JDK's keytool) for both sides. */
    @DynamicPropertySource
    static void apnsGateway(DynamicPropertyRegistry registry) throws Exception {
        // Only a unique path is wanted: the empty file is deleted because keytool refuses to use
        // an existing empty file as a keystore, and deleteOnExit removes the file keytool writes
        // when the JVM ends.
        File p12 = File.createTempFile("agptest-apns", ".p12");
        p12.delete();
        p12.deleteOnExit();
        // keytool from the running JDK writes a 2048-bit RSA key pair valid for two days into a
        // PKCS12 store with store and key password secret; the gateway and, through apns.keyStore,
        // the program both read this file.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "apns",
            "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=agptest", "-storetype", "PKCS12",
            "-keystore", p12.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A nonzero exit means there is no keystore, so the test stops here instead of failing
        // later at the gateway.
        assertEquals(0, keytool.waitFor());
        // Port 0 lets the gateway take a free port; the registry suppliers read its host and port
        // back when the context asks for them.
        apns = new ApnsGatewayServer(0, Files.newInputStream(p12.toPath()), "PKCS12", "secret");
        registry.add("apns.host", apns::getHost);
        registry.add("apns.port", apns::getPort);
        registry.add("apns.keyStore", p12::getPath);
        registry.add("apns.certificatePassword", () -> "secret");
    }

    @AfterAll
    static void stopGateway() throws Exception {
        apns.close();
    }

    @Autowired
    TestRestTemplate http;

    @BeforeEach
    void logIn() {
        // The template returned for the signed-in admin replaces the injected one before each
        // test.
        http = TestLogin.admin(http);
    }

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    UIService uiService;

    @Autowired
    ConfigurableApplicationContext context;

    @LocalServerPort
    int port;

    /** The one place requests are built (a sign-in header goes here once security is in). */
    private JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("appid", "demo");
        // The body is sent as a JSON string and the response text is parsed back, so callers can
        // read fields such as succeed and errorMessage.
        return JSON.parseObject(http.postForObject(path, new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    private JSONObject postMessage(String queue, String topic, String receiverType, String receivers) {
        // The recieverType and recieverIds keys keep the spelling the endpoint reads; the tests
        // pass App with an app id or an app/group pair such as demo/web, or User with a user id.
        return post("/api/mqservice/postMessage", Map.of("msgType", "Notice", "appId", "demo", "queueName", queue,
            "topic", topic, "recieverType", receiverType, "recieverIds", receivers));
    }

    static class Client extends Endpoint {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Session session;

        @Override
        public void onOpen(Session session, EndpointConfig config) {
            this.session = session;
            // Frames are added on the websocket container's thread while the test thread polls;
            // the blocking queue hands them across threads.
            session.addMessageHandler(String.class, (MessageHandler.Whole<String>) received::add);
        }

        /** The next message holding the text, skipping others; null after 20 s. */
        JSONObject next(String text) throws InterruptedException {
            // The 20-second deadline is fixed when next starts and each poll waits only for the
            // time left; frames without the text are taken off the queue and dropped, so if the
            // third frame matches, the first two are gone.
            long end = System.currentTimeMillis() + 20000;
            for (String m; (m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (m.contains(text))
                    return JSON.parseObject(m);
            }
            return null;
        }
    }

    private Client connect(String userName) throws Exception {
        Client client = new Client();
        // The client connects to the loopback address at the server's random port, with the appid
        // on the upgrade request.
        ContainerProvider.getWebSocketContainer().connectToServer(client, ClientEndpointConfig.Builder.create().build(),
            URI.create("ws://127.0.0.1:" + port + "/ws/" + userName + "?appid=demo"));
        // Returns only after the server lists the name, so a message posted right after connecting
        // finds the subscriber.
        waitFor(() -> WebsocketServer.instance().hasUser(userName));
        return client;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 100 ms apart, about 20 seconds, then asserts once more, so a
        // condition that never becomes true fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the body with the settings given on top of the program's own. */
    private void withSettings(Map<String, Object> settings, Runnable body) {
        // Put first, the map's keys win over the program's own settings only while body runs; the
        // finally block removes the source by the same name even when an assertion throws.
        MapPropertySource source = new MapPropertySource("agptest", settings);
        ConfigurableEnvironment env = context.getEnvironment();
        env.getPropertySources().addFirst(source);
        try {
            body.run();
        } finally {
            env.getPropertySources().remove("agptest");
        }
    }

    @Test
    void websocketClientsGetPostedPushedAndProgressMessages() throws Exception {
        Client client = connect("agptest-ws1");
        // The client reports an ip field as JSON, and the server records it as the session's real
        // IP.
        client.session.getBasicRemote().sendText("{\"ip\":\"10.0.0.7\"}");
        waitFor(() -> "10.0.0.7".equals(WebsocketServer.instance().getSessions().get("agptest-ws1").getRealIp()));

        assertTrue(postMessage("AGPClientMQ", "agptest.post", "App", "demo").getBooleanValue("succeed"));
        JSONObject posted = client.next("agptest.post");
        assertEquals("demo", posted.getString("appId"));
        // Posted messages arrive marked socket_key_pushMsg, unlike progress frames, which carry
        // socket_key_process.
        assertEquals("socket_key_pushMsg", posted.getString("SOCKETTYPE"));

        // pushMessage takes an event id and its data for the apps in disAppids; only the data
        // coming back unchanged is checked.
        JSONObject pushed = post("/api/mqservice/pushMessage", Map.of("eventId", "agptest.push", "data", "hello socket",
            "disAppids", "demo", "recType", 8));
        assertTrue(pushed.getBooleanValue("succeed"));
        assertEquals("hello socket", client.next("agptest.push").getString("data"));

        // the UI progress of an import goes to the socket of the user it runs for
        uiService.startProgressRate("agptest-ws1");
        // Progress is reported over HTTP with userid, rate 40, status 1 and a remark, after
        // startProgressRate has opened progress for that user.
        http.getForObject("/api/uiservice/appendProgressRate?userid=agptest-ws1&rate=40&status=1&remark=half", String.class);
        JSONObject progress = client.next("socket_key_process");
        assertEquals(40, progress.getIntValue("rate"));
        assertEquals("half", progress.getString("remark"));

        // only AGPClientMQ has the websocket subscriber: an app-queue message does not reach sockets
        assertTrue(postMessage("AGPAppMQ", "agptest.appq", "App", "demo").getBooleanValue("succeed"));
        assertTrue(postMessage("AGPClientMQ", "agptest.after", "App", "demo").getBooleanValue("succeed"));
        assertNotNull(client.next("agptest.after"));
        assertFalse(client.received.stream().anyMatch(m -> m.contains("agptest.appq")));

        // Closing and waiting for removal leaves no registration under this name.
        client.session.close();
        waitFor(() -> !WebsocketServer.instance().hasUser("agptest-ws1"));
    }

    @Test
    void messageToAUserReachesTheSocketItSignedInOn() throws Exception {
        Client client = connect("agptest-ws2");
        // The heart frame calls UpdateUseHeart with the app id, the admin's login token and client
        // type web, and puts the socket in group web.
        String heart = "{\"M\":\"UpdateUseHeart\",\"A\":[\"demo\",\"" + TestLogin.token(http) + "\",\"web\"],\"G\":\"web\"}";
        client.session.getBasicRemote().sendText(heart);
        // getUsers gains the socket name only after the heart signs it in, while hasUser is true
        // as soon as the socket is connected.
        waitFor(() -> WebsocketServer.instance().getUsers().containsKey("agptest-ws2"));
        // The message goes to user admin and reaches this socket because the heart carried admin's
        // token.
        assertTrue(postMessage("AGPClientMQ", "agptest.user", "User", "admin").getBooleanValue("succeed"));
        assertNotNull(client.next("agptest.user"));
        // a socket opened under the same name gets no user with it: it must sign in with its own heart
        Client other = connect("agptest-ws2");
        // The second connection under the name clears the signed-in user, so the heart is sent
        // again on the new socket before it gets user messages.
        waitFor(() -> !WebsocketServer.instance().getUsers().containsKey("agptest-ws2"));
        client.session.close();
        client = other;
        client.session.getBasicRemote().sendText(heart);
        waitFor(() -> WebsocketServer.instance().getUsers().containsKey("agptest-ws2"));
        // the example's push event (config/configmodel_srv.xml) pushes its data, filled from the post, to its receiver admin
        assertTrue(post("/api/mqservice/postMessage", Map.of("topic", "demo_order_due",
            "inputArgument", Map.of("ORDERID", "DD7", "CUSTID", "C7"))).getBooleanValue("succeed"));
        // Upper-casing makes the check independent of the letter case of the event's text.
        assertTrue(client.next("demo_order_due").getString("data").toUpperCase().contains("ORDER DD7 OF C7 IS DUE"));
        client.session.close();
    }

    @Test
    void aClientReconnectingUnderItsNameRejoinsItsGroup() throws Exception {
        // Built once and sent on both connections, so both sign in with the same token.
        String heart = "{\"M\":\"UpdateUseHeart\",\"A\":[\"demo\",\"" + TestLogin.token(http) + "\",\"web\"],\"G\":\"web\"}";
        Client first = connect("agptest-ws4");
        first.session.getBasicRemote().sendText(heart);
        waitFor(() -> WebsocketServer.instance().getUsers().containsKey("agptest-ws4"));
        // demo/web addresses group web of app demo, which the heart's G field put the socket into.
        assertTrue(postMessage("AGPClientMQ", "agptest.group1", "App", "demo/web").getBooleanValue("succeed"));
        assertNotNull(first.next("agptest.group1"));
        first.session.close();
        waitFor(() -> !WebsocketServer.instance().hasUser("agptest-ws4"));

        Client again = connect("agptest-ws4");
        again.session.getBasicRemote().sendText(heart);
        waitFor(() -> WebsocketServer.instance().getUsers().containsKey("agptest-ws4"));
        assertTrue(postMessage("AGPClientMQ", "agptest.group2", "App", "demo/web").getBooleanValue("succeed"));
        assertNotNull(again.next("agptest.group2"), "the reconnected client is back in group demo/web");
        again.session.close();
    }

    @Test
    void kafkaAndUnionProvidersCarryMessagesToTheSubscribers() throws Exception {
        Client client = connect("agptest-ws3");
        // Only this one post sees the Kafka provider, yet the message still reaches the websocket
        // subscriber.
        withSettings(Map.of("SystemMessageQueueProvider", "KafkaMessagePubSubProvider"),
            () -> assertTrue(postMessage("AGPClientMQ", "agptest.kafka", "App", "demo").getBooleanValue("succeed")));
        assertNotNull(client.next("agptest.kafka"));
        // the same topic through the default queue and Kafka together
        withSettings(Map.of("SystemMessageQueueProvider", "DefaultMessageQueueProvider,KafkaMessagePubSubProvider"),
            () -> assertTrue(postMessage("AGPClientMQ", "agptest.kafka", "App", "demo").getBooleanValue("succeed")));
        // Each of the two arrivals gets its own 20-second wait.
        assertNotNull(client.next("agptest.kafka"));
        assertNotNull(client.next("agptest.kafka"), "the union publishes on the thread and the Kafka queue");
        client.session.close();
    }

    @Test
    void kafkaManagerFeedsABackgroundConsumerAndTheDealerRunsTheAction() throws Exception {
        // @EmbeddedKafka publishes the broker address as this system property.
        String brokers = System.getProperty("spring.embedded.kafka.brokers");
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The callback receives a list and puts each element into got for the test thread to poll.
        var server = new AMQConsumerBackServer() {
            void listen(String topic) {
                addCallBack(topic, arg -> ((List<?>) arg).forEach(got::add));
            }
        };
        // Group id agptest-back keeps this consumer's offsets apart from the program's agptest
        // group; init receives a mutable map.
        server.init(new HashMap<>(Map.of("bootstrap.servers", brokers, "group.id", "agptest-back")));
        server.listen("agptest.back");
        // start runs after init and the callback are in place and reports with a boolean whether
        // the consumer started.
        assertTrue(server.start());
        ContextManager.find("kafkaMQManager", KafkaMQManager.class).send("agptest.back", new KeyValue<>("k1", "v1"));
        // The item is the KeyValue sent through the program's Kafka manager, with key and value
        // unchanged.
        KeyValue<String, String> kv = (KeyValue<String, String>) got.poll(30, TimeUnit.SECONDS);
        assertEquals("k1", kv.getKey());
        assertEquals("v1", kv.getValue());

        KafkaCaller.callService(brokers, "demo.order", null, null);
        // The JSON body goes to topic demo.order, which the example's event dealer turns into a
        // call of the spied logic.
        KafkaCaller.sendMessage(brokers, "demo.order", "{\"CUSTID\":\"C9\"}");
        ArgumentCaptor<InvokeLogicArgument> run = ArgumentCaptor.forClass(InvokeLogicArgument.class);
        // The consumer runs on its own thread, so the verification waits up to 30 seconds for the
        // call and captures its argument.
        verify(orderTotal, timeout(30000)).invokeLogicService(run.capture());
        Map params = run.getValue().getLogicArgument();
        assertEquals("demo.order", params.get("PAM_EVENTID"));
        assertEquals("{\"CUSTID\":\"C9\"}", params.get("PAM_MSGCONTENT"));
        // The argument carries the event id, the raw message and each top-level field of the JSON
        // body as its own entry, as CUSTID shows.
        assertEquals("C9", params.get("CUSTID"));
        // a dealer that fails is not reported as dealt
        doThrow(new IllegalStateException("down")).when(orderTotal).invokeLogicService(any());
        // handle is called directly with an empty JSON object and answers false because the spied
        // logic now throws.
        assertFalse(ContextManager.find(MsgDealer.class).handle("{}", "demo.order"));
    }

    @Test
    void appleDevicesOfTheAppGetThePush() throws Exception {
        // Deleting first clears a row left by an earlier failed run, so the insert does not clash
        // on the device id.
        jdbc.update("delete from SYS_IOSDEVICE where DEVICEID = 'agptest-ios'");
        jdbc.update("insert into SYS_IOSDEVICE (DEVICEID, APPID, DEVICETOKEN, GROUPNAME) values ('agptest-ios', 'demo', ?, 'demo')", TOKEN);
        try {
            // a posted message is over 256 bytes, Apple's limit before its 2 KB one
            assertTrue(postMessage("AGPClientMQ", "E-apns", "App", "demo").getBooleanValue("succeed"));
            // Notifications are matched by payload text, since other pushes may reach the same
            // gateway during the context's life.
            waitFor(() -> apns.getReceived().stream().anyMatch(n -> n.payload.contains("E-apns")));
        } finally {
            // The device row is removed even when the wait fails, so no later test pushes to it.
            jdbc.update("delete from SYS_IOSDEVICE where DEVICEID = 'agptest-ios'");
        }
        ApnsGatewayServer.Notification n = apns.getReceived().stream().filter(x -> x.payload.contains("E-apns")).findFirst().get();
        assertEquals(TOKEN, n.deviceToken);
        // aps.alert is itself a JSON string holding the event id and its result, so it is parsed a
        // second time.
        JSONObject aps = JSON.parseObject(n.payload).getJSONObject("aps");
        assertEquals(1, aps.getIntValue("badge"));
        JSONObject alert = JSON.parseObject(aps.getString("alert"));
        assertEquals("E-apns", alert.getString("eventId"));
        assertEquals("demo", alert.getJSONObject("eventResult").getString("appId"));
    }

    @Test
    void eventPostsNeedAPushEventAndRedisMessagesReachTheListener(CapturedOutput output) throws Exception {
        // an event post whose topic is no push event of the model is refused
        JSONObject event = post("/api/mqservice/postMessage", Map.of("topic", "agptest.event", "data", "x"));
        assertFalse(event.getBooleanValue("succeed"));
        // The error texts are compared exactly as the service returns them.
        assertEquals("无效的参数 topic", event.getString("errorMessage"));
        // A User message with an empty receiver list is refused, and so is a post with an empty
        // queue name.
        assertEquals("消息未定义接收者!", postMessage("AGPClientMQ", "agptest.none", "User", "").getString("errorMessage"));
        assertEquals("无效的队列，或者指定的消息队列不存在", postMessage("", "agptest.noq", "App", "demo").getString("errorMessage"));

        // The connection comes from the program's RedisPool, and try-with-resources closes it.
        try (Jedis jedis = RedisPool.getJedis()) {
            // Publishing repeats until at least one subscriber receives it and the listener's log
            // line shows up in the captured output, which also covers a listener that subscribes
            // only after the test starts.
            waitFor(() -> jedis.publish("agptest.channel", "hello redis") > 0
                && output.getOut().contains("MsgConsumer redis message key:agptest.channel msg:hello redis"));
        }
    }
}
