/*
 * Stand-in for the cloud services the app and the account SDK talk to (the real servers can't be
 * reached here): one in-memory HTTP server on loopback (JDK com.sun.net.httpserver). It checks
 * what the real service would as far as the clients compute it (request signatures, access
 * tokens, SMS codes). SMS codes it issues are printed on its console. The setting
 * galdarix.server (ServerRedirect) points the clients at it.
 */
package com.galdarix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    static final String OK = "00000";

    /** A request as the handlers see it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        public final Matcher match;
        User user;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Call(String method, String path, String body, Matcher match) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.match = match;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        public JSONObject json() {
            try {
                return body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new Refused(400, reply("A00001-00001", "body is not JSON"));
            }
        }
    }

    /** Ends a call with an HTTP status and a JSON body. */
    public static class Refused extends RuntimeException {
        final int status;
        final JSONObject body;

        public Refused(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** A user of the cloud. */
    public static class User {
        public final String phone;
        public String password;
        public final String openId;
        public String nickname;
        public String email = "";
        public String mobile;
        /** Bound devices by id. */
        public final Map<String, JSONObject> devices = new LinkedHashMap<>();
        public final Map<String, JSONObject> families = new LinkedHashMap<>();

        User(String phone, String password, String openId) {
            this.phone = phone;
            this.password = password;
            this.openId = openId;
            this.mobile = phone;
            this.nickname = phone;
        }
    }

    interface Handler {
        JSONObject handle(Call call) throws JSONException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String path, boolean needsToken, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    final String appId;
    final String appKey;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private HttpServer http;
    volatile String lastCaptcha;

    public CloudServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        new AccountService(this).register();
        AppService app = new AppService(this);
        app.register();
        new DeviceService(this, app).register();
    }

    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void route(String method, String path, boolean needsToken, Handler handler) {
        routes.add(new Route(method, path, needsToken, handler));
    }

    // ---- state shared by the services ----

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    public synchronized User addUser(String phone, String password) {
        User user = new User(phone, password, "u" + (100000 + users.size()));
        users.put(phone, user);
        return user;
    }

    synchronized String login(User user) {
        String token = hex(bytes(16));
        tokens.put(token, user);
        return token;
    }

    /** Issues an SMS code to a phone and prints it, as the SMS gateway would send it. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[cloud] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code issued to a phone (what its owner reads in the SMS). */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The answer of the last captcha issued (what its reader sees in the image). */
    public String captchaAnswer() {
        return lastCaptcha;
    }

    synchronized boolean useCode(String phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    // ---- helpers ----

    static JSONObject reply(String retCode, String retInfo) {
        JSONObject o = new JSONObject();
        try {
            o.put("retCode", retCode).put("retInfo", retInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok() {
        return reply(OK, "成功");
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String require(JSONObject json, String key) {
        String value = json.optString(key, "");
        if (value.isEmpty()) {
            throw new Refused(200, reply("A00001-00002", key + " is required"));
        }
        return value;
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        JSONObject result;
        Call call = null;
        try {
            Route route = null;
            Matcher match = null;
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(method) && m.matches()) {
                    route = r;
                    match = m;
                    break;
                }
            }
            if (route == null) {
                throw new Refused(404, reply("404", "no such service: " + method + " " + path));
            }
            call = new Call(method, path, body, match);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                call.headers.put(e.getKey(), e.getValue().get(0));
            }
            synchronized (this) {
                if (route.needsToken) {
                    call.user = tokens.get(call.header("accessToken"));
                    if (call.user == null) {
                        throw new Refused(403, reply("B00002-00004", "accessToken invalid"));
                    }
                }
                result = route.handler.handle(call);
            }
        } catch (Refused refused) {
            status = refused.status;
            result = refused.body;
        } catch (Exception e) {
            status = 500;
            result = reply("500", String.valueOf(e));
        }
        System.out.println("[cloud] " + method + " " + path + " -> " + status + " " + result);
        byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (call != null) {
            for (Map.Entry<String, String> e : call.replyHeaders.entrySet()) {
                exchange.getResponseHeaders().set(e.getKey(), e.getValue());
            }
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    static JSONArray array(Iterable<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
