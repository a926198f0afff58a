// Stand-in for the servers the app talks to (JDK HTTP server only, on 127.0.0.1), each under its
// own prefix and working on the data in stubs/data: the IPTV provider's panel (account API on any
// path under /panel/, the M3U playlist at /panel/get.php), the EPG API (/epg), the channel streams
// (/media/<channel>/...), plain files (/files/<name>), the update file (/update), and through
// PlexLibrary, FileHosts and Backend a Plex-style library (/plex), FastShare (/fastshare),
// Webshare (/webshare) and the Beltator backend (/backend). The same handlers also answer on an
// HTTPS port whose certificate the start makes the JVM trust. The account status answers unpaid
// (expired) unless its data or test code (markPaid) says paid.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    final Path data;
    final JSONObject accounts;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    private final PlexLibrary plex;
    private final FileHosts fileHosts;
    private final Backend backend;
    private final Set<String> paid = new HashSet<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>(); // id -> user, device, channel
    private final List<Map<String, String>> panelRequests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(Path data, int port) throws Exception {
        this.data = data;
        accounts = json("accounts.json");
        plex = new PlexLibrary(this);
        fileHosts = new FileHosts(this);
        backend = new Backend(this);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
    }

    /** Starts the server on a free port with the data in dataDir. */
    public static StandInServer start(Path dataDir) throws Exception {
        return new StandInServer(dataDir, 0);
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "https://127.0.0.1:PORT": the same handlers over TLS. */
    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Tests only: the account status of this user answers paid from now on. */
    /** Points the fixed hosts that the app names (the settings the README lists) at this server. */
    public void pointHostsHere() {
        System.setProperty("belvavo.fastshare.url", url() + "/fastshare");
        System.setProperty("belvavo.webshare.url", url() + "/webshare");
        System.setProperty("belvavo.backend.url", url() + "/backend");
        System.setProperty("belvavo.sktorrent.url", httpsUrl() + "/skt");
        System.setProperty("belvavo.update.url", url() + "/update/version.json");
    }

    public synchronized void markPaid(String user) {
        paid.add(user);
    }

    /** The query parameters of every account API request received, in order (path under /panel/ too, as "path"). */
    public List<Map<String, String>> panelRequests() {
        synchronized (panelRequests) {
            return new ArrayList<>(panelRequests);
        }
    }

    /** Starts the server: args[0] the port (0 or none: any free one), args[1] the data folder (default stubs/data). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(Path.of(args.length > 1 ? args[1] : "stubs/data"), port);
        System.out.println(server.url());
        System.out.println(server.httpsUrl());
        new java.util.concurrent.CountDownLatch(1).await();
    }

    // The TLS context from the data's key store; the JVM's HTTPS connections are made to trust it.
    private SSLContext tls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "stand-in".toCharArray();
        try (InputStream in = Files.newInputStream(data.resolve("stand-in.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex);
            if (path.equals("/panel/get.php")) playlist(ex, q);
            else if (path.startsWith("/panel/")) sendJson(ex, panel(path, q));
            else if (path.equals("/epg")) sendJson(ex, epg(q, base(ex)));
            else if (path.startsWith("/media/")) channelStream(ex, path.substring(7));
            else if (path.startsWith("/files/")) sendFile(ex, path.substring(7));
            else if (path.equals("/update/version.json")) sendJson(ex, new JSONObject().put("apkUrl", base(ex) + "/update/belvavo-update.apk"));
            else if (path.equals("/update/belvavo-update.apk")) sendFile(ex, "update.apk");
            else if (path.startsWith("/plex/")) plex.handle(ex, path.substring(5), q);
            else if (path.startsWith("/fastshare/") || path.startsWith("/webshare/")) fileHosts.handle(ex, path, q);
            else if (path.startsWith("/backend/")) backend.handle(ex, path.substring(8), q);
            else if (path.startsWith("/skt/")) backend.sktSite(ex, path.substring(4), q);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- panel: account API ----

    private synchronized JSONObject panel(String path, Map<String, String> q) throws Exception {
        Map<String, String> logged = new LinkedHashMap<>(q);
        logged.put("path", path);
        panelRequests.add(logged);
        String user = q.getOrDefault("username", ""), action = q.getOrDefault("action", "");
        String device = q.getOrDefault("device_id", ""), sessionId = q.getOrDefault("session_id", "");
        JSONObject account = panelAccount(user);
        if (account == null || !account.getString("password").equals(q.getOrDefault("password", ""))) {
            JSONObject refusal = new JSONObject().put("user_info", new JSONObject().put("auth", 0));
            return action.isEmpty() ? refusal : refusal.put("ok", false).put("reason", account == null ? "user_missing" : "auth_failed");
        }
        Set<String> known = devices.computeIfAbsent(user, u -> new HashSet<>());
        int max = account.getInt("maxDevices");
        boolean atLimit = !known.contains(device) && known.size() >= max;
        JSONObject answer = new JSONObject().put("ok", true).put("active", known.size()).put("max", max);
        switch (action) {
            case "":
                if (atLimit) return new JSONObject().put("error", "device_limit");
                boolean isPaid = paid.contains(user) || account.optBoolean("paid");
                // The expiry is worked out from the current time instead of a stored date: a paid
                // account always expires 30 days ahead and an unpaid one a day back, unlike a real
                // panel, which reports the account's own date.
                long expires = System.currentTimeMillis() / 1000 + (isPaid ? 30 : -1) * DAY_MS / 1000;
                return new JSONObject()
                        .put("user_info", new JSONObject().put("auth", 1).put("username", user)
                                .put("status", isPaid ? "Active" : "Expired").put("exp_date", String.valueOf(expires)))
                        .put("features", account.getJSONObject("features"));
            case "get_features":
                return new JSONObject().put("ok", true).put("features", account.getJSONObject("features"));
            case "device_register":
                if (atLimit) return answer.put("ok", false).put("reason", "device_limit");
                known.add(device);
                return answer.put("active", known.size());
            default:
                break;
        }
        if (!known.contains(device)) return answer.put("ok", false).put("reason", "device_required");
        String[] session = sessions.get(sessionId);
        boolean own = session != null && session[0].equals(user) && session[1].equals(device);
        switch (action) {
            case "session_start": {
                sessions.values().removeIf(s -> s[0].equals(user) && s[1].equals(device));
                int open = 0;
                for (String[] s : sessions.values()) if (s[0].equals(user)) open++;
                int maxConnections = account.optInt("maxConnections", 1);
                if (open >= maxConnections) return answer.put("ok", false).put("reason", "connection_limit").put("active", open).put("max", maxConnections);
                sessions.put(sessionId, new String[]{user, device, q.getOrDefault("channel_id", "")});
                return answer;
            }
            case "session_ping":
                return own ? answer : answer.put("ok", false).put("reason", "session_expired");
            case "session_stop":
                if (own) sessions.remove(sessionId);
                return answer;
            default:
                return new JSONObject().put("ok", false).put("reason", "unknown_action");
        }
    }

    private JSONObject panelAccount(String user) throws Exception {
        JSONArray users = accounts.getJSONArray("panel");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user").equals(user)) return users.getJSONObject(i);
        }
        return null;
    }

    // ---- panel: M3U playlist, EPG and channel streams ----

    private void playlist(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject account = panelAccount(q.getOrDefault("username", ""));
        if (account == null || !account.getString("password").equals(q.get("password"))) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        String base = base(ex);
        StringBuilder m3u = new StringBuilder("#EXTM3U epg-api=\"" + base + "/epg\"\n");
        JSONArray channels = json("channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            String id = channel.getString("id");
            m3u.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(channel.getString("name"))
                    .append("\" tvg-logo=\"").append(base).append("/files/").append(channel.getString("logo"))
                    .append("\" group-title=\"").append(channel.getString("group")).append('"');
            for (String key : new String[]{"catchup", "catchup-days", "catchup-source", "player"}) {
                if (channel.has(key)) m3u.append(' ').append(key).append("=\"").append(channel.get(key).toString().replace("{base}", base)).append('"');
            }
            m3u.append(',').append(channel.getString("name")).append('\n')
                    .append(base).append("/media/").append(id).append('/').append(channel.getString("stream")).append('\n');
        }
        send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The programmes of programs.json repeat every day (times "HH:MM" in UTC); those of the asked,
    // existing channels that overlap [from, to) are answered.
    private JSONObject epg(Map<String, String> q, String base) throws Exception {
        Set<String> asked = new HashSet<>(List.of(q.getOrDefault("channels", "").split(",")));
        long from = Long.parseLong(q.get("from")), to = Long.parseLong(q.get("to"));
        JSONObject answer = new JSONObject().put("channels", new JSONArray()).put("programs", new JSONArray());
        JSONArray channels = json("channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (asked.contains(channel.getString("id"))) answer.getJSONArray("channels").put(new JSONObject().put("id", channel.getString("id")).put("icon", base + "/files/" + channel.getString("logo")));
        }
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long firstDay = Math.max(Math.floorDiv(from, DAY_MS) * DAY_MS - DAY_MS, today - 30 * DAY_MS);
        long lastDay = Math.min(to, today + 30 * DAY_MS);
        JSONArray programs = json("programs.json").getJSONArray("programs");
        for (long day = firstDay; day < lastDay; day += DAY_MS) {
            for (int i = 0; i < programs.length(); i++) {
                JSONObject program = programs.getJSONObject(i);
                long start = day + minutes(program.getString("start")), stop = day + minutes(program.getString("stop"));
                if (!asked.contains(program.getString("channel")) || stop <= from || start >= to) continue;
                answer.getJSONArray("programs").put(new JSONObject().put("channel", program.getString("channel"))
                        .put("start", start).put("stop", stop).put("title", program.getString("title"))
                        .put("description", program.optString("description")).put("icon", ""));
            }
        }
        return answer;
    }

    private static long minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return (Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 60_000L;
    }

    // Every path under a channel's folder (its stream, an archive piece) serves the channel's clip.
    private void channelStream(HttpExchange ex, String rest) throws Exception {
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        JSONArray channels = json("channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(id)) {
                sendFile(ex, channels.getJSONObject(i).getString("clip"));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    // ---- helpers for all parts ----

    JSONObject json(String name) throws Exception {
        try {
            return new JSONObject(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scheme, host and port this request came in on. */
    String base(HttpExchange ex) {
        return ex instanceof com.sun.net.httpserver.HttpsExchange ? httpsUrl() : url();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            try {
                raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + (raw == null ? "" : "&" + raw);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }


    static void sendJson(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A file of data/files, with its type by extension and byte ranges ("Range: bytes=a-b"). */
    void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = data.resolve("files").resolve(name).normalize();
        if (!file.startsWith(data.resolve("files")) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).split("-", -1);
            int first = ends[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int last = ends[0].isEmpty() || ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
            // A reversed range such as bytes=5-3 gets a 416 here, whereas RFC 7233 has a server
            // ignore such an invalid Range header and send the whole file with 200.
            if (first >= bytes.length || first > last) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
            byte[] part = new byte[last - first + 1];
            System.arraycopy(bytes, first, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, bytes);
    }

    long fileSize(String name) {
        try {
            return Files.size(data.resolve("files").resolve(name));
        } catch (IOException e) {
            return 0;
        }
    }
}
