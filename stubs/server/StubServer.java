/*
 * StubServer: a stand-in for the app's REST server, for development and tests. It listens on this
 * machine only (127.0.0.1), keeps everything in memory and is built from the app's own sources
 * (upload/CalbevoApi.kt, models/*, the dashboard readers and sdk/communication/Calbevo.kt).
 *
 * Start:  java -cp gson-2.11.0.jar stubs/server/StubServer.java --port 8089 --latest-version 2 \
 *             --apk app.apk --code 012345:PESEL:90010112345 --firmware-dir fw --user a@b.c:secret
 * Tests:  StubServer s = StubServer.start(options or the same flags); s.port(); s.stop();
 *
 * JSON fields chosen for the app models that are missing (the app side must match them):
 *   LoginRequest        {"email": String, "password": String}   ("username" is accepted for email)
 *   LoginResponse       {"token": String}
 *   RegisterRequest     {"email": String, "password": String}
 *   RegisterResponse    {"message": String}
 *   ForgetPasswordResponse {"message": String}
 *   CodeLoginRequest    {"code": String, "identifier": String}
 *   CodeLoginResponse   {"token": {"value": String}}
 * Errors are {"message": String, "code": Int} (RequestError); code is the HTTP status, except on
 * api/v2/sessions where it is 1 (invalid session) or 2 (overlaps a stored one), as
 * SynchronizationManager.handleSyncFailure expects.
 *
 * Dates: accepted as ISO-8601 with or without offset ("2024-05-01T10:00:00", "...000Z",
 * "...+02:00", "...+0200", "2024-05-01 10:00:00.0", "2024-05-01") or epoch milliseconds; a date
 * without an offset is UTC. Event dates are answered as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", ECG group
 * dates as "yyyy-MM-dd'T'HH:mm:ss" (UTC, EcgGroup.DATE_FORMAT).
 * Series (pulse, temperature, hrv, respirationRate) answer {"granularity","operator","samples":
 * [[bucketStartEpochMillis, value], ...]} with only non-empty buckets, aligned to startDate. They
 * hold no strings with ':' or spaces, so the readers' JSONObject(body.toString()) still parses.
 */

package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {

    /** Start-up data. Every field may be left at its default. */
    public static class Options {
        public int port = 0;                        // 0 = any free port
        public String latestVersion;                // newest app version, a name or a code: "1.0.25", "52"
        public Path apk;                            // file served as the download link
        public List<String> codes = new ArrayList<>();  // "CODE:TYPE:IDENTIFIER[:ACCOUNT]"
        public Path firmwareDir;                    // files named <version>[.ext]
        public Path firmwareFile;                   // or one file, also named <version>[.ext]
        public List<String> users = new ArrayList<>();  // "EMAIL:PASSWORD" registered at start
        public boolean quiet = false;

        public static Options parse(String... args) {
            Options o = new Options();
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                if (a.equals("--quiet")) { o.quiet = true; continue; }
                if (i + 1 >= args.length) throw new IllegalArgumentException("missing value after " + a);
                String v = args[++i];
                switch (a) {
                    case "--port": o.port = Integer.parseInt(v); break;
                    case "--latest-version": o.latestVersion = v; break;
                    case "--apk": o.apk = Path.of(v); break;
                    case "--code": o.codes.add(v); break;
                    case "--firmware-dir": o.firmwareDir = Path.of(v); break;
                    case "--firmware": o.firmwareFile = Path.of(v); break;
                    case "--user": o.users.add(v); break;
                    default: throw new IllegalArgumentException("unknown option " + a);
                }
            }
            return o;
        }
    }

    static class User {
        String id, email, fullName;
        byte[] salt, passwordHash;
        boolean isCovid19;
    }

    static class LoginCode {
        String identifierType, identifier, account;
    }

    /** An uploaded session: its JSON as sent, plus the signals the queries read. */
    static class Session {
        String id, user;
        long start, end;
        JsonObject json;
        Map<String, double[]> signals = new HashMap<>();   // pulse, hrv, respirationRate, spo2, temperature
        int ecgSamples;
    }

    static class Event {
        String id, user, type, description, signal;
        long start, end;
    }

    /** Ends a request with this status and {"message","code"}. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        HttpError(int status, String message) { this(status, message, status); }
        HttpError(int status, String message, int code) { super(message); this.status = status; this.code = code; }
    }

    private static final int MAX_BODY = 64 << 20;
    private static final long MERGE_GAP_MS = 60_000;       // ECG sessions closer than this form one group
    private static final DateTimeFormatter EVENT_DATE =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter GROUP_DATE =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter INPUT_DATE = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
        .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
        .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
        .optionalStart().appendOffset("+HH", "Z").optionalEnd()
        .toFormatter(Locale.ROOT);

    private final Options options;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // All state below is guarded by "this".
    private final Map<String, User> users = new HashMap<>();        // id -> user
    private final Map<String, String> tokens = new HashMap<>();     // bearer token -> user id
    private final Map<String, LoginCode> codes = new HashMap<>();   // code as given
    private final List<Session> sessions = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();          // as sent, plus "user"

    public StubServer(Options options) throws IOException {
        this.options = options;
        for (String u : options.users) {
            String[] p = u.split(":", 2);
            if (p.length < 2) throw new IllegalArgumentException("--user wants EMAIL:PASSWORD, got " + u);
            addUser(p[0], p[1]);
        }
        for (String c : options.codes) {
            String[] p = c.split(":");
            if (p.length < 3) throw new IllegalArgumentException("--code wants CODE:TYPE:IDENTIFIER[:ACCOUNT], got " + c);
            LoginCode lc = new LoginCode();
            String code = normalizeCode(p[0]);
            lc.identifierType = p[1];
            lc.identifier = p[2];
            lc.account = p.length > 3 ? p[3] : "code-" + code;
            codes.put(code, lc);
            if (!users.containsKey(lc.account)) {
                User user = new User();
                user.id = lc.account;
                user.isCovid19 = true;
                users.put(user.id, user);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", options.port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(Options options) throws IOException {
        return new StubServer(options);
    }

    public static StubServer start(String... args) throws IOException {
        return new StubServer(Options.parse(args));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (Arrays.asList(args).contains("--help")) {
            System.out.println("options: --port N --latest-version V --apk FILE --code CODE:TYPE:IDENTIFIER[:ACCOUNT]"
                + " --firmware-dir DIR | --firmware FILE --user EMAIL:PASSWORD --quiet (--code, --user repeatable)");
            return;
        }
        StubServer s = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    // HTTP plumbing

    /** A reply: status, content type and bytes. */
    record Reply(int status, String contentType, byte[] body) { }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply message(int status, String message) {
        return json(status, obj("message", message));
    }

    /** A JSON object from key, value pairs; a null value is written as null. */
    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            reply = route(ex);
        } catch (HttpError e) {
            reply = json(e.status, obj("message", e.getMessage(), "code", e.code));
        } catch (Exception e) {
            e.printStackTrace();
            reply = message(500, "Internal error: " + e);
        }
        try {
            if (!options.quiet) {
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            System.err.println("StubServer: could not answer: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath();
        int api = rawPath.indexOf("/api/");
        if (api < 0) throw new HttpError(404, "No such path: " + rawPath);
        List<String> parts = new ArrayList<>();
        for (String s : rawPath.substring(api + 5).split("/")) {
            if (!s.isEmpty()) parts.add(percentDecode(s));
        }
        String path = String.join("/", parts);
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        switch (method + " " + path) {
            case "POST forget": return forget(jsonBody(ex));
            case "POST login": return login(jsonBody(ex));
            case "POST users": return register(jsonBody(ex));
            case "GET users/me": return getProfile(auth(ex));
            case "POST users/me": return updateProfile(auth(ex), jsonBody(ex));
            case "POST v2/sessions": return uploadSession(auth(ex), ex);
            case "GET group/ecg": return ecgGroups(auth(ex), q);
            case "GET sessions/pulse": return series(auth(ex), q, "pulse");
            case "GET sessions/temperature": return series(auth(ex), q, "temperature");
            case "GET sessions/hrv": return series(auth(ex), q, "hrv");
            case "GET sessions/respirationRate": return series(auth(ex), q, "respirationRate");
            case "GET sessions/hr/zones": return hrZones(auth(ex), q);
            case "GET sessions/calories": return calories(auth(ex), q);
            case "GET userevents": return listEvents(auth(ex), false);
            case "GET userevents/covid19trial": return listEvents(auth(ex), true);
            case "POST userevents": return postEvent(auth(ex), jsonBody(ex));
            case "POST user/codes": return codeLogin(jsonBody(ex));
            case "POST logs": return postLog(auth(ex), jsonBody(ex));
            default: break;
        }
        int n = parts.size();
        if (method.equals("DELETE") && n == 2 && parts.get(0).equals("userevents")) {
            return deleteEvent(auth(ex), parts.get(1));
        }
        if (method.equals("GET")) {
            if (n == 4 && path.startsWith("download/version/check/")) return checkVersion(ex, parts.get(3));
            if (n == 3 && path.startsWith("download/apk/")) return downloadApk(parts.get(2));
            if (n == 4 && parts.get(0).equals("user") && parts.get(1).equals("codes")
                && parts.get(3).equals("identifier-type")) return identifierType(parts.get(2));
            if (n == 3 && parts.get(0).equals("firmwares") && parts.get(2).equals("latest")) return firmwareLatest(parts.get(1));
            if (n == 2 && parts.get(0).equals("firmwares")) return firmwareFile(parts.get(1));
        }
        throw new HttpError(404, "No route for " + method + " /api/" + path);
    }

    /** The user id of the request's bearer token, or a 401. */
    private String auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new HttpError(401, "Missing Authorization: Bearer token");
        }
        synchronized (this) {
            String user = tokens.get(h.substring(7).trim());
            if (user == null) throw new HttpError(401, "Invalid or expired token");
            return user;
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] data = in.readNBytes(MAX_BODY + 1);
            if (data.length > MAX_BODY) throw new HttpError(413, "Request body too large");
            return data;
        }
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        return parseObject(new String(readBody(ex), StandardCharsets.UTF_8));
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new HttpError(400, "Body must be a JSON object");
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof HttpError) throw e;
            throw new HttpError(400, "Malformed JSON: " + e.getMessage());
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(percentDecode(pair.substring(0, eq)), percentDecode(pair.substring(eq + 1)));
        }
        return q;
    }

    /** %XX decoding only: a '+' stays a '+', since Retrofit sends it unencoded in offsets. */
    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // Accounts

    private synchronized User addUser(String email, String password) {
        User u = new User();
        u.email = email.trim().toLowerCase(Locale.ROOT);
        u.id = u.email;
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.passwordHash = hash(u.salt, password);
        users.put(u.id, u);
        return u;
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String newToken(String userId) {
        String token = randomHex(24);
        tokens.put(token, userId);
        return token;
    }

    private Reply register(JsonObject body) {
        String email = str(body, "email"), password = str(body, "password");
        if (email == null || !email.contains("@") || email.trim().length() < 3) {
            throw new HttpError(400, "A valid e-mail address is required");
        }
        if (password == null || password.isEmpty()) throw new HttpError(400, "A password is required");
        synchronized (this) {
            if (users.containsKey(email.trim().toLowerCase(Locale.ROOT))) {
                throw new HttpError(409, "This e-mail address is already registered");
            }
            addUser(email, password);
        }
        return message(201, "Account created for " + email.trim());
    }

    private Reply login(JsonObject body) {
        String email = str(body, "email");
        if (email == null) email = str(body, "username");
        String password = str(body, "password");
        if (email == null || password == null) throw new HttpError(400, "email and password are required");
        User u;
        synchronized (this) {
            u = users.get(email.trim().toLowerCase(Locale.ROOT));
        }
        if (u == null || u.passwordHash == null || !MessageDigest.isEqual(u.passwordHash, hash(u.salt, password))) {
            throw new HttpError(401, "Wrong e-mail or password");
        }
        return json(200, obj("token", newToken(u.id)));
    }

    private Reply forget(JsonObject body) {
        String email = str(body, "email");
        if (email == null || email.isBlank()) throw new HttpError(400, "An e-mail address is required");
        synchronized (this) {
            User u = users.get(email.trim().toLowerCase(Locale.ROOT));
            if (u == null || u.email == null) throw new HttpError(404, "No account with this e-mail address");
        }
        return message(200, "A password reset link has been sent to " + email.trim());
    }

    private synchronized Reply getProfile(String userId) {
        User u = users.get(userId);
        if (u == null) throw new HttpError(401, "Unknown user");
        return json(200, obj("fullName", u.fullName, "isCovid19", u.isCovid19, "email", u.email));
    }

    private synchronized Reply updateProfile(String userId, JsonObject body) {
        User u = users.get(userId);
        if (u == null) throw new HttpError(401, "Unknown user");
        if (!body.has("fullName")) throw new HttpError(400, "fullName is required");
        String name = str(body, "fullName");
        if (name != null && name.length() > 100) throw new HttpError(400, "fullName is too long");
        u.fullName = name;
        return message(200, "OK");
    }

    /** Codes match as strings: "0123" and "123" are two codes, as the app sends the code as typed. */
    private static String normalizeCode(String code) {
        return code.trim();
    }

    private synchronized Reply identifierType(String code) {
        LoginCode lc = codes.get(normalizeCode(code));
        if (lc == null) throw new HttpError(400, "Unknown code");
        return json(200, obj("message", "OK", "identifierType", lc.identifierType));
    }

    private Reply codeLogin(JsonObject body) {
        String code = str(body, "code"), identifier = str(body, "identifier");
        if (code == null || identifier == null) throw new HttpError(400, "code and identifier are required");
        LoginCode lc;
        synchronized (this) {
            lc = codes.get(normalizeCode(code));
        }
        if (lc == null) throw new HttpError(400, "Unknown code");
        if (!lc.identifier.equalsIgnoreCase(identifier.trim())) throw new HttpError(400, "The identifier does not match the code");
        return json(200, obj("token", obj("value", newToken(lc.account))));
    }

    // Sessions

    private Reply uploadSession(String userId, HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/");
        Session s = parseSession(multipart ? multipartJson(body, type) : new String(body, StandardCharsets.UTF_8));
        s.user = userId;
        synchronized (this) {
            for (Session o : sessions) {
                boolean overlap = s.start < o.end && s.end > o.start || s.start == o.start && s.end == o.end;
                if (o.user.equals(userId) && overlap) {
                    throw new HttpError(409, "Session overlaps a stored session " + o.id, 2);
                }
            }
            s.id = "s" + (sessions.size() + 1);
            sessions.add(s);
        }
        return json(201, obj("message", "Session saved", "id", s.id));
    }

    /** The JSON file part of a multipart body: the part with a filename, else the first one. */
    private static String multipartJson(byte[] body, String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new HttpError(400, "Multipart body without boundary", 1);
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        String first = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd).toLowerCase(Locale.ROOT);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (headers.contains("filename=")) return text;
            if (first == null) first = text;
        }
        if (first == null) throw new HttpError(400, "Multipart body without a part", 1);
        return first;
    }

    private Session parseSession(String text) {
        JsonObject o;
        try {
            o = parseObject(text);
        } catch (HttpError e) {
            throw new HttpError(400, e.getMessage(), 1);
        }
        try {
            Session s = new Session();
            Long start = parseDate(str(o, "startDate")), end = parseDate(str(o, "endDate"));
            if (start == null || end == null) throw new HttpError(400, "startDate and endDate are required", 1);
            if (end < start) throw new HttpError(400, "endDate is before startDate", 1);
            s.start = start;
            s.end = end;
            s.json = o;
            for (String key : List.of("pulse", "hrv", "respirationRate", "spo2", "temperature")) {
                JsonElement e = o.get(key);
                JsonArray a = e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
                double[] values = new double[a.size()];
                for (int i = 0; i < values.length; i++) values[i] = a.get(i).getAsDouble();
                s.signals.put(key, values);
            }
            // Compressed channels: float32 LE (CompressionUtils.compress), pressure int16 LE.
            for (String key : List.of("ecg", "respiration", "accelerometer", "orientation", "pressure")) {
                String data = str(o, key);
                int bytes = data == null ? 0 : gunzip(data, key).length;
                if (bytes % (key.equals("pressure") ? 2 : 4) != 0) throw new HttpError(400, key + " has a partial sample", 1);
                if (key.equals("ecg")) s.ecgSamples = bytes / 4;
            }
            return s;
        } catch (HttpError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new HttpError(400, "Invalid session: " + e.getMessage(), 1);
        }
    }

    /** Base64 (with line breaks, Android's DEFAULT) of gzip. */
    private static byte[] gunzip(String base64, String field) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            byte[] data = in.readNBytes(MAX_BODY * 4 + 1);
            if (data.length > MAX_BODY * 4) throw new HttpError(413, field + " is too large", 1);
            return data;
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpError(400, field + " is not base64 gzip data: " + e.getMessage(), 1);
        }
    }

    /** Epoch ms of an ISO-8601 date (UTC when it has no offset) or of a number, null if unreadable. */
    static Long parseDate(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        if (s.matches("\\d{9,}")) return Long.parseLong(s);
        if (s.length() > 10 && (s.charAt(10) == ' ' || s.charAt(10) == '+')) s = s.substring(0, 10) + "T" + s.substring(11);
        try {
            var t = INPUT_DATE.parseBest(s, OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
            if (t instanceof OffsetDateTime odt) return odt.toInstant().toEpochMilli();
            if (t instanceof LocalDateTime ldt) return ldt.toInstant(ZoneOffset.UTC).toEpochMilli();
            return ((LocalDate) t).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long[] range(Map<String, String> q) {
        Long from = parseDate(q.get("startDate")), to = parseDate(q.get("endDate"));
        if (from == null || to == null) throw new HttpError(400, "startDate and endDate are required dates");
        if (to < from) throw new HttpError(400, "endDate is before startDate");
        return new long[] {from, to};
    }

    /** Calls visitor(time, value, sampleMs) for the user's readings of one signal within [from, to). */
    interface SampleVisitor { void visit(long time, double value, double sampleMs); }

    private synchronized void forEachSample(String user, String signal, long from, long to, SampleVisitor v) {
        for (Session s : sessions) {
            if (!s.user.equals(user) || s.end < from || s.start >= to) continue;
            double[] vals = s.signals.get(signal);
            double step = vals.length == 0 ? 0 : (double) (s.end - s.start) / vals.length;
            for (int i = 0; i < vals.length; i++) {
                long t = s.start + (long) (step * i);    // samples spread evenly over the session
                if (t >= from && t < to && vals[i] > 0) v.visit(t, vals[i], step);
            }
        }
    }

    /** Bucket start times from "from" up to "to" for a granularity; one bucket for "all". */
    private static long[] buckets(long from, long to, String granularity) {
        String g = granularity == null || granularity.isBlank() ? "day" : granularity.toLowerCase(Locale.ROOT);
        List<Long> starts = new ArrayList<>();
        ZonedDateTime t = Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC);
        do {
            starts.add(t.toInstant().toEpochMilli());
            if (starts.size() > 200_000) throw new HttpError(400, "Too many buckets for granularity " + g);
            switch (g) {
                case "minute": t = t.plusMinutes(1); break;
                case "hour": t = t.plusHours(1); break;
                case "day": t = t.plusDays(1); break;
                case "week": t = t.plusWeeks(1); break;
                case "month": t = t.plusMonths(1); break;
                case "year": t = t.plusYears(1); break;
                case "all": case "total": case "none": return new long[] {from};
                default: throw new HttpError(400, "Unknown granularity " + granularity
                    + " (minute, hour, day, week, month, year, all)");
            }
        } while (t.toInstant().toEpochMilli() < to);
        return starts.stream().mapToLong(Long::longValue).toArray();
    }

    private static int bucketOf(long[] starts, long t) {
        int i = Arrays.binarySearch(starts, t);
        return i >= 0 ? i : -i - 2;
    }

    /** count, sum, min, max of one bucket */
    static class Agg {
        long count;
        double sum, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        void add(double v) { count++; sum += v; min = Math.min(min, v); max = Math.max(max, v); }
    }

    private Reply series(String user, Map<String, String> q, String signal) {
        long[] r = range(q);
        String granularity = q.getOrDefault("granularity", "day");
        String op = q.get("operator");
        if (op == null || op.isBlank()) op = "$avg";
        String bare = op.startsWith("$") ? op.substring(1) : op;
        if (!List.of("avg", "min", "max", "sum", "count").contains(bare)) {
            throw new HttpError(400, "Unknown operator " + op + " ($avg, $min, $max, $sum, $count)");
        }
        long[] starts = buckets(r[0], r[1], granularity);
        TreeMap<Integer, Agg> aggs = new TreeMap<>();
        forEachSample(user, signal, r[0], r[1], (t, v, ms) -> aggs.computeIfAbsent(bucketOf(starts, t), k -> new Agg()).add(v));
        JsonArray samples = new JsonArray();
        for (Map.Entry<Integer, Agg> e : aggs.entrySet()) {
            Agg a = e.getValue();
            double value;
            switch (bare) {
                case "min": value = a.min; break;
                case "max": value = a.max; break;
                case "sum": value = a.sum; break;
                case "count": value = a.count; break;
                default: value = a.sum / a.count;
            }
            samples.add(gson.toJsonTree(new Object[] {starts[e.getKey()], round(value)}));
        }
        return json(200, obj("granularity", granularity, "operator", "$" + bare, "samples", samples));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Seconds per zone of the maximum heart rate (query maxHr, default 190): 50-60 ... 90-100%. */
    private Reply hrZones(String user, Map<String, String> q) {
        long[] r = range(q);
        int max = Integer.parseInt(q.getOrDefault("maxHr", "190"));
        double[] seconds = new double[5];
        Agg all = new Agg();
        forEachSample(user, "pulse", r[0], r[1], (t, bpm, ms) -> {
            all.add(bpm);
            int zone = (int) Math.floor(bpm * 10 / max) - 5;      // 0 for 50-60% ... 4 for 90% and more
            if (zone >= 0) seconds[Math.min(4, zone)] += ms / 1000.0;
        });
        JsonArray zones = new JsonArray();
        for (int z = 0; z < 5; z++) {
            zones.add(obj("zone", z + 1, "label", (50 + 10 * z) + "-" + (60 + 10 * z) + "%",
                "minBpm", Math.round(max * (0.5 + 0.1 * z)), "maxBpm", Math.round(max * (0.6 + 0.1 * z)),
                "seconds", Math.round(seconds[z])));
        }
        double average = all.count == 0 ? 0 : round(all.sum / all.count);
        return json(200, obj("averageHr", average, "maxHr", max, "zones", zones));
    }

    /**
     * kcal from heart rate with the Keytel formula for a 70 kg, 30-year-old man:
     * kcal/min = (-55.0969 + 0.6309 HR + 0.1988 * 70 + 0.2017 * 30) / 4.184, never below 0.
     */
    private Reply calories(String user, Map<String, String> q) {
        long[] r = range(q);
        double[] kcal = new double[1];
        forEachSample(user, "pulse", r[0], r[1], (t, bpm, ms) -> {
            double perMinute = (-55.0969 + 0.6309 * bpm + 0.1988 * 70 + 0.2017 * 30) / 4.184;
            kcal[0] += Math.max(0, perMinute) * ms / 60_000.0;
        });
        return json(200, obj("caloriesBurnRate", round(kcal[0])));
    }

    /** Sessions with ECG in the range, joined when less than a minute apart. */
    private Reply ecgGroups(String user, Map<String, String> q) {
        long[] r = range(q);
        List<Session> mine = new ArrayList<>();
        synchronized (this) {
            for (Session s : sessions) {
                if (s.user.equals(user) && s.ecgSamples > 0 && s.end >= r[0] && s.start < r[1]) mine.add(s);
            }
        }
        mine.sort((a, b) -> Long.compare(a.start, b.start));
        JsonArray groups = new JsonArray();
        long gStart = 0, gEnd = 0, samples = 0;
        int count = 0;
        for (int i = 0; i <= mine.size(); i++) {
            Session s = i < mine.size() ? mine.get(i) : null;
            if (count > 0 && (s == null || s.start - gEnd > MERGE_GAP_MS)) {
                groups.add(obj("startDate", GROUP_DATE.format(Instant.ofEpochMilli(gStart)),
                    "endDate", GROUP_DATE.format(Instant.ofEpochMilli(gEnd)), "durationSeconds", (gEnd - gStart) / 1000,
                    "sessions", count, "ecgSamples", samples));
                count = 0;
            }
            if (s == null) break;
            if (count == 0) { gStart = s.start; gEnd = s.end; samples = 0; }
            gEnd = Math.max(gEnd, s.end);
            samples += s.ecgSamples;
            count++;
        }
        return json(200, obj("groups", groups));
    }

    // User events and logs

    private Reply postEvent(String user, JsonObject body) {
        Event e = new Event();
        Long start = parseDate(str(body, "startDate")), end = parseDate(str(body, "endDate"));
        if (start == null || end == null) throw new HttpError(400, "startDate and endDate are required dates");
        e.type = str(body, "type");
        if (e.type == null || e.type.isBlank()) throw new HttpError(400, "type is required");
        e.start = start;
        e.end = end;
        e.description = str(body, "description");
        e.signal = str(body, "signal");
        e.user = user;
        e.id = randomHex(12);                  // 24 hex digits, like a database object id
        synchronized (this) {
            events.add(e);
        }
        return message(200, "OK");
    }

    /** Events of the user, oldest first; covid19trial keeps only the examination types. */
    private synchronized Reply listEvents(String user, boolean examinationsOnly) {
        JsonArray list = new JsonArray();
        events.stream()
            .filter(e -> e.user.equals(user) && (!examinationsOnly || e.type.startsWith("covid-19-trial/")))
            .sorted((a, b) -> Long.compare(a.start, b.start))
            .forEach(e -> list.add(obj("_id", e.id, "type", e.type,
                "startDate", EVENT_DATE.format(Instant.ofEpochMilli(e.start)),
                "endDate", EVENT_DATE.format(Instant.ofEpochMilli(e.end)),
                "description", e.description, "signal", e.signal)));
        return json(200, obj("message", "OK", "events", list));
    }

    private synchronized Reply deleteEvent(String user, String id) {
        boolean removed = events.removeIf(e -> e.user.equals(user) && e.id.equals(id));
        if (!removed) throw new HttpError(404, "No event " + id);
        return message(200, "OK");
    }

    private Reply postLog(String user, JsonObject body) {
        if (str(body, "value") == null || str(body, "type") == null) throw new HttpError(400, "value and type are required");
        body.addProperty("user", user);
        body.addProperty("received", System.currentTimeMillis());
        synchronized (this) {
            logs.add(body);
        }
        return message(201, "Created");
    }

    // App version and firmware

    /** Compares dotted versions numerically: "1.10" > "1.9", "2" == "2.0"; non-digits count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private Reply checkVersion(HttpExchange ex, String version) {
        boolean newer = options.latestVersion != null && compareVersions(options.latestVersion, version) > 0;
        String url = null;
        if (newer && options.apk != null) {
            String host = ex.getRequestHeaders().getFirst("Host");
            url = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/api/download/apk/" + options.apk.getFileName();
        }
        return json(200, obj("url", url));
    }

    private Reply downloadApk(String name) throws IOException {
        if (options.apk == null || !name.equals(options.apk.getFileName().toString()) || !Files.isRegularFile(options.apk)) {
            throw new HttpError(404, "No such app file " + name);
        }
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(options.apk));
    }

    /** Version -> file, read again on every request. */
    private Map<String, Path> firmwares() {
        Map<String, Path> m = new LinkedHashMap<>();
        if (options.firmwareFile != null && Files.isRegularFile(options.firmwareFile)) {
            m.put(versionOfFile(options.firmwareFile), options.firmwareFile);
        }
        if (options.firmwareDir != null) {
            File[] files = options.firmwareDir.toFile().listFiles(File::isFile);
            if (files != null) for (File f : files) m.putIfAbsent(versionOfFile(f.toPath()), f.toPath());
        }
        return m;
    }

    /** "3.1.0.bin" -> "3.1.0", "3.1.0" -> "3.1.0" */
    private static String versionOfFile(Path p) {
        String name = p.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot > 0 && !name.substring(dot + 1).matches("\\d+") ? name.substring(0, dot) : name;
    }

    private Reply firmwareLatest(String current) {
        String newest = null;
        for (String v : firmwares().keySet()) {
            if (newest == null || compareVersions(v, newest) > 0) newest = v;
        }
        boolean available = newest != null && compareVersions(newest, current) > 0;
        return json(200, available ? obj("updateAvailable", true, "updatableVersion", newest) : obj("updateAvailable", false));
    }

    private Reply firmwareFile(String version) throws IOException {
        Path p = firmwares().get(version);
        if (p == null) throw new HttpError(404, "No firmware " + version);
        return new Reply(200, "application/octet-stream", Files.readAllBytes(p));
    }
}
