// Stand-in for the identity provider (DIB: authorize page and OpenID Connect token endpoint) and
// the token service (AZP: /api/token); not the real service. Tokens are HS256 JWTs signed with a
// key made at start; users come from stubs/standin-data.json.
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Access;
import standin.StandInServer.Call;
import standin.StandInServer.Resp;

class AuthService {
    private static final String OIDC = "/auth/realms/main/protocol/openid-connect";
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private final Map<String, CodeGrant> codes = new HashMap<>();
    private final Map<String, Grant> dibRefresh = new HashMap<>();
    private final Map<String, Grant> scRefresh = new HashMap<>();
    private volatile int accessLifetime = 3600;
    private final int refreshLifetime = 86400;
    private volatile List<String> features = List.of();
    private volatile JsonObject data;

    private record CodeGrant(String clientId, String redirectUri, String challenge, String method, String userId, long expiresAt) {
    }

    private record Grant(String userId, long expiresAt) {
    }

    AuthService() {
        random.nextBytes(key);
    }

    void setData(JsonObject data) {
        this.data = data;
    }

    void setAccessLifetime(int seconds) {
        accessLifetime = seconds;
    }

    void setFeatures(List<String> f) {
        features = List.copyOf(f);
    }

    void registerRoutes(StandInServer s) {
        s.route("GET", OIDC + "/auth", Access.NONE, this::authorize);
        s.route("POST", OIDC + "/token", Access.NONE, this::dibToken);
        s.route("POST", "/api/token", Access.NONE, this::azpToken);
    }

    // ---------------------------------------------------------------- users

    JsonObject firstUser() {
        return data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    JsonObject user(String field, String value) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (value != null && value.equalsIgnoreCase(str(u.getAsJsonObject(), field, null))) return u.getAsJsonObject();
        }
        return null;
    }

    /** The user of a valid, unexpired SC access token, else null. */
    JsonObject userOfAccessToken(String token) {
        JsonObject c = verify(token);
        if (c == null || !"sc_access".equals(str(c, "token_use", "")) || expired(c)) return null;
        return user("userId", str(c, "sub", null));
    }

    /** The email of any valid, unexpired token this server issued, else null. */
    String emailOfToken(String token) {
        JsonObject c = verify(token);
        return c == null || expired(c) ? null : str(c, "email", null);
    }

    // ---------------------------------------------------------------- DIB

    private Resp authorize(Call c) {
        for (String p : new String[]{"client_id", "redirect_uri", "response_type", "code_challenge"}) {
            if (isBlank(c.q(p))) return Resp.error(400, "invalid_request", "missing " + p);
        }
        if (!"code".equals(c.q("response_type"))) return Resp.error(400, "unsupported_response_type", c.q("response_type"));
        String method = isBlank(c.q("code_challenge_method")) ? "plain" : c.q("code_challenge_method");
        if (!method.equals("S256") && !method.equals("plain")) return Resp.error(400, "invalid_request", "code_challenge_method " + method);
        JsonObject u = user("email", c.q("email") != null ? c.q("email") : c.q("login_hint"));
        if (u == null) u = firstUser();
        String code = randomToken();
        codes.put(code, new CodeGrant(c.q("client_id"), c.q("redirect_uri"), c.q("code_challenge"), method,
                str(u, "userId", null), System.currentTimeMillis() + 600_000));
        String redirect = c.q("redirect_uri");
        // The response mode defaults to the fragment here. OAuth 2.0 defaults to query for
        // response_type=code.
        String sep = "query".equals(c.q("response_mode")) ? (redirect.contains("?") ? "&" : "?") : "#";
        String state = c.q("state");
        return Resp.redirect(redirect + sep + "code=" + enc(code) + (state == null ? "" : "&state=" + enc(state)));
    }

    private Resp dibToken(Call c) throws Exception {
        Map<String, String> f = StandInServer.parseQuery(c.bodyText());
        String grant = f.get("grant_type");
        String userId;
        String refresh;
        if ("authorization_code".equals(grant)) {
            for (String p : new String[]{"code", "redirect_uri", "code_verifier"}) {
                if (isBlank(f.get(p))) return Resp.error(400, "invalid_request", "missing " + p);
            }
            CodeGrant g = codes.remove(f.get("code"));
            if (g == null || g.expiresAt() < System.currentTimeMillis()) return Resp.error(400, "invalid_grant", "unknown, used or expired code");
            // client_id is optional in this stub. OAuth 2.0 requires an unauthenticated client to
            // send client_id with the authorization_code grant.
            if (f.get("client_id") != null && !f.get("client_id").equals(g.clientId())) return Resp.error(400, "invalid_client", "client_id does not match the authorize request");
            if (!f.get("redirect_uri").equals(g.redirectUri())) return Resp.error(400, "invalid_grant", "redirect_uri does not match the authorize request");
            String verifier = f.get("code_verifier");
            String expected = g.method().equals("S256")
                    ? B64URL.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))
                    : verifier;
            if (!expected.equals(g.challenge())) return Resp.error(400, "invalid_grant", "PKCE verification failed");
            userId = g.userId();
            refresh = randomToken();
            dibRefresh.put(refresh, new Grant(userId, System.currentTimeMillis() + refreshLifetime * 1000L));
        } else if ("refresh_token".equals(grant)) {
            refresh = f.get("refresh_token");
            Grant g = refresh == null ? null : dibRefresh.get(refresh);
            if (g == null || g.expiresAt() < System.currentTimeMillis()) return Resp.error(400, "invalid_grant", "unknown or expired refresh token");
            userId = g.userId();
        } else {
            return Resp.error(400, "unsupported_grant_type", String.valueOf(grant));
        }
        JsonObject u = user("userId", userId);
        long left = (dibRefresh.get(refresh).expiresAt() - System.currentTimeMillis()) / 1000;
        // No id_token is issued in this stub, whereas an OpenID Connect code-flow token response
        // carries one.
        return Resp.ok(obj("access_token", jwt(claims(u, "dib_access")), "token_type", "Bearer",
                "expires_in", accessLifetime, "refresh_token", refresh, "refresh_expires_in", left));
    }

    // ---------------------------------------------------------------- AZP

    private Resp azpToken(Call c) throws Exception {
        Map<String, String> f = StandInServer.parseQuery(c.bodyText());
        String grant = f.get("grant_type");
        JsonObject u;
        String refresh;
        if ("authorization_code".equals(grant)) {
            if (isBlank(f.get("dib_access_token"))) return Resp.error(400, "invalid_request", "missing dib_access_token");
            JsonObject dib = verify(f.get("dib_access_token"));
            if (dib == null || !"dib_access".equals(str(dib, "token_use", "")) || expired(dib)) {
                return Resp.error(401, "invalid_token", "dib_access_token is not a valid, unexpired DIB access token");
            }
            u = user("userId", str(dib, "sub", null));
            refresh = randomToken();
            scRefresh.put(refresh, new Grant(str(u, "userId", null), System.currentTimeMillis() + refreshLifetime * 1000L));
        } else if ("refresh_token".equals(grant)) {
            if (isBlank(f.get("sc_refresh_token")) || isBlank(f.get("sc_access_token"))) {
                return Resp.error(400, "invalid_request", "sc_access_token and sc_refresh_token are required");
            }
            refresh = f.get("sc_refresh_token");
            Grant g = scRefresh.get(refresh);
            JsonObject old = verify(f.get("sc_access_token"));
            if (g == null || g.expiresAt() < System.currentTimeMillis()) return Resp.error(401, "invalid_grant", "unknown or expired sc_refresh_token");
            if (old == null || !"sc_access".equals(str(old, "token_use", "")) || !g.userId().equals(str(old, "sub", ""))) {
                return Resp.error(401, "invalid_grant", "sc_access_token does not belong to this refresh token");
            }
            u = user("userId", g.userId());
        } else {
            return Resp.error(400, "unsupported_grant_type", String.valueOf(grant));
        }
        JsonObject claims = claims(u, "sc_access");
        claims.addProperty("zdata", zdata(u));
        long left = (scRefresh.get(refresh).expiresAt() - System.currentTimeMillis()) / 1000;
        return Resp.ok(obj("sc_access_token", jwt(claims), "sc_refresh_token", refresh,
                "expires_in_sec", accessLifetime, "refresh_expires_in_sec", left));
    }

    /** Base64 (standard, no wrap) of zlib-deflated {"context":{org_id,user_id},"packages":{...}}. */
    private String zdata(JsonObject u) {
        JsonObject packages = new JsonObject();
        if (!features.isEmpty()) {
            packages.add(str(data.getAsJsonObject("organization"), "entitlementPackage", "standin"),
                    obj("features", features, "quantity", 1));
        }
        JsonObject z = obj("context", obj("org_id", str(data.getAsJsonObject("organization"), "id", null),
                "user_id", str(u, "userId", null)), "packages", packages);
        Deflater d = new Deflater();
        d.setInput(z.toString().getBytes(StandardCharsets.UTF_8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---------------------------------------------------------------- JWT

    private JsonObject claims(JsonObject u, String use) {
        long now = System.currentTimeMillis() / 1000;
        return obj("iss", "standin", "sub", str(u, "userId", null), "email", str(u, "email", null),
                "iat", now, "exp", now + accessLifetime, "token_use", use, "jti", randomToken());
    }

    private String jwt(JsonObject claims) throws Exception {
        String head = B64URL.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = B64URL.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + B64URL.encodeToString(sign(head + "." + body));
    }

    /** The claims of a token signed by this server (expired or not), else null. */
    private JsonObject verify(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2]))) return null;
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean expired(JsonObject claims) {
        return claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000;
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return B64URL.encodeToString(b);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
