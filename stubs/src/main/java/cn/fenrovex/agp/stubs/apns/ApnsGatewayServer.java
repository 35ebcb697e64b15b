/*
 * Stand-in for Apple's push notification gateway (the binary APNs interface of
 * gateway.push.apple.com / gateway.sandbox.push.apple.com, port 2195), which cannot be reached here.
 * A small local TLS server that tests (or main, see there) start and point the settings apns.host and
 * apns.port at. It reads the notification frames a provider writes (simple, enhanced and framed
 * formats) and keeps each device token with its payload; it answers nothing, as the gateway does for
 * accepted notifications.
 */
package cn.fenrovex.agp.stubs.apns;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApnsGatewayServer implements AutoCloseable {

    /** One notification as received: the device token in hex and the payload text. */
    public static class Notification {
        public final String deviceToken;
        public final String payload;

        Notification(String deviceToken, String payload) {
            this.deviceToken = deviceToken;
            this.payload = payload;
        }
    }

    private final ServerSocket server;
    private final List<Notification> received = new CopyOnWriteArrayList<>();

    /**
     * Listens on 127.0.0.1 (port 0: any free port), with the key of the given keystore as its identity.
     */
    public ApnsGatewayServer(int port, InputStream keyStore, String type, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(keyStore, password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No client certificate is asked for, unlike the APNs gateway, which identifies each
        // provider by its TLS client certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "apns-gateway");
        accept.setDaemon(true);
        accept.start();
    }

    /** Runs until stopped and prints each notification: ApnsGatewayServer &lt;port&gt; &lt;PKCS12 key store&gt; &lt;password&gt; */
    public static void main(String[] args) throws Exception {
        ApnsGatewayServer s;
        try (InputStream keyStore = new FileInputStream(args[1])) {
            s = new ApnsGatewayServer(Integer.parseInt(args[0]), keyStore, "PKCS12", args[2]);
        }
        System.out.println("APNs gateway stand-in on " + s.getHost() + ":" + s.getPort());
        for (int printed = 0; ; Thread.sleep(200)) {
            for (; printed < s.received.size(); printed++)
                System.out.println("device " + s.received.get(printed).deviceToken + ": " + s.received.get(printed).payload);
        }
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The notifications received so far, in order. */
    public List<Notification> getReceived() {
        return received;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread reader = new Thread(() -> read(client), "apns-gateway-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket client) {
        try (Socket s = client; DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                int command = in.read();
                if (command < 0)
                    return;
                if (command == 2) {
                    readFrame(in);
                    continue;
                }
                if (command == 1) {
                    in.readInt(); // identifier
                    in.readInt(); // expiry
                } else if (command != 0) {
                    // An unknown command closes the connection with no reply, where the gateway
                    // first writes an error-response packet (command 8).
                    return;
                }
                // Lengths are taken as sent, where the gateway answers a token that is not 32
                // bytes with an error response.
                byte[] token = new byte[in.readUnsignedShort()];
                in.readFully(token);
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                received.add(new Notification(hex(token), new String(payload, StandardCharsets.UTF_8)));
            }
        } catch (EOFException e) {
            // the provider closed the connection
        } catch (IOException e) {
            // connection dropped
        }
    }

    /** Command 2: a frame of items (1 token, 2 payload, 3 identifier, 4 expiry, 5 priority). */
    private void readFrame(DataInputStream in) throws IOException {
        int left = in.readInt();
        String token = null;
        String payload = null;
        while (left > 0) {
            int id = in.readUnsignedByte();
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            left -= 3 + data.length;
            if (id == 1)
                token = hex(data);
            else if (id == 2)
                payload = new String(data, StandardCharsets.UTF_8);
        }
        received.add(new Notification(token, payload));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
