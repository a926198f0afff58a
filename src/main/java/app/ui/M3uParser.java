/*
 * Reads M3U playlist text line by line into a Playlist of Channel entries plus the distinct
 * http(s) EPG URLs from any epg-api attribute. An #EXTINF line is held as pending until the next
 * line that doesn't start with #. If that line is an http(s) URL, the pending line's quoted
 * attributes and the text after its first comma become one Channel; otherwise the entry is
 * dropped. Blank lines and #EXTM3U headers are skipped, and an IOException from the reader is
 * rethrown unchecked.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

// Parses M3U/M3U8 playlists into channels and EPG source URLs.
public abstract class M3uParser {
    /**
     * Captures key and double-quoted value pairs such as tvg-id="abc"; keys are stored lowercased,
     * and a later duplicate key overwrites an earlier one.
     */
    public static final Regex attributePattern = new Regex("([A-Za-z0-9_-]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * Accepts a double-quoted, single-quoted or bare value, ignoring case; only one of the three
     * groups is non-empty per match.
     */
    public static final Regex epgApiPattern = new Regex("epg-api\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s]+))", RegexOption.IGNORE_CASE);

    public static Playlist parse(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // 8192 is the reader's buffer size in chars.
        return parseReader(new BufferedReader(new StringReader(text), 8192));
    }
    public static Playlist parseReader(BufferedReader reader) {
        try {
        final Set<String> epgUrls = new LinkedHashSet<>();
        final ArrayList<Channel> channels = new ArrayList<>();
        // Holds the last #EXTINF line not yet paired with a stream line; a second #EXTINF replaces
        // it.
        String pending = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Strip a leading BOM so the #EXTM3U header is still recognised on the first line.
            final String trimmed = StringsKt.removePrefix(StringsKt.removeSuffix(StringsKt.trim(line).toString(), "\r"), "\uFEFF");
            if (StringsKt.isBlank(trimmed)) continue;
            if (StringsKt.contains(trimmed, "epg-api", true)) {
                Iterator<MatchResult> matches = epgApiPattern.findAll(trimmed, 0).iterator();
                while (matches.hasNext()) {
                    String captured = null;
                    // Drops group 0, the whole match, and takes the first non-blank alternative.
                    for (String segment : CollectionsKt.drop(matches.next().getGroupValues(), 1)) {
                        if (!StringsKt.isBlank(segment)) { captured = segment; break; }
                    }
                    // A value may list several URLs separated by commas; each is trimmed and only
                    // http(s) ones are kept. The LinkedHashSet drops repeats and keeps first-seen
                    // order.
                    for (String candidate : StringsKt.split(captured != null ? captured : "", new char[]{','}, false, 0)) {
                        String url = StringsKt.trim(candidate).toString();
                        if (StringsKt.startsWith(url, "http://", true) || StringsKt.startsWith(url, "https://", true)) epgUrls.add(url);
                    }
                }
            }
            // Tested after the epg-api scan, so a header line carrying epg-api still adds its
            // URLs.
            if (StringsKt.startsWith(trimmed, "#EXTM3U", true)) continue;
            if (StringsKt.startsWith(trimmed, "#EXTINF", true)) {
                // Other # lines, such as grouping tags, leave pending untouched.
                pending = trimmed;
            } else if (!StringsKt.startsWith(trimmed, "#", false) && pending != null) {
                // A stream line that is not an http(s) URL drops the pending #EXTINF entry.
                if (!StringsKt.startsWith(trimmed, "http://", true) && !StringsKt.startsWith(trimmed, "https://", true)) {
                    pending = null;
                    continue;
                }
                Map<String, String> attrs = new LinkedHashMap<>();
                Iterator<MatchResult> attributeMatches = attributePattern.findAll(pending, 0).iterator();
                while (attributeMatches.hasNext()) {
                    MatchResult match = attributeMatches.next();
                    String key = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
                    attrs.put(key, match.getGroupValues().get(2));
                }
                // With no comma, the whole #EXTINF line becomes the name. Example: #EXTINF:-1
                // tvg-id="a",News yields News. A blank name falls back to tvg-name, then tvg-id,
                // then a fixed label.
                String name = StringsKt.trim(StringsKt.substringAfter(pending, ',', pending)).toString();
                if (StringsKt.isBlank(name)) {
                    String fallback = attrs.get("tvg-name");
                    name = fallback != null ? fallback : attrs.get("tvg-id");
                    if (name == null) name = "Kanál";
                }
                String group = attrs.get("group-title");
                if (group != null) group = StringsKt.trim(group).toString();
                String groupTitle = group != null && !StringsKt.isBlank(group) ? group : null;
                String catchupDays = attrs.get("catchup-days");
                // A missing or non-numeric catchup-days becomes 0; for example "7" gives 7 and
                // "7d" gives 0.
                Integer parsedDays = catchupDays != null ? StringsKt.toIntOrNull(catchupDays) : null;
                int catchupDaysInt = parsedDays != null ? parsedDays : 0;
                String player = attrs.get("player");
                if (player != null) player = StringsKt.trim(player).toString();
                channels.add(new Channel(name, trimmed, attrs.get("tvg-id"), attrs.get("tvg-name"), groupTitle,
                    attrs.get("catchup"),
                    attrs.get("catchup-source"),
                    catchupDaysInt,
                    player != null && !StringsKt.isBlank(player) ? player : null));
                pending = null;
            }
        }
        return new Playlist(channels, CollectionsKt.toList(epgUrls));
        } catch (IOException e) {
            // sneakyThrow's unchecked generic cast lets the IOException leave without a throws
            // clause. Its RuntimeException return type only lets this line be written as throw.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
