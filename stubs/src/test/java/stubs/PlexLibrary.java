// Stand-in for a Plex-style media server (part of StandInServer, under /plex): the library of
// stubs/data/plex.json answered as XML (sections, items, seasons and episodes, parts), images and
// the parts' media files. The token (X-Plex-Token header or query parameter) of accounts.json is
// checked; images are also served without one.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class PlexLibrary {
    private final StandInServer server;

    PlexLibrary(StandInServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex, String path, Map<String, String> query) throws Exception {
        String expected = server.accounts.getJSONObject("plex").getString("token");
        String token = ex.getRequestHeaders().getFirst("X-Plex-Token");
        if (token == null) token = query.get("X-Plex-Token");
        JSONObject library = server.json("plex.json");
        String[] parts = path.substring(1).split("/");
        boolean image = parts.length == 4 && (parts[3].equals("thumb") || parts[3].equals("art"));
        if (!(expected.equals(token) || image && token == null)) {
            StandInServer.send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        if (image) {
            JSONObject owner = parts[1].equals("sections") ? find(library.getJSONArray("sections"), "key", parts[2])
                    : find(library.getJSONArray("items"), "ratingKey", parts[2]);
            if (owner != null) server.sendFile(ex, owner.getString("image"));
            else StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (parts.length == 4 && parts[1].equals("parts") && parts[3].equals("file")) {
            JSONArray items = library.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject part = find(items.getJSONObject(i).optJSONArray("parts"), "id", parts[2]);
                if (part != null) {
                    server.sendFile(ex, part.getString("file"));
                    return;
                }
            }
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder xml = new StringBuilder();
        int count = 0;
        if (path.equals("/library/sections")) {
            JSONArray sections = library.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++, count++) {
                JSONObject section = sections.getJSONObject(i);
                xml.append("<Directory key=\"").append(section.getString("key")).append("\" type=\"").append(section.getString("type"))
                        .append("\" title=\"").append(esc(section.getString("title")))
                        .append("\" thumb=\"/library/sections/").append(section.getString("key")).append("/thumb\"/>");
            }
        } else if (parts.length >= 3 && (parts[1].equals("sections") && parts.length == 4 && parts[3].equals("all")
                || parts[1].equals("metadata") && parts.length == 4 && parts[3].equals("children"))) {
            // the items of a section, or the children (seasons, episodes) of an item, paged as asked
            String field = parts[1].equals("sections") ? "section" : "parent";
            int start = Integer.parseInt(query.getOrDefault("X-Plex-Container-Start", "0"));
            int size = Integer.parseInt(query.getOrDefault("X-Plex-Container-Size", "1000"));
            JSONArray items = library.getJSONArray("items");
            for (int i = 0, matched = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (!parts[2].equals(item.optString(field))) continue;
                if (matched++ >= start && count < size) {
                    element(xml, library, item, false);
                    count++;
                }
            }
        } else if (parts.length == 3 && parts[1].equals("metadata")) {
            JSONObject item = find(library.getJSONArray("items"), "ratingKey", parts[2]);
            if (item == null) {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            element(xml, library, item, true);
            count = 1;
        } else {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // The container carries only size, the number of elements in this answer. Plex itself also
        // gives totalSize and offset when a page is asked for, but this stub leaves them out, so
        // the full count of a section or of an item's children is never told.
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MediaContainer size=\"" + count + "\">" + xml + "</MediaContainer>";
        StandInServer.send(ex, 200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // Shows and seasons are Directory elements, movies and episodes Video elements; the full form
    // adds the Media and Part elements of a Video.
    private void element(StringBuilder xml, JSONObject library, JSONObject item, boolean full) throws Exception {
        String ratingKey = item.getString("ratingKey"), type = item.getString("type");
        boolean directory = type.equals("show") || type.equals("season");
        String tag = directory ? "Directory" : "Video";
        xml.append('<').append(tag).append(" ratingKey=\"").append(ratingKey).append("\" key=\"/library/metadata/").append(ratingKey)
                .append(directory ? "/children" : "").append("\" type=\"").append(type)
                .append("\" title=\"").append(esc(item.getString("title")))
                .append("\" summary=\"").append(esc(item.optString("summary")))
                .append("\" year=\"").append(item.optString("year"))
                .append("\" thumb=\"/library/metadata/").append(ratingKey).append("/thumb\" art=\"/library/metadata/").append(ratingKey).append("/art\"");
        JSONObject parent = find(library.getJSONArray("items"), "ratingKey", item.optString("parent"));
        JSONObject grandparent = parent == null ? null : find(library.getJSONArray("items"), "ratingKey", parent.optString("parent"));
        if (type.equals("episode") && grandparent != null) {
            xml.append(" grandparentThumb=\"/library/metadata/").append(grandparent.getString("ratingKey")).append("/thumb\"");
        }
        JSONArray parts = item.optJSONArray("parts");
        if (parts != null) xml.append(" duration=\"").append(item.getLong("duration")).append('"');
        if (!full || parts == null) {
            xml.append("/>");
            return;
        }
        xml.append("><Media duration=\"").append(item.getLong("duration")).append("\">");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            // Part keys here take the form /library/parts/<id>/file, which the parts branch of
            // handle serves. Plex's own part keys also carry a timestamp and a file name with its
            // extension before the file.
            xml.append("<Part id=\"").append(part.getString("id")).append("\" key=\"/library/parts/").append(part.getString("id"))
                    .append("/file\" size=\"").append(server.fileSize(part.getString("file"))).append("\"/>");
        }
        xml.append("</Media></").append(tag).append('>');
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
