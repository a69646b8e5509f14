// Stand-in for the app's HTTPS services (monitoring, user management, onboarding, subscriptions,
// alarms, connection metadata, token service, identity provider, telemetry ingest, help pages);
// not the real service. Every answer is computed from stubs/standin-data.json, the state changed
// by earlier requests, and the request itself.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS stand-in server bound to 127.0.0.1. The app sends every request here with scheme and host
 * replaced, so requests are dispatched on method and path only.
 */
public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String STORE_PASSWORD = "standin-changeit";
    private static final String ALIAS = "standin";

    private final Object lock = new Object();
    private final List<JsonElement> events = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private JsonObject data;
    private DataService dataService;
    private final AuthService auth = new AuthService();
    private HttpsServer server;
    private ExecutorService executor;
    private File trustStore;
    private volatile boolean log;

    /** Uses the data file named by -Dstandin.data, else stubs/standin-data.json below the working directory or a parent. */
    public StandInServer() {
        this(defaultDataFile());
    }

    public StandInServer(File dataFile) {
        try {
            data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stand-in data " + dataFile, e);
        }
        dataService = new DataService(data, auth);
        auth.setData(data);
        dataService.registerRoutes(this);
        auth.registerRoutes(this);
        route("PUT", "/events", Access.NONE, this::receiveEvents);
    }

    // ---------------------------------------------------------------- test and start-command API

    /** Starts on 127.0.0.1:port (0 = any free port); key and trust stores are kept in workDir. */
    public StandInServer start(int port, File workDir) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        File keyStore = ensureStores(workDir);
        trustStore = new File(workDir, "standin-truststore.p12");
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot set up TLS", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + port();
    }

    public File trustStore() {
        return trustStore;
    }

    public String trustStorePassword() {
        return STORE_PASSWORD;
    }

    /** Entitlement feature codes (e.g. "AS-AI", "WB-SMPL") put into the zdata of SC tokens issued from now on. Replaces earlier grants. */
    public void grantFeatures(String... features) {
        auth.setFeatures(Arrays.asList(features));
    }

    /** Sets a connection's technology name, e.g. "database/sqlserver_cloud" for a cloud connection. */
    public void setConnectionTechnology(String connectionId, String technology) {
        synchronized (lock) {
            dataService.setTechnology(connectionId, technology);
        }
    }

    /** Adds an active subscription to the subscriptions answer; a null planId removes it. */
    public void setActivePlan(String planId, boolean inTrial) {
        synchronized (lock) {
            dataService.setActivePlan(planId, inTrial);
        }
    }

    /** Lifetime of access tokens (DIB and SC) issued from now on; refresh tokens live 24 hours. */
    public void setTokenLifetimeSeconds(int seconds) {
        auth.setAccessLifetime(seconds);
    }

    /** The alarms snoozed now and those acknowledged, one line each (id, name, who and until when, or the message). */
    public List<String> snoozedAndAcknowledged() {
        synchronized (lock) {
            return dataService.snoozedAndAcknowledged();
        }
    }

    /** Telemetry events received on PUT /events, in arrival order, as parsed JSON. */
    public List<JsonElement> receivedEvents() {
        synchronized (lock) {
            return new ArrayList<>(events);
        }
    }

    /** Prints one line per request to stdout. */
    public void setLogging(boolean on) {
        log = on;
    }

    /** Usage: StandInServer [port (default 8443)] [workDir (default target/standin)] [data file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File workDir = new File(args.length > 1 ? args[1] : "target/standin");
        StandInServer s = args.length > 2 ? new StandInServer(new File(args[2])) : new StandInServer();
        s.setLogging(true);
        s.start(port, workDir);
        System.out.println("Stand-in services listening on " + s.baseUrl());
        System.out.println("Trust store: " + s.trustStore().getAbsolutePath() + " (PKCS12, password " + s.trustStorePassword() + ")");
        System.out.println("Certificate (PEM): " + new File(workDir, "standin-cert.pem").getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    enum Access { NONE, OPTIONAL_TOKEN, TOKEN }

    interface Handler {
        Resp handle(Call call) throws Exception;
    }

    record Route(String methods, Pattern pattern, Access access, Handler handler) {
    }

    /** One request: its parts, the path matcher of its route and the signed-in user (or null). */
    record Call(String method, String path, Map<String, String> query, byte[] body, String bearer,
                Function<String, String> header, Matcher m, JsonObject user) {
        String q(String name) {
            return query.get(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    record Resp(int status, String type, byte[] body, Map<String, String> headers) {
        static Resp json(int status, JsonElement e) {
            return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Resp ok(JsonElement e) {
            return json(200, e);
        }

        static Resp error(int status, String error, String description) {
            return json(status, obj("error", error, "error_description", description));
        }

        static Resp html(String html) {
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Resp redirect(String location) {
            return new Resp(302, "text/plain", new byte[0], Map.of("Location", location));
        }
    }

    void route(String methods, String regex, Access access, Handler h) {
        routes.add(new Route(methods, Pattern.compile(regex), access, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (lock) {
                resp = dispatch(method, path, parseQuery(ex.getRequestURI().getRawQuery()), body, ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, "server_error", String.valueOf(e));
        }
        if (log) System.out.println(method + " " + ex.getRequestURI() + " -> " + resp.status());
        resp.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.type());
        byte[] b = resp.body();
        ex.sendResponseHeaders(resp.status(), b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private Resp dispatch(String method, String path, Map<String, String> query, byte[] body, HttpExchange ex) throws Exception {
        String authz = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = authz != null && authz.regionMatches(true, 0, "Bearer ", 0, 7) ? authz.substring(7).trim() : null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!Arrays.asList(r.methods().split(" ")).contains(method)) continue;
            JsonObject user = bearer == null ? null : auth.userOfAccessToken(bearer);
            if (r.access() == Access.TOKEN && user == null) {
                return Resp.error(401, "invalid_token", bearer == null ? "missing bearer token" : "invalid or expired access token");
            }
            if (r.access() == Access.OPTIONAL_TOKEN && user == null) user = auth.firstUser();
            return r.handler().handle(new Call(method, path, query, body, bearer,
                    name -> ex.getRequestHeaders().getFirst(name), m, user));
        }
        if (pathKnown) return Resp.error(405, "method_not_allowed", method + " " + path);
        if (method.equals("GET") && dataService.isHelpPage(path)) {
            String page = path.substring(path.lastIndexOf('/') + 1);
            return Resp.html("<!DOCTYPE html><html><head><title>" + page + "</title></head><body><h1>Help: " + page
                    + "</h1><p>Stand-in help page for " + path + ".</p></body></html>");
        }
        return Resp.error(404, "not_found", "no stand-in endpoint for " + method + " " + path);
    }

    // ---------------------------------------------------------------- telemetry ingest

    Resp receiveEvents(Call c) {
        String token = c.header().apply("x-product-token");
        if (token == null || token.isBlank()) return Resp.error(401, "missing_product_token", "x-product-token header is required");
        JsonElement body;
        try {
            body = JsonParser.parseString(c.bodyText());
        } catch (RuntimeException e) {
            return Resp.error(400, "invalid_body", "body is not JSON");
        }
        if (!body.isJsonArray()) return Resp.error(400, "invalid_body", "body must be a JSON array of events");
        for (JsonElement e : body.getAsJsonArray()) events.add(e);
        return Resp.ok(obj("received", body.getAsJsonArray().size()));
    }

    // ---------------------------------------------------------------- helpers shared by the services

    /** Builds a JSON object from name/value pairs; values go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** Epoch ms from digits or an ISO-8601 UTC text; null if absent or unreadable. */
    static Long parseTime(String s) {
        if (s == null || s.isBlank() || s.equals("null")) return null;
        try {
            if (s.matches("-?\\d+")) return Long.parseLong(s);
            return java.time.Instant.parse(s).toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    // ---------------------------------------------------------------- key and trust stores

    /**
     * Makes a self-signed RSA key pair (SAN ip:127.0.0.1, dns:localhost) with the JDK's keytool and
     * a trust store holding its certificate. Valid stores already in workDir are reused, so a JVM
     * whose SSL setup has already read the trust store keeps trusting a restarted server.
     */
    @SuppressWarnings("try")
    static File ensureStores(File workDir) throws IOException {
        Files.createDirectories(workDir.toPath());
        File ks = new File(workDir, "standin-keystore.p12");
        File ts = new File(workDir, "standin-truststore.p12");
        File pem = new File(workDir, "standin-cert.pem");
        synchronized (StandInServer.class) {
            try (FileChannel ch = FileChannel.open(new File(workDir, "standin.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock ignored = ch.lock()) {
                if (storesUsable(ks, ts)) return ks;
                for (File f : new File[]{ks, ts, pem}) Files.deleteIfExists(f.toPath());
                keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "825",
                        "-dname", "CN=localhost, O=Stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                        "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
                keytool("-exportcert", "-rfc", "-alias", ALIAS, "-storetype", "PKCS12", "-keystore", ks.getPath(),
                        "-storepass", STORE_PASSWORD, "-file", pem.getPath());
                keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", pem.getPath(), "-storetype", "PKCS12",
                        "-keystore", ts.getPath(), "-storepass", STORE_PASSWORD);
                return ks;
            }
        }
    }

    private static boolean storesUsable(File ks, File ts) {
        if (!ks.isFile() || !ts.isFile()) return false;
        try {
            KeyStore k = KeyStore.getInstance("PKCS12");
            KeyStore t = KeyStore.getInstance("PKCS12");
            try (InputStream a = new FileInputStream(ks); InputStream b = new FileInputStream(ts)) {
                k.load(a, STORE_PASSWORD.toCharArray());
                t.load(b, STORE_PASSWORD.toCharArray());
            }
            X509Certificate c = (X509Certificate) k.getCertificate(ALIAS);
            c.checkValidity(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
            return k.isKeyEntry(ALIAS) && c.equals(t.getCertificate(ALIAS));
        } catch (Exception e) {
            return false;
        }
    }

    private static void keytool(String... args) throws IOException {
        String exe = System.getProperty("os.name").toLowerCase().contains("win") ? "keytool.exe" : "keytool";
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/" + exe).getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try {
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + out);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }

    private static File defaultDataFile() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/standin-data.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/standin-data.json");
    }
}
