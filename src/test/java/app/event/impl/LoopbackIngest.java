/*
 * Runs an HTTPS server on a loopback port with a single handler for every path, and the handler
 * reads each request body as a JSON array of events. The handler and the public methods share
 * requests, statuses and attempts under the instance's monitor, and the handler's notifyAll wakes
 * await. A test queues failure codes with answer, sends to url, collects the accepted requests
 * with await and ends with stop. The TLS context is built once per JVM and installed as
 * HttpsURLConnection's default socket factory.
 */
package app.event.impl;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;

/**
 * Ingest stand-in for tests: an HTTPS server on 127.0.0.1 (HttpEventSender only speaks HTTPS)
 * with a self-signed certificate that HttpsURLConnection is set to trust. It answers with the
 * queued status codes, then 200, and keeps each request it answers with 200.
 */
public class LoopbackIngest {

    /** One received request. */
    public static class Request {
        public final String method;
        /**
         * Holds the value of the x-product-token header, or null when the request has none; events
         * is the request body parsed as a JSON array.
         */
        public final String token;
        public final JSONArray events;

        Request(String method, String token, JSONArray events) {
            this.method = method;
            this.token = token;
            this.events = events;
        }
    }

    /**
     * Shared by every instance and built only once, under the class lock of sslContext.
     */
    private static SSLContext ssl;

    private final HttpsServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Queue<Integer> statuses = new LinkedList<>();
    /**
     * Counts every request the handler sees, including those answered with a queued error or with
     * 400.
     */
    private int attempts;

    public LoopbackIngest() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back; a backlog of 0 means
        // the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            String body;
            // The body is read before the lock is taken, so a slow upload does not block answer,
            // await or attempts.
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Integer status;
            // Inside the lambda, this is the LoopbackIngest, so the handler shares the monitor of
            // the synchronized methods.
            synchronized (this) {
                attempts++;
                status = statuses.poll();
                // An empty queue counts as 200; a request answered with a queued non-200 code is
                // counted but not kept.
                if (status == null || status == 200) {
                    try {
                        requests.add(new Request(exchange.getRequestMethod(),
                                exchange.getRequestHeaders().getFirst("x-product-token"), new JSONArray(body)));
                    } catch (Exception e) {
                        // A body that is not a JSON array, such as "{not json", is answered with
                        // 400 and is not kept.
                        status = 400;
                    }
                }
                notifyAll();
            }
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(status == null ? 200 : status, -1);
            exchange.close();
        });
        server.start();
    }

    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl == null) {
            File store = File.createTempFile("ingest", ".p12");
            // Only the unique path is needed; removing the empty file lets keytool create the
            // keystore itself.
            store.delete();
            // The IP subject alternative name lets HttpsURLConnection's host check pass for a URL
            // on 127.0.0.1.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "ingest", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                    .redirectErrorStream(true).start();
            // keytool's merged output is drained before waitFor, so keytool cannot block on a full
            // pipe.
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "secret".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            // The same keystore serves as the trust store, so clients accept the server's own
            // certificate.
            tmf.init(keys);
            ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Every HttpsURLConnection created later in the JVM without its own factory uses this
            // context, which replaces the earlier default.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        }
        return ssl;
    }

    public URL url() throws Exception {
        return new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/events");
    }

    /** The next requests are answered with these status codes, in order. */
    public synchronized void answer(Integer... codes) {
        // A null code is queued too; poll then returns null, and that is answered as 200.
        for (Integer code : codes) statuses.add(code);
    }

    /** Accepted requests so far, waiting up to timeoutMs until at least count have come. */
    public synchronized List<Request> await(int count, long timeoutMs) throws InterruptedException {
        // With a timeoutMs of 0 the loop never waits and returns the current list; the tests use
        // that as a snapshot.
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            // Math.max keeps the argument at 1 or more, because wait(0) would wait with no limit;
            // the handler's notifyAll ends each wait early.
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        // Returns a copy, so callers can read it while the handler keeps adding.
        return new ArrayList<>(requests);
    }

    /** Requests received so far, answered or not. */
    public synchronized int attempts() {
        return attempts;
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
