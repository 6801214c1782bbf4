/*
 * Stand-in for the app's real backend, for local runs and tests only: one JDK HTTP server that plays the
 * Supabase-style project (rest/v1 with rpc/, auth/v1, storage/v1), the phone-OTP service and the /api/v2 service,
 * with in-memory tables loaded from stubs/backend/seed.json. Every answer is computed from those tables; nothing is
 * canned. Writes land in the tables and later reads see them.
 *
 * Start: tests call Server.start(54321) (a fresh copy of the seed each time) and Server.stop(); as a process:
 *   java -cp <gson-2.8.9.jar>:<classes> backend.Server [port]     (port 54321 by default; the log, OTP codes
 *   included, goes to stdout). The seed path is stubs/backend/seed.json relative to the working directory, or the
 *   system property backend.seed.
 *
 * Seeded accounts (the password is the phone, as the app signs in with it):
 *   8801712345678  user 7f3c2a10-0000-4000-8000-000000000001  Rahim Uddin, male (gender "purush" in Bengali
 *                  script), complete profile, CV and photo in storage, applied to jobs 2 (status 1) and 4 (status 4,
 *                  hired), saved jobs 1 and 5 (6 removed from saved), liked story 1, one referral.
 *   8801812345678  user 7f3c2a10-0000-4000-8000-000000000002  Fatema Akter, female ("mohila"), complete profile,
 *                  hired for job 3.
 *   8801912345678  user 7f3c2a10-0000-4000-8000-000000000003  an account whose profile has no name yet.
 * Jobs: 1 both genders, with screening questions (multi-select and text); 2 male only; 3 female only;
 *   4 past its deadline; 5 CV mandatory; 6 external apply URL; 7 inactive (not in the feed).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();
    /** One lock for all state: requests are handled one at a time. */
    static final Object LOCK = new Object();
    /** http://localhost:<port>/ */
    static String base = "http://localhost:54321/";
    private static ServerSocket socket;
    private static String stopKey;
    /** Requests whose "METHOD /path" starts with one of these answer 503, as a server in trouble would. */
    private static final List<String> failing = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 54321);
        Thread.currentThread().join();
    }

    /** Starts (or restarts) the server on port with a fresh copy of the seed. */
    public static synchronized void start(int port) {
        stop();
        stopOtherLoaderServer(port);
        base = "http://localhost:" + port + "/";
        String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
        synchronized (LOCK) {
            Auth.reset();
            Storage.reset();
            Tables.load(seed);
            failing.clear();
        }
        ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            for (int tries = 0; !ss.isBound(); tries++) {
                try {
                    ss.bind(new InetSocketAddress(port));
                } catch (BindException e) {
                    // another process on this machine (a second test run) may hold the port: wait for it
                    if (tries >= 6000) throw e;
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        socket = ss;
        ExecutorService pool = Executors.newCachedThreadPool(Server::daemon);
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException closed) {
                    // stop() closed the socket
                }
            }
            pool.shutdown();
        }).start();
        stopKey = UUID.randomUUID().toString();
        System.setProperty("backend.Server.stopKey." + port, stopKey);
        log("backend stand-in listening on " + base + " (seed " + seed + ")");
    }

    public static synchronized void stop() {
        if (socket == null) return;
        System.clearProperty("backend.Server.stopKey." + socket.getLocalPort());
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        socket = null;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    }

    /**
     * Robolectric may load this class once per sandbox class loader; a server started through another copy of it
     * would keep the port. Each server leaves a key in a system property (a plain string, shared by all loaders) and
     * closes itself on GET /__stop?key=<that key>.
     */
    private static void stopOtherLoaderServer(int port) {
        String key = System.getProperty("backend.Server.stopKey." + port);
        if (key == null) return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/__stop?key=" + key).openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // nothing listens there any more
        }
    }

    // ---- accessors for tests ----

    /** A copy of a table's rows, every column present (null where unset). */
    public static List<Map<String, Object>> rows(String table) {
        synchronized (LOCK) {
            return Tables.view(table);
        }
    }

    /** Inserts a row as POST /rest/v1/<table> would (an id is assigned when missing); returns it. */
    public static Map<String, Object> insert(String table, Map<String, Object> row) {
        synchronized (LOCK) {
            return Tables.insert(table, new LinkedHashMap<>(row));
        }
    }

    /** The last OTP code sent to that phone (as written to the log), or null. */
    public static String lastOtp(String phone) {
        synchronized (LOCK) {
            return Auth.lastOtp(phone);
        }
    }

    /** The bytes stored under bucket/path, or null. */
    public static byte[] storedObject(String bucket, String path) {
        synchronized (LOCK) {
            return Storage.get(bucket + "/" + path);
        }
    }

    /** From now until the next start, requests whose "METHOD /path" starts with prefix answer 503. */
    public static void fail(String prefix) {
        synchronized (LOCK) {
            failing.add(prefix);
        }
    }

    /** Makes every access token issued so far expired, so the next use gets 401 and the app must refresh. */
    public static void expireTokens() {
        synchronized (LOCK) {
            Auth.expireAll();
        }
    }

    // ---- HTTP ----

    static final class Req {
        final String method, path;
        final List<String[]> query;
        final Map<String, String> headers;
        final byte[] body;

        Req(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = parseForm(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            return headers.get(name);
        }

        String param(String name) {
            return Tables.param(query, name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (maps, lists, Long/Double, String, Boolean), or null when empty. */
        Object json() {
            String t = text().trim();
            return t.isEmpty() ? null : GSON.fromJson(t, Object.class);
        }
    }

    record Res(int status, String type, byte[] body) {
    }

    static Res json(int status, Object value) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Res empty(int status) {
        return new Res(status, null, new byte[0]);
    }

    static Res error(int status, String message) {
        return json(status, Map.of("code", String.valueOf(status), "message", String.valueOf(message)));
    }

    /** a=b&c=d with percent-decoding; a '+' stays a '+' (phone numbers). */
    static List<String[]> parseForm(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            out.add(new String[]{decode(k), decode(v)});
        }
        return out;
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /**
     * One HTTP/1.1 exchange per connection (answered with Connection: close). Written by hand rather than with
     * com.sun.net.httpserver because the JDK's HttpURLConnection (Volley under Robolectric) sends a space in a URL
     * as is ("select=job_listing, saved_job_status"), which that server cuts off at the space.
     */
    private static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            int a = line == null ? -1 : line.indexOf(' '), b = line == null ? -1 : line.lastIndexOf(' ');
            if (a < 0 || b <= a) return;
            String target = line.substring(a + 1, b).replace(" ", "%20");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in))
                if (h.indexOf(':') > 0) headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
            OutputStream out = s.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) chunks.write(in.readNBytes(n));
                for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) continue;
                body = chunks.toByteArray();
            } else {
                body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            }
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/"), query = q < 0 ? null : target.substring(q + 1);
            Res res = respond(new Req(line.substring(0, a), path, query, headers, body));
            log(line.substring(0, a) + " " + target + " -> " + res.status());
            StringBuilder h = new StringBuilder("HTTP/1.1 " + res.status() + (res.status() < 400 ? " OK" : " Error") + "\r\n");
            if (res.type() != null) h.append("Content-Type: ").append(res.type()).append("\r\n");
            if (res.status() != 204) h.append("Content-Length: ").append(res.body().length).append("\r\n");
            out.write(h.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body());
            out.flush();
        } catch (IOException | RuntimeException e) {
            log("bad exchange: " + e);
        }
    }

    /** A header line (ISO-8859-1, without its CR LF), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static Res respond(Req r) {
        try {
            if (r.path.equals("/__stop") && stopKey != null && stopKey.equals(r.param("key"))) {
                daemon(Server::stop).start();
                return empty(204);
            }
            synchronized (LOCK) {
                for (String prefix : failing)
                    if ((r.method + " " + r.path).startsWith(prefix)) return error(503, "failing on purpose");
                return route(r);
            }
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException | ClassCastException e) {
            return error(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, e.toString());
        }
    }

    private static Res route(Req r) {
        String p = r.path;
        if (p.startsWith("/rest/v1/rpc/")) return Rpc.handle(r, p.substring("/rest/v1/rpc/".length()));
        if (p.startsWith("/rest/v1/")) return Tables.handle(r, p.substring("/rest/v1/".length()));
        if (p.startsWith("/auth/v1/")) return Auth.handle(r, p.substring("/auth/v1/".length()));
        if (p.startsWith("/api/v2/auth/")) return Auth.handleOtp(r, p.substring("/api/v2/auth/".length()));
        if (p.startsWith("/api/v2/")) return Api.handle(r, p.substring("/api/v2/".length()));
        if (p.startsWith("/storage/v1/object/")) return Storage.handle(r, p.substring("/storage/v1/object/".length()));
        return error(404, "no route for " + r.method + " " + p);
    }
}
