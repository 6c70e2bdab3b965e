// Stand-in for the hospital's nurse signing backend: the server behind com.torromex.nurse.http.Api
// (paths api/nurse/..., plus api/common/fetchServerConfig and fetchProtocol), the captcha calls of
// cn.com.torromex.verification (user/getCaptcha, user/checkCaptcha), the app-upgrade version file
// read by cn.com.torromex.app_upgrade, and the H5 pages of the "new standard" (newCert/*).
// One program on 127.0.0.1 with real state seeded from standin/seed.json (class path). SMS codes are
// printed to this server's log, which is how a user reads them here.
// Usage: java standin.server.NurseServer [port]   (0 or no argument = a free port)
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.shield.ShieldServer;

public final class NurseServer {

    /** A handler: returns the body of a success reply, a Raw reply, or throws Fail. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A business error: the reply carries result_code/result_msg with success=false. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope (files, pages, the version file, 401). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One multipart part. */
    static final class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    /** A parsed request. p(name) reads a form field, a query parameter, a JSON field or a text part. */
    static final class Req {
        String method;
        String path;
        JsonObject hospital;
        JsonObject user;
        String token;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, List<Part>> parts = new LinkedHashMap<>();
        JsonObject json;
        HttpExchange ex;

        String p(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            List<Part> ps = parts.get(name);
            if (ps != null && !ps.isEmpty()) {
                return new String(ps.get(0).bytes, StandardCharsets.UTF_8);
            }
            return null;
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Object lock = new Object();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final Map<String, Boolean> authed = new HashMap<>();
    final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    final Gm.Ca ca = new Gm.Ca();
    final long started = System.currentTimeMillis();

    // ---- state (seeded from standin/seed.json) ----
    JsonObject seed;
    final List<JsonObject> hospitals = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> docTypes = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();
    final List<JsonObject> informs = new ArrayList<>();
    final List<JsonObject> protocols = new ArrayList<>();
    public final List<JsonObject> meetings = new ArrayList<>();
    final List<JsonObject> library = new ArrayList<>();
    final List<JsonObject> signets = new ArrayList<>();
    final List<JsonObject> proxies = new ArrayList<>();
    final List<JsonObject> qrCodes = new ArrayList<>();
    final List<JsonObject> fences = new ArrayList<>();
    final List<JsonObject> certs = new ArrayList<>();
    final List<JsonObject> protocolRecords = new ArrayList<>();
    final List<JsonObject> signLogs = new ArrayList<>();
    final Map<String, JsonObject> files = new HashMap<>();
    final Map<String, byte[]> fileBytes = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, JsonObject> smsCodes = new HashMap<>();
    final Map<String, JsonObject> captchas = new HashMap<>();
    final Map<String, JsonObject> faceOrders = new HashMap<>();
    final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    final Map<String, JsonObject> perUser = new HashMap<>();
    JsonObject shield;
    /** The batch-signing worker: records the items of a checked batch as signed, shortly after the request. */
    ScheduledExecutorService signQueue;
    boolean signQueueHeld;
    /** Replies on slowPath whose field slowField is slowValue (any, if null) go out slowMillis late (see slowReplies). */
    String slowPath, slowField, slowValue;
    long slowMillis;
    private int idSeq = 100;

    private HttpServer http;
    private ShieldServer shieldServer;
    private ExecutorService pool;
    private int port;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        NurseServer server = new NurseServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    /** Starts on 127.0.0.1:port (0 = a free port); returns the port it listens on. */
    public int start(int port) throws IOException {
        synchronized (lock) {
            load();
            Routes.register(this);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            pool = Executors.newFixedThreadPool(8);
            http.setExecutor(pool);
            http.createContext("/", this::serve);
            signQueue = Executors.newSingleThreadScheduledExecutor();
            http.start();
            this.port = http.getAddress().getPort();
            // the shield's co-signing and management servers, handed out by cert/fetchDunCommonId
            shieldServer = new ShieldServer(s(shield, "companyId"), s(shield, "companySecret"));
            shieldServer.start();
            setShieldAddress(shieldServer.postUrl(), shieldServer.businessIp(), shieldServer.businessPort());
            System.out.println("listening on " + baseUrl());
            System.out.flush();
            return this.port;
        }
    }

    public void stop() {
        if (shieldServer != null) {
            shieldServer.stop();
            shieldServer = null;
        }
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            signQueue.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** http://127.0.0.1:PORT/ : the custom address for the app's server picker (first hospital). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The last SMS code sent to a phone (also printed to the log), or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            JsonObject s = smsCodes.get(phone);
            return s == null ? null : s.get("code").getAsString();
        }
    }

    /** The shield's co-signing and management servers started with this one. */
    public ShieldServer shield() {
        return shieldServer;
    }

    /** Sets the shield (co-signing) server addresses that cert/fetchDunCommonId hands out. */
    public void setShieldAddress(String postUrl, String businessIp, int businessPort) {
        synchronized (lock) {
            shield.addProperty("postUrl", postUrl);
            shield.addProperty("businessIp", businessIp);
            shield.addProperty("businessPort", businessPort);
        }
    }

    /** Holds the batch-signing queue (its items wait, as behind a busy signing server) or lets it go on. */
    public void holdBatchQueue(boolean hold) {
        synchronized (lock) {
            signQueueHeld = hold;
        }
    }

    /**
     * Makes the replies on PATH to requests whose FIELD is VALUE (all of them if FIELD is null) go out
     * MILLIS late, as from a slow query; other requests are answered meanwhile. A null path ends it.
     */
    public void slowReplies(String path, String field, String value, long millis) {
        synchronized (lock) {
            slowPath = path;
            slowField = field;
            slowValue = value;
            slowMillis = millis;
        }
    }

    /** Sets the app version the upgrade file (pc.txt) offers as the latest. */
    public void setLatestAppVersion(String version) {
        synchronized (lock) {
            seed.getAsJsonObject("appVersion").addProperty("latest", version);
        }
    }

    static void log(String msg) {
        System.out.println("[nurse-standin] " + msg);
        System.out.flush();
    }

    // ---- seed ----

    private void load() throws IOException {
        try (InputStream in = NurseServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IOException("standin/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        shield = seed.getAsJsonObject("shield").deepCopy();
        copy("hospitals", hospitals);
        copy("users", users);
        copy("docTypes", docTypes);
        copy("records", records);
        copy("informs", informs);
        copy("protocols", protocols);
        copy("meetings", meetings);
        copy("library", library);
        copy("signets", signets);
        copy("proxies", proxies);
        copy("qrCodes", qrCodes);
        copy("fences", fences);
        copy("signLogs", signLogs);
        long day = 86_400_000L;
        for (JsonObject f : list(seed, "files")) {
            String uid = s(f, "uid");
            byte[] bytes = "wav".equals(s(f, "kind"))
                    ? Media.wav(f.get("seconds").getAsDouble(), f.get("hz").getAsDouble())
                    : Media.pdf(gson.fromJson(f.get("lines"), String[].class));
            putFile(uid, s(f, "kind"), uid + ("wav".equals(s(f, "kind")) ? ".wav" : ".pdf"), bytes, null);
        }
        for (JsonObject x : signLogs) {
            x.addProperty("signDate", started - x.get("daysAgo").getAsLong() * day);
        }
        for (JsonObject r : records) {
            r.addProperty("createTime", started - r.get("createdDaysAgo").getAsLong() * day - 3_600_000L);
            if ("1".equals(s(r, "status"))) {
                r.addProperty("signDate", started - r.get("createdDaysAgo").getAsLong() * day);
                r.addProperty("signedBy", s(r, "nurseNo"));
            }
        }
        for (JsonObject i : informs) {
            i.addProperty("createTime", started - i.get("createdDaysAgo").getAsLong() * day - 3_600_000L);
            if (!"0".equals(s(i, "status"))) {
                i.addProperty("nurseSignDate", started - i.get("createdDaysAgo").getAsLong() * day);
            }
            if ("3".equals(s(i, "status"))) {
                i.addProperty("patientSignDate", started - i.get("createdDaysAgo").getAsLong() * day + 600_000L);
                i.addProperty("patientSignInfoId", "PSI-" + s(i, "id"));
            }
        }
        for (JsonObject m : meetings) {
            m.addProperty("createTime", started - m.get("createdDaysAgo").getAsLong() * day);
            m.addProperty("deadline", started + m.get("deadlineInDays").getAsLong() * day);
            JsonArray persons = new JsonArray();
            int order = 1;
            for (JsonElement no : m.getAsJsonArray("persons")) {
                JsonObject p = new JsonObject();
                p.addProperty("no", no.getAsString());
                p.addProperty("signOrder", order++);
                p.addProperty("signStatus", 0);
                persons.add(p);
            }
            m.add("persons", persons);
        }
        int n = 0;
        for (JsonObject sg : signets) {
            sg.addProperty("imgData", Base64.getEncoder().encodeToString(Media.signet(++n)));
            sg.addProperty("isValid", true);
            sg.addProperty("createTime", started);
        }
        for (JsonObject p : proxies) {
            p.addProperty("authorizedTime", started - p.get("authorizedDaysAgo").getAsLong() * day);
            p.addProperty("deadline", started + p.get("deadlineInDays").getAsLong() * day);
            p.addProperty("terminate", false);
        }
        for (JsonObject q : qrCodes) {
            q.addProperty("requestId", newId("REQ"));
        }
    }

    private void copy(String key, List<JsonObject> into) {
        into.addAll(list(seed, key).stream().map(JsonObject::deepCopy).toList());
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static long l(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0L;
    }

    String newId(String prefix) {
        return prefix + (++idSeq);
    }

    void putFile(String uid, String kind, String name, byte[] bytes, String owner) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("kind", kind);
        f.addProperty("name", name);
        if (owner != null) {
            f.addProperty("owner", owner);
        }
        files.put(uid, f);
        fileBytes.put(uid, bytes);
    }

    /** Per-user mutable settings (nonce, login configs, auto-sign, password-free auth). */
    JsonObject settings(JsonObject user) {
        return perUser.computeIfAbsent(s(user, "no"), k -> new JsonObject());
    }

    String hospitalBase(JsonObject h) {
        return baseUrl() + "h/" + s(h, "id") + "/";
    }

    boolean uiConfig(JsonObject h, String key, String value) {
        for (JsonObject c : list(h, "uiConfig")) {
            if (key.equals(s(c, "key"))) {
                for (JsonElement v : c.getAsJsonArray("value")) {
                    if (value.equals(v.getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static String time(String fmt, long ms) {
        return new SimpleDateFormat(fmt, Locale.ROOT).format(ms);
    }

    // ---- routing ----

    void on(String path, boolean auth, Route route) {
        routes.put(path, route);
        authed.put(path, auth);
    }

    void onPrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            parseBody(type == null ? "" : type.toLowerCase(Locale.ROOT), type, body, r);
            long late;
            synchronized (lock) {
                r.hospital = hospitals.get(0);
                if (path.startsWith("h/")) {
                    int slash = path.indexOf('/', 2);
                    String hid = slash < 0 ? path.substring(2) : path.substring(2, slash);
                    path = slash < 0 ? "" : path.substring(slash + 1);
                    r.hospital = hospitals.stream().filter(h -> hid.equals(s(h, "id"))).findFirst().orElse(r.hospital);
                }
                r.path = path;
                result = dispatch(r);
                late = path.equals(slowPath) && (slowField == null || slowValue.equals(r.p(slowField))) ? slowMillis : 0;
            }
            Thread.sleep(late);
        } catch (Fail f) {
            result = envelope(f.code, f.getMessage(), false, null);
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            result = envelope(500, "服务器内部错误: " + e.getMessage(), false, null);
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw(200, "application/json;charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        log(ex.getRequestMethod() + " /" + (r.path == null ? "?" : r.path) + " -> " + raw.status
                + (result instanceof JsonObject ? " " + s((JsonObject) result, "result_code") : ""));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private Object dispatch(Req r) throws Exception {
        Route route = routes.get(r.path);
        boolean auth = Boolean.TRUE.equals(authed.get(r.path));
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (r.path.startsWith(e.getKey()) || r.path.endsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) {
            return new Raw(404, "application/json;charset=UTF-8",
                    gson.toJson(envelope(404, "接口不存在: " + r.path, false, null)).getBytes(StandardCharsets.UTF_8));
        }
        if (auth) {
            String token = r.ex.getRequestHeaders().getFirst("Authorization");
            if (token != null && token.startsWith("Bearer ")) {
                token = token.substring(7);
            }
            if (!authenticate(r, token)) {
                return unauthorized();
            }
        }
        Object body = route.handle(r);
        if (body instanceof Raw || body instanceof JsonObject && ((JsonObject) body).has("result_code")) {
            return body;
        }
        return envelope(0, "操作成功", true, body);
    }

    /** Binds r.user/r.token from a token; false when the token is unknown. */
    boolean authenticate(Req r, String token) {
        JsonObject session = token == null ? null : sessions.get(token);
        if (session == null) {
            return false;
        }
        r.token = token;
        r.user = user(s(session, "userNo"));
        if (r.user == null || b(r.user, "destroyed")) {
            return false;
        }
        String hid = s(session, "hospitalId");
        hospitals.stream().filter(h -> s(h, "id").equals(hid)).findFirst().ifPresent(h -> r.hospital = h);
        return true;
    }

    Raw unauthorized() {
        return new Raw(401, "application/json;charset=UTF-8", gson.toJson(
                envelope(401, "登录已失效，请重新登录", false, null)).getBytes(StandardCharsets.UTF_8));
    }

    JsonObject envelope(int code, String msg, boolean success, Object body) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("result_msg", msg);
        o.addProperty("success", success);
        if (body != null) {
            o.add("body", body instanceof JsonElement ? (JsonElement) body : gson.toJsonTree(body));
        }
        return o;
    }

    JsonObject user(String no) {
        return users.stream().filter(u -> no != null && no.equals(s(u, "no"))).findFirst().orElse(null);
    }

    JsonObject userByPhone(String phone) {
        return users.stream().filter(u -> phone != null && phone.equals(s(u, "cellphone"))
                && !b(u, "destroyed")).findFirst().orElse(null);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- request parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private void parseBody(String lower, String type, byte[] body, Req r) {
        if (body.length == 0) {
            return;
        }
        if (lower.contains("multipart/form-data")) {
            parseMultipart(type, body, r);
        } else if (lower.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            r.json = e.isJsonObject() ? e.getAsJsonObject() : null;
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.json = JsonParser.parseString(text).getAsJsonObject();
            } else {
                parseQuery(text, r.form);
            }
        }
    }

    private static void parseMultipart(String type, byte[] body, Req r) {
        int bi = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                }
            }
            int dataEnd = next - 2; // CRLF before the next boundary
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            if (part.name != null) {
                r.parts.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
            }
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|;)\\s*" + name + "=\"([^\"]*)\"")
                .matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
