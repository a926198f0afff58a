// Stand-in for the two file hosts the Beltator screens use (part of StandInServer), on the
// accounts and files of stubs/data: FastShare's Kodi API (/fastshare/api/api_kodi.php: login,
// search; files under /fastshare/files/ need the FASTSHARE cookie from the login) and the
// Webshare API (/webshare/[api/]salt|login|user_data|search|file_link/, XML answers; the login
// password is sha1(md5crypt(password, salt)), its digest md5(user:Webshare:that); files under
// /webshare/files/ need a valid wst token).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class FileHosts {
    private final StandInServer server;
    private final Map<String, String> fastShareHashes = new HashMap<>(); // hash -> login
    private final Map<String, String> webshareTokens = new HashMap<>(); // wst -> user

    FileHosts(StandInServer server) {
        this.server = server;
    }

    synchronized void handle(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        JSONObject files = server.json("files.json");
        if (path.equals("/fastshare/api/api_kodi.php")) {
            StandInServer.sendJson(ex, fastShare(q, files.getJSONArray("fastshare")));
        } else if (path.startsWith("/fastshare/files/")) {
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            String hash = cookie.replaceAll(".*FASTSHARE=([^;]*).*", "$1");
            JSONObject file = find(files.getJSONArray("fastshare"), "id", path.substring(17));
            if (file == null || !cookie.contains("FASTSHARE=") || !fastShareHashes.containsKey(hash)) {
                StandInServer.send(ex, 403, "text/plain", new byte[0]);
            } else {
                server.sendFile(ex, file.getString("file"));
            }
        } else if (path.startsWith("/webshare/files/")) {
            JSONObject file = find(files.getJSONArray("webshare"), "ident", path.substring(16));
            if (file == null || !webshareTokens.containsKey(q.get("wst"))) StandInServer.send(ex, 403, "text/plain", new byte[0]);
            else server.sendFile(ex, file.getString("file"));
        } else {
            String endpoint = path.substring(10).replaceFirst("^api/", "").replaceFirst("/$", "");
            String xml = webshare(endpoint, q, files.getJSONArray("webshare"), server.base(ex));
            StandInServer.send(ex, 200, "text/xml; charset=utf-8",
                    ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + xml + "</response>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject fastShare(Map<String, String> q, JSONArray files) throws Exception {
        if ("login".equals(q.get("process"))) {
            JSONObject user = find(server.accounts.getJSONArray("fastshare"), "login", q.getOrDefault("login", ""));
            if (user == null || !user.getString("password").equals(q.get("password"))) {
                return new JSONObject().put("error", "Nesprávne meno alebo heslo");
            }
            String hash = UUID.randomUUID().toString().replace("-", "");
            fastShareHashes.put(hash, user.getString("login"));
            return new JSONObject().put("user", new JSONObject().put("login", user.getString("login")).put("hash", hash));
        }
        if ("search".equals(q.get("process"))) {
            JSONArray found = new JSONArray();
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                if (!matches(f.getString("filename"), q.getOrDefault("term", ""))) continue;
                found.put(new JSONObject().put("id", f.getString("id")).put("filename", f.getString("filename"))
                        .put("data", new JSONObject().put("value", server.fileSize(f.getString("file")) + " B"))
                        .put("resolution", f.getString("resolution"))
                        .put("download_url", server.httpsUrl() + "/fastshare/files/" + f.getString("id")));
            }
            return new JSONObject().put("search", new JSONObject().put("file", found).put("total_pages", 1));
        }
        return new JSONObject().put("error", "unknown process");
    }

    private String webshare(String endpoint, Map<String, String> q, JSONArray files, String base) throws Exception {
        JSONObject user = find(server.accounts.getJSONArray("webshare"), "user", q.getOrDefault("username_or_email", ""));
        String wst = q.getOrDefault("wst", "");
        switch (endpoint) {
            case "salt":
                return user == null ? fatal("SALT_FATAL_1", "User not found") : ok() + "<salt>" + user.getString("salt") + "</salt>";
            case "login": {
                if (user == null) return fatal("LOGIN_FATAL_1", "Bad username or password");
                String hash = hex(digest("SHA-1", md5crypt(user.getString("password"), user.getString("salt"))));
                String digest = hex(digest("MD5", user.getString("user") + ":Webshare:" + hash));
                if (!hash.equals(q.get("password")) || q.containsKey("digest") && !digest.equals(q.get("digest"))) {
                    return fatal("LOGIN_FATAL_1", "Bad username or password");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                webshareTokens.put(token, user.getString("user"));
                return ok() + "<token>" + token + "</token>";
            }
            case "user_data":
                // Every logged-in token reports vip as 1 here, whatever the account, whereas the
                // Webshare API reports whether that user's account actually has VIP.
                return webshareTokens.containsKey(wst)
                        ? ok() + "<username>" + webshareTokens.get(wst) + "</username><vip>1</vip>" : fatal("USER_DATA_FATAL_1", "Not logged in");
            case "search": {
                int offset = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "100"));
                StringBuilder found = new StringBuilder();
                int total = 0;
                for (int i = 0; i < files.length(); i++) {
                    JSONObject f = files.getJSONObject(i);
                    if (!matches(f.getString("name"), q.getOrDefault("what", ""))) continue;
                    if (total++ < offset || total > offset + limit) continue;
                    found.append("<file><ident>").append(f.getString("ident")).append("</ident><name>").append(esc(f.getString("name")))
                            .append("</name><type>").append(f.getString("name").replaceAll(".*\\.", "")).append("</type><size>")
                            .append(server.fileSize(f.getString("file"))).append("</size></file>");
                }
                return ok() + "<total>" + total + "</total>" + found;
            }
            case "file_link": {
                JSONObject f = find(files, "ident", q.getOrDefault("ident", ""));
                if (!webshareTokens.containsKey(wst)) return fatal("FILE_LINK_FATAL_1", "Not logged in");
                if (f == null) return fatal("FILE_LINK_FATAL_2", "File not found");
                return ok() + "<link>" + esc(base + "/webshare/files/" + f.getString("ident") + "?wst=" + wst) + "</link>";
            }
            default:
                return fatal("FATAL", "Unknown method");
        }
    }

    private static String ok() {
        return "<status>OK</status>";
    }

    private static String fatal(String code, String message) {
        return "<status>FATAL</status><code>" + code + "</code><message>" + message + "</message>";
    }

    /** Every word of the query occurs in the name (case and accents ignored). */
    static boolean matches(String name, String query) {
        String n = plain(name);
        for (String word : plain(query).split("[^a-z0-9]+")) if (!n.contains(word)) return false;
        return true;
    }

    static String plain(String s) {
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static byte[] digest(String algorithm, Object input) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return md.digest(input instanceof byte[] ? (byte[]) input : input.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The MD5-based crypt ("$1$salt$hash"), as the Webshare login's password hash needs it. */
    static String md5crypt(String password, String salt) {
        try {
            byte[] pw = password.getBytes(StandardCharsets.UTF_8);
            if (salt.startsWith("$1$")) salt = salt.substring(3);
            if (salt.contains("$")) salt = salt.substring(0, salt.indexOf('$'));
            // The salt is cut to 8 characters before it is encoded as UTF-8, while standard
            // MD5-crypt keeps at most 8 salt bytes, so the two agree only when those characters
            // are ASCII.
            if (salt.length() > 8) salt = salt.substring(0, 8);
            byte[] s = salt.getBytes(StandardCharsets.UTF_8);
            MessageDigest ctx = MessageDigest.getInstance("MD5");
            ctx.update(pw);
            ctx.update("$1$".getBytes(StandardCharsets.UTF_8));
            ctx.update(s);
            MessageDigest alt = MessageDigest.getInstance("MD5");
            alt.update(pw);
            alt.update(s);
            alt.update(pw);
            byte[] fin = alt.digest();
            for (int left = pw.length; left > 0; left -= 16) ctx.update(fin, 0, Math.min(16, left));
            for (int i = pw.length; i != 0; i >>>= 1) {
                if ((i & 1) != 0) ctx.update((byte) 0);
                else ctx.update(pw, 0, Math.min(1, pw.length));
            }
            fin = ctx.digest();
            for (int i = 0; i < 1000; i++) {
                MessageDigest round = MessageDigest.getInstance("MD5");
                if ((i & 1) != 0) round.update(pw);
                else round.update(fin);
                if (i % 3 != 0) round.update(s);
                if (i % 7 != 0) round.update(pw);
                if ((i & 1) != 0) round.update(fin);
                else round.update(pw);
                fin = round.digest();
            }
            StringBuilder out = new StringBuilder("$1$").append(salt).append('$');
            int[][] groups = {{0, 6, 12}, {1, 7, 13}, {2, 8, 14}, {3, 9, 15}, {4, 10, 5}};
            for (int[] g : groups) to64(out, (fin[g[0]] & 0xff) << 16 | (fin[g[1]] & 0xff) << 8 | (fin[g[2]] & 0xff), 4);
            to64(out, fin[11] & 0xff, 2);
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void to64(StringBuilder out, int value, int count) {
        String chars = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (; count > 0; count--, value >>>= 6) out.append(chars.charAt(value & 0x3f));
    }
}
