/*
 * Static helpers over the "ui_state" SharedPreferences for the last category and channel, the
 * parental lock and PIN, per-channel audio track choices, and an encrypted snapshot of the last
 * channel. A channel's identity is the first non-blank of tvgId and tvgName, or a fallback field,
 * trimmed and lowercased behind a type prefix. channelKey uses that identity as it is, while
 * audioKey hashes it with SHA-256. loadAudioChoice looks under the current key first and then
 * under two older key formats. A hit in the middle format is copied to the current key.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public final class ChannelPrefs {
    public static final ChannelPrefs INSTANCE = new ChannelPrefs();
    public static final java.util.ArrayList entries = new java.util.ArrayList();

    // Preference key for the audio track choice, derived from a hash of the channel identity
    public static String audioKey(Channel channel) {
        String identity;
        String tvgId = channel.tvgId;
        // Precedence example: a tvgId of " CT1 " gives "id|ct1", whatever tvgName and name hold.
        if (tvgId != null && !StringsKt.isBlank(tvgId)) {
            String trim = StringsKt.trim(channel.tvgId).toString();
            Locale locale = Locale.ROOT;
            identity = "id|".concat(trim.toLowerCase(locale));
        } else {
            String tvgName = channel.tvgName;
            if (tvgName != null && !StringsKt.isBlank(tvgName)) {
                String trim2 = StringsKt.trim(tvgName).toString();
                Locale locale2 = Locale.ROOT;
                identity = "tvg|".concat(trim2.toLowerCase(locale2));
            } else {
                String trim3 = StringsKt.trim(channel.name).toString();
                Locale locale3 = Locale.ROOT;
                // Unlike channelKey, the last fallback here is the name, not the URL. Channels
                // without tvg fields that share a name therefore share one audio choice.
                identity = "name|".concat(trim3.toLowerCase(locale3));
            }
        }
        // Keeps the first 24 hex characters, which are the first 12 digest bytes, giving a
        // 30-character key such as "audio_" followed by those 24 characters.
        return "audio_".concat(StringsKt.take(sha256Hex(identity), 24));
    }

    /**
     * Uses the same precedence as audioKey but falls back to the URL and stays unhashed. The
     * result is the value matched against the locked and unlocked string sets.
     */
    public static String channelKey(Channel channel) {
        String key;
        String tvgId = channel.tvgId;
        if (tvgId != null && !StringsKt.isBlank(tvgId)) {
            String trim = StringsKt.trim(channel.tvgId).toString();
            Locale locale = Locale.ROOT;
            key = "id|".concat(trim.toLowerCase(locale));
        } else {
            String tvgName = channel.tvgName;
            if (tvgName != null && !StringsKt.isBlank(tvgName)) {
                String trim2 = StringsKt.trim(tvgName).toString();
                Locale locale2 = Locale.ROOT;
                key = "tvg|".concat(trim2.toLowerCase(locale2));
            } else {
                String trim3 = StringsKt.trim(channel.url).toString();
                Locale locale3 = Locale.ROOT;
                key = "url|".concat(trim3.toLowerCase(locale3));
            }
        }
        return key;
    }

    public static boolean isLocked(android.content.Context context, Channel channel) {
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(channel, "channel");
        // When parental control is off, no channel is locked, whatever the stored sets contain.
        if (!isParentalEnabled(context)) {
            return false;
        }
        String channelKey = channelKey(channel);
        Set emptySet = SetsKt.emptySet();
        Set lockedKeys = context.getSharedPreferences("ui_state", 0).getStringSet("locked_channels", emptySet);
        // An explicit lock entry wins before the group rule is checked.
        if ((lockedKeys != null ? CollectionsKt.toSet(lockedKeys) : emptySet).contains(channelKey)) {
            return true;
        }
        // Channels in the "XXX" group are locked unless explicitly unlocked
        String group = channel.group;
        if (group == null) {
            return false;
        }
        // The group is trimmed and compared ignoring case, so " xxx " also matches.
        String trimmedGroup = StringsKt.trim(group).toString();
        if (trimmedGroup != null && trimmedGroup.equalsIgnoreCase("XXX")) {
            Set unlockedKeys = context.getSharedPreferences("ui_state", 0).getStringSet("xxx_unlocked_channels", emptySet);
            return !(unlockedKeys != null ? CollectionsKt.toSet(unlockedKeys) : emptySet).contains(channelKey);
        }
        return false;
    }

    public static boolean isParentalEnabled(android.content.Context context) {
        Intrinsics.checkNotNullParameter(context, "c");
        // Defaults to true, so parental control applies until it is explicitly stored as false.
        return context.getSharedPreferences("ui_state", 0).getBoolean("parental_enabled", true);
    }

    public static String lastCategory(AppCompatActivity context) {
        Intrinsics.checkNotNullParameter(context, "c");
        String string = context.getSharedPreferences("ui_state", 0).getString("last_category", "Všetky");
        // The second null check covers the nullable return of getString; either way the same
        // default category comes back.
        return string == null ? "Všetky" : string;
    }

    public static int lastChannel(android.content.Context context) {
        Intrinsics.checkNotNullParameter(context, "c");
        // With nothing saved, this returns 0, the first position.
        return context.getSharedPreferences("ui_state", 0).getInt("last_channel", 0);
    }

    public static AudioPreference loadAudioChoice(android.content.Context context, Channel channel) {
        try {
            Intrinsics.checkNotNullParameter(context, "c");
            Intrinsics.checkNotNullParameter(channel, "channel");
            android.content.SharedPreferences prefs = context.getSharedPreferences("ui_state", 0);
            // The current key format is tried first. A missing, blank or unparsable value yields
            // null and falls through to the older formats.
            AudioPreference choice = parseAudioChoice(prefs.getString(audioKey(channel), null));
            if (choice != null) {
                return choice;
            }
            // Older key format: hash of all identity fields; migrated to the current key when found
            String identity = channel.tvgId;
            if (identity == null) {
                identity = "";
            }
            String trimmedTvgId = StringsKt.trim(identity).toString();
            String tvgNameOrEmpty = channel.tvgName;
            if (tvgNameOrEmpty == null) {
                tvgNameOrEmpty = "";
            }
            String trimmedTvgName = StringsKt.trim(tvgNameOrEmpty).toString();
            String trimmedName = StringsKt.trim(channel.name).toString();
            String groupOrEmpty = channel.group;
            if (groupOrEmpty == null) {
                groupOrEmpty = "";
            }
            // Joins tvgId, tvgName, name and group, with nulls as empty strings, then lowercases.
            // Example: a null tvgId, tvgName "A", name "B " and group "News" give "|a|b|news".
            String legacyIdentity = String.join("|", trimmedTvgId, trimmedTvgName, trimmedName, StringsKt.trim(groupOrEmpty).toString()).toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(legacyIdentity, "toLowerCase(...)");
            AudioPreference legacyChoice = parseAudioChoice(prefs.getString("audio_".concat(StringsKt.take(sha256Hex(legacyIdentity), 24)), null));
            if (legacyChoice != null) {
                Intrinsics.checkNotNullParameter(context, "c");
                Intrinsics.checkNotNullParameter(channel, "channel");
                JSONObject migrated = new JSONObject().put("engine", legacyChoice.engine).put("index", legacyChoice.index).put("rawName", legacyChoice.rawName).put("displayName", legacyChoice.displayName);
                // commit writes synchronously, so the copy exists before the choice is returned.
                // The legacy entry is not removed.
                context.getSharedPreferences("ui_state", 0).edit().putString(audioKey(channel), migrated.toString()).commit();
                return legacyChoice;
            }
            // Oldest key format: String.hashCode of the first non-blank identifier, value is the track name only
            String tvgId = channel.tvgId;
            String nonBlankTvgId = (tvgId == null || StringsKt.isBlank(tvgId)) ? null : tvgId;
            if (nonBlankTvgId == null) {
                String tvgName = channel.tvgName;
                identity = (tvgName == null || StringsKt.isBlank(tvgName)) ? null : tvgName;
                if (identity == null) {
                    identity = channel.name;
                }
            } else {
                identity = nonBlankTvgId;
            }
            // This format has no type prefix, and the key uses String.hashCode in decimal, which
            // can carry a minus sign after "audio_".
            String oldestIdentity = StringsKt.trim(identity).toString().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(oldestIdentity, "toLowerCase(...)");
            String trackName = prefs.getString("audio_" + oldestIdentity.hashCode(), null);
            if (trackName != null) {
                if (StringsKt.isBlank(trackName)) {
                    trackName = null;
                }
                if (trackName != null) {
                    // Only a track name was stored in this format, so the index is -1, the engine
                    // is empty and the name fills both the raw and display fields.
                    return new AudioPreference(-1, "", trackName, trackName);
                }
            }
            return null;
        } catch (Throwable error) {
            // Rethrows the caught Throwable unchanged, including checked exceptions; the return
            // never completes normally.
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns null for null or blank input and for JSON that fails to parse. Missing fields become
     * an index of -1 and empty strings, because optString and optInt fall back to those values.
     */
    public static AudioPreference parseAudioChoice(String json) {
        Object parsed;
        if (json == null || StringsKt.isBlank(json)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            String engine = jSONObject.optString("engine");
            Intrinsics.checkNotNullExpressionValue(engine, "optString(...)");
            int index = jSONObject.optInt("index", -1);
            String rawName = jSONObject.optString("rawName");
            Intrinsics.checkNotNullExpressionValue(rawName, "optString(...)");
            String displayName = jSONObject.optString("displayName");
            Intrinsics.checkNotNullExpressionValue(displayName, "optString(...)");
            parsed = new AudioPreference(index, engine, rawName, displayName);
        } catch (Throwable error) {
            parsed = ResultKt.createFailure(error);
        }
        // parsed holds either the built preference or the failure marker, so any parse error
        // becomes null instead of propagating.
        return parsed instanceof Result.Failure ? null : (AudioPreference) parsed;
    }

    public static void saveCategory(android.content.Context context, String value) {
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(value, "value");
        context.getSharedPreferences("ui_state", 0).edit().putString("last_category", value).apply();
    }

    public static void saveLastChannel(android.content.Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "c");
        context.getSharedPreferences("ui_state", 0).edit().putInt("last_channel", index).apply();
    }

    public static void saveChannelSnapshot(android.content.Context context, Channel channel, int globalPos) {
        try {
            Intrinsics.checkNotNullParameter(context, "c");
            Intrinsics.checkNotNullParameter(channel, "channel");
            // org.json drops a key when put is given a null value, so absent optional fields such
            // as tvgId are left out of the snapshot instead of being stored as null.
            JSONObject snapshot = new JSONObject().put("name", channel.name).put("url", channel.url).put("tvgId", channel.tvgId).put("tvgName", channel.tvgName).put("group", channel.group).put("catchup", channel.catchup).put("catchupSource", channel.catchupSource).put("catchupDays", channel.catchupDays).put("player", channel.player).put("globalPos", globalPos);
            android.content.SharedPreferences.Editor edit = context.getSharedPreferences("ui_state", 0).edit();
            SecureRandom random = SecureStorageKt.random;
            String json = snapshot.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            // The snapshot is stored encrypted
            edit.putString("last_channel_snapshot", SecureStorageKt.encryptString(context, json)).apply();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String sha256Hex(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = messageDigest.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits. Formatter adds 256 to a negative
                // Byte, so the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Without a stored PIN hash the default PIN "0000" applies
    public static boolean checkPin(android.content.Context context, String pin) {
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(pin, "pin");
        String storedHash = context.getSharedPreferences("ui_state", 0).getString("parental_pin_hash", null);
        // A blank stored hash counts as no hash.
        if (storedHash == null || StringsKt.isBlank(storedHash)) {
            return pin.equals("0000");
        }
        // The entered PIN is hashed the same way and compared as a lowercase hex string.
        return storedHash.equals(sha256Hex(pin));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so the original Throwable is thrown as it
        // is without being wrapped.
        throw (T) thrown;
    }
}
