// Stand-in for the Beltator backend (part of StandInServer, under /backend), on the catalogue of
// stubs/data/catalogue.json and the files of files.json: /api/v1/movies|series?limit&offset&q
// (pages of the catalogue), /api/v1/movies|series/<id> (details with files or episodes),
// /api/v1/click/all and /api/v1/click/search (a title's Webshare and FastShare files), /resolve
// (a title's online sources, streamed from /backend/skt/<id>); and the SKTonline site under /skt
// (search page /search/videos?search_query=, video pages /video/<n>/<slug> with their <source>).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class Backend {
    private final StandInServer server;

    Backend(StandInServer server) {
        this.server = server;
    }

    void sktSite(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        JSONArray skt = server.json("files.json").getJSONArray("skt");
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.equals("/search/videos")) {
            String query = q.getOrDefault("search_query", "").toLowerCase(java.util.Locale.ROOT);
            for (int i = 0; i < skt.length(); i++) {
                String title = skt.getJSONObject(i).getString("title");
                if (title.toLowerCase(java.util.Locale.ROOT).contains(query)) {
                    html.append("<a href=\"/video/").append(i + 1).append("/video\">").append(title).append("</a>");
                }
            }
        } else if (path.startsWith("/video/")) {
            int n = Integer.parseInt(path.split("/")[2]) - 1;
            if (n < 0 || n >= skt.length()) {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            html.append("<video><source src=\"").append(server.httpsUrl()).append("/backend/skt/")
                    .append(skt.getJSONObject(n).getString("id")).append("\" type=\"video/mp4\"></video>");
        }
        StandInServer.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void handle(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        JSONObject catalogue = server.json("catalogue.json"), files = server.json("files.json");
        String base = server.base(ex);
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/skt/")) {
            JSONObject source = FileHosts.find(files.getJSONArray("skt"), "id", parts[1]);
            if (source != null) server.sendFile(ex, source.getString("file"));
            else StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (path.equals("/resolve")) {
            JSONArray sources = new JSONArray();
            JSONObject[] found = lookup(catalogue, q);
            if (found != null) {
                JSONArray ids = found[found[1] != null ? 1 : 0].optJSONArray("skt");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject source = FileHosts.find(files.getJSONArray("skt"), "id", ids.getString(i));
                    sources.put(new JSONObject().put("id", source.getString("id")).put("title", source.getString("title"))
                            .put("original_title", source.getString("original_title")).put("url", server.httpsUrl() + "/backend/skt/" + source.getString("id")));
                }
            }
            StandInServer.sendJson(ex, new JSONObject().put("sources", sources));
            return;
        }
        if (parts.length < 3 || !parts[0].equals("api") || !parts[1].equals("v1")) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (parts[2].equals("click") && parts.length == 4) {
            JSONObject[] found = lookup(catalogue, q);
            JSONObject entry = found == null ? null : found[found[1] != null ? 1 : 0];
            JSONArray webshare = files(entry, "webshare", files), fastshare = files(entry, "fastshare", files);
            if (parts[3].equals("all")) {
                String status = entry == null ? "not_found" : "ok";
                StandInServer.sendJson(ex, new JSONObject().put("providers", new JSONObject()
                        .put("WEBSHARE", new JSONObject().put("status", status).put("files", webshare))
                        .put("FASTSHARE", new JSONObject().put("status", status).put("files", fastshare))));
            } else {
                StandInServer.sendJson(ex, new JSONObject().put("files", fastshare));
            }
            return;
        }
        JSONArray list = catalogue.optJSONArray(parts[2]);
        if (list == null) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (parts.length == 4) {
            JSONObject item = FileHosts.find(list, "id", parts[3]);
            if (item == null) {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JSONObject details = card(item, base).put("imdb_id", item.optString("imdb_id"));
            if (item.has("episodes")) {
                JSONArray episodes = new JSONArray();
                for (int i = 0; i < item.getJSONArray("episodes").length(); i++) {
                    JSONObject episode = item.getJSONArray("episodes").getJSONObject(i);
                    JSONArray episodeFiles = files(episode, "webshare", files);
                    episodes.put(new JSONObject().put("season", episode.getInt("season")).put("episode", episode.getInt("episode"))
                            .put("imdb_id", episode.getString("imdb_id")).put("file_count", episodeFiles.length()).put("files", episodeFiles));
                }
                details.put("episodes", episodes);
            } else {
                details.put("files", files(item, "webshare", files));
            }
            StandInServer.sendJson(ex, details);
            return;
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "40")), offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        JSONArray items = new JSONArray();
        int total = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (!FileHosts.matches(item.getString("title"), q.getOrDefault("q", ""))) continue;
            if (total++ >= offset && items.length() < limit) items.put(card(item, base));
        }
        StandInServer.sendJson(ex, new JSONObject().put("total", total).put("items", items));
    }

    private static JSONObject card(JSONObject item, String base) throws Exception {
        return new JSONObject().put("id", item.getLong("id")).put("title", item.getString("title")).put("year", item.getInt("year"))
                .put("genres", item.getJSONArray("genres")).put("poster_url", base + "/files/" + item.getString("poster"));
    }

    /** {title, episode or null} for the asked imdb id, else title and kind (with season and episode for a series). */
    private static JSONObject[] lookup(JSONObject catalogue, Map<String, String> q) throws Exception {
        String imdb = q.getOrDefault("imdb", ""), title = q.getOrDefault("title", "");
        String season = q.getOrDefault("season", "0"), episode = q.getOrDefault("episode", "0");
        for (String kind : new String[]{"movies", "series"}) {
            JSONArray list = catalogue.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                JSONArray episodes = item.optJSONArray("episodes");
                if (!imdb.isEmpty()) {
                    if (imdb.equals(item.optString("imdb_id"))) return new JSONObject[]{item, null};
                    for (int e = 0; episodes != null && e < episodes.length(); e++) {
                        if (imdb.equals(episodes.getJSONObject(e).getString("imdb_id"))) return new JSONObject[]{item, episodes.getJSONObject(e)};
                    }
                    continue;
                }
                if (!FileHosts.plain(item.getString("title")).equals(FileHosts.plain(title))) continue;
                if (episodes == null) return q.getOrDefault("kind", "movie").equals("movie") ? new JSONObject[]{item, null} : null;
                for (int e = 0; e < episodes.length(); e++) {
                    JSONObject ep = episodes.getJSONObject(e);
                    if (season.equals(String.valueOf(ep.getInt("season"))) && episode.equals(String.valueOf(ep.getInt("episode")))) {
                        return new JSONObject[]{item, ep};
                    }
                }
            }
        }
        return null;
    }

    /** A catalogue entry's files of one host, as the click answers and details give them. */
    private JSONArray files(JSONObject entry, String host, JSONObject files) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = entry == null ? null : entry.optJSONArray(host);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (host.equals("webshare")) {
                JSONObject f = FileHosts.find(files.getJSONArray("webshare"), "ident", ids.getString(i));
                out.put(new JSONObject().put("ident", f.getString("ident")).put("filename", f.getString("name"))
                        .put("size_bytes", server.fileSize(f.getString("file"))));
            } else {
                JSONObject f = FileHosts.find(files.getJSONArray("fastshare"), "id", ids.getString(i));
                out.put(new JSONObject().put("file_id", f.getString("id")).put("filename", f.getString("filename"))
                        .put("size_bytes", server.fileSize(f.getString("file"))).put("resolution", f.getString("resolution"))
                        .put("download_url", server.httpsUrl() + "/fastshare/files/" + f.getString("id")));
            }
        }
        return out;
    }
}
