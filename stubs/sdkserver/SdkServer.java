// Stand-in for the SDK's server: a small HTTP server on 127.0.0.1 that speaks BaseRequest's wire
// format. It answers by action code from what it was sent: config (a new session), guest and
// third-party login (a new uid and token, remembered), auto-login and heartbeat (a remembered
// token passes, any other gets header code 18), create order, verify purchase and events.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SdkServer {
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final String[] loginOptions;
    /** Header key (Base64) to the session's AES key. */
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    /** Access token to uid. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Provider user to uid, so a provider's user keeps one account. */
    private final Map<String, String> providerUsers = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> nextReplies = new ConcurrentHashMap<>();
    /** The action codes received, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Binds 127.0.0.1 on the port (0 = any) and serves; the login options are the config reply's
     * ThirdPartyOptions, GoogleClientId and LineChannelId.
     */
    public SdkServer(int port, String thirdPartyOptions, String googleClientId, String lineChannelId) throws IOException {
        loginOptions = new String[]{thirdPartyOptions, googleClientId, lineChannelId};
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, "3,4,5", "client-id", "channel-id");
        System.out.println("SDK server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The next request with this action code gets this body instead of the usual answer. */
    public void answerNext(int action, JSONObject body) {
        nextReplies.put(action, body);
    }

    /** Every token given so far stops being valid. */
    public void forgetTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        try {
            reply = answer(request);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] text = Base64.getEncoder().encode(reply);
        exchange.sendResponseHeaders(200, text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }

    private byte[] answer(byte[] request) throws Exception {
        String headerKey = Base64.getEncoder().encodeToString(Arrays.copyOfRange(request, 0, 32));
        int type = request[34];
        int action = (request[35] & 0xFF) | ((request[36] & 0xFF) << 8);
        long appId = 0;
        for (int i = 7; i >= 0; i--) {
            appId = (appId << 8) | (request[42 + i] & 0xFF);
        }
        received.add(action);
        byte[] content = Arrays.copyOfRange(request, 64, request.length);
        byte[] sessionKey = sessions.get(headerKey);
        JSONObject params = new JSONObject();
        if (content.length > 0) {
            String check = new String(request, 38, 4, StandardCharsets.UTF_8);
            int offset = request[37];
            if (!Base64.getEncoder().encodeToString(content).substring(offset, offset + 4).equals(check)) {
                throw new IOException("checksum");
            }
            if (type == 4 && sessionKey == null) {
                return header(0, 2, new byte[0]);
            }
            params = new JSONObject(new String(decode(type, sessionKey, content), StandardCharsets.UTF_8));
        }
        JSONObject body = nextReplies.remove(action);
        if (body == null) {
            body = reply(action, params.put("AppId", String.valueOf(appId)));
        }
        if (body == null) {
            return header(0, 18, new byte[0]);
        }
        byte[] out = encode(type, sessionKey, body.toString().getBytes(StandardCharsets.UTF_8));
        return header(type, 0, out);
    }

    /** The usual answer; null for an unknown token. */
    private JSONObject reply(int action, JSONObject params) throws Exception {
        JSONObject ok = new JSONObject().put("ResultCode", 0).put("Result", "ok");
        switch (action) {
            case 1:
                byte[] headerKey = bytes(32);
                byte[] sessionKey = bytes(16);
                sessions.put(Base64.getEncoder().encodeToString(headerKey), sessionKey);
                return ok.put("HeaderKey", Base64.getEncoder().encodeToString(headerKey))
                        .put("SessionKey", Base64.getEncoder().encodeToString(sessionKey))
                        .put("ThirdPartyOptions", loginOptions[0]).put("GoogleClientId", loginOptions[1])
                        .put("LineChannelId", loginOptions[2]);
            case 61:
                return login(ok, params, hex(8), 4);
            case 60:
                String user = params.getString("TPType") + ":" + params.getString("TPUserId");
                if (params.optString("TPToken").isEmpty()) {
                    return ok.put("ResultCode", 80001).put("Result", "no provider token");
                }
                String uid = providerUsers.computeIfAbsent(user, u -> hex(8));
                return login(ok, params, uid, 1);
            case 46:
            case 62:
                String known = uidOf(params);
                return known == null ? null : login(ok, params, known, action == 62 ? 4 : 1);
            case 31:
                return uidOf(params) == null ? null : ok.put("OnlineTime", 60);
            case 395:
                return ok.put("OrderId", params.getString("OrderId"));
            case 397:
                return params.optString("PurchaseToken").isEmpty()
                        ? ok.put("ResultCode", 1).put("Result", "no purchase") : ok;
            default:
                return ok;
        }
    }

    private String uidOf(JSONObject params) {
        String uid = tokens.get(params.optString("AccessToken"));
        return uid != null ? uid : tokens.get(params.optString("Sign"));
    }

    private JSONObject login(JSONObject ok, JSONObject params, String uid, int loginType) throws Exception {
        String token = hex(16);
        tokens.put(token, uid);
        return ok.put("Uid", uid).put("AccessToken", token).put("SessionToken", hex(16))
                .put("Nickname", "player-" + uid).put("LoginType", loginType).put("AppId", params.getString("AppId"));
    }

    private byte[] header(int type, int code, byte[] body) {
        byte[] reply = new byte[32 + body.length];
        reply[0] = (byte) type;
        for (int i = 0; i < 4; i++) {
            reply[3 + i] = (byte) (code >> (8 * i));
        }
        if (body.length > 0) {
            String encoded = Base64.getEncoder().encodeToString(body);
            int offset = random.nextInt(Math.max(1, Math.min(29, encoded.length() - 4)));
            reply[7] = (byte) offset;
            System.arraycopy(encoded.substring(offset, offset + 4).getBytes(StandardCharsets.UTF_8), 0, reply, 8, 4);
        }
        System.arraycopy(body, 0, reply, 32, body.length);
        return reply;
    }

    private static byte[] decode(int type, byte[] key, byte[] data) throws Exception {
        if (type == 1) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                return in.readAllBytes();
            }
        }
        return type == 4 ? aes(Cipher.DECRYPT_MODE, key, data) : data;
    }

    private static byte[] encode(int type, byte[] key, byte[] data) throws Exception {
        if (type == 1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            return out.toByteArray();
        }
        return type == 4 ? aes(Cipher.ENCRYPT_MODE, key, data) : data;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes(n)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
