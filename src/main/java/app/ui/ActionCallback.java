package app.ui;

import android.content.Intent;

import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

/**
 * One callback for several actions. The kind decides how value, context, payload and extra are
 * cast, so a kind built with the wrong argument types throws ClassCastException.
 */
public final class ActionCallback implements Function1 {
    public final int kind;
    public final Object context;
    public final Object payload;
    public final Object extra;

    public ActionCallback(Object context, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object value) {
        Object context = this.context;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (this.kind) {
            // Kind 0: value is the start position in ms. The ident is "skt_" + video id, e.g. id
            // 42 gives "skt_42".
            case 0: {
                long longMs = (Long) value;
                BeltatorActivity beltatorActivity = (BeltatorActivity) context;
                Intent intent = new Intent(beltatorActivity, BeltatorPlayerActivity.class)
                        .putExtra("beltator_url", (String) payload);
                ManualVideo video = (ManualVideo) extra;
                beltatorActivity.startActivity(intent.putExtra("beltator_title", video.title)
                        .putExtra("beltator_file_ident", "skt_" + video.id).putExtra("beltator_start_ms", longMs));
                return Unit.INSTANCE;
            }
            // Kind 1: value is a list index. Returns false when nothing is at that index, otherwise
            // opens the file menu and returns true.
            case 1: {
                int index = (Integer) value;
                JSONObject jSONObject = (JSONObject) CollectionsKt.getOrNull((ArrayList) extra, index);
                boolean found;
                if (jSONObject == null) {
                    found = false;
                } else {
                    String optString = jSONObject.optString("id");
                    // When id is blank, the url is used as ident. Likewise payload replaces
                    // title when it is blank.
                    String ident = StringsKt.isBlank(optString) ? jSONObject.optString("url") : optString;
                    String title = jSONObject.optString("title");
                    if (StringsKt.isBlank(title)) {
                        title = (String) payload;
                    }
                    Intrinsics.checkNotNull(ident);
                    Intrinsics.checkNotNull(title);
                    String url = jSONObject.optString("url");
                    Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                    BeltatorActivity beltatorActivity = (BeltatorActivity) context;
                    beltatorActivity.showFileMenu("skt", ident, title, url, beltatorActivity.currentType);
                    found = true;
                }
                return found;
            }
            // Kind 2: the file name is used as both the title and the display name, and value is
            // the start ms.
            case 2: {
                long longMs = (Long) value;
                WebshareFile file = (WebshareFile) payload;
                String ident = file.ident;
                String name = file.name;
                ((BeltatorActivity) context).resolveWebshare(ident, name, (Session) extra, name, longMs);
                return Unit.INSTANCE;
            }
            case 3: {
                long longMs = (Long) value;
                FastShareFile fastShareFile = (FastShareFile) payload;
                String fileName = fastShareFile.fileName;
                ((BeltatorActivity) context).resolveFastShare(fastShareFile, (Account) extra, longMs, fileName);
                return Unit.INSTANCE;
            }
            // Kind 4: the index must be valid for tracks or get throws. The same list index is
            // saved with the track name.
            case 4: {
                int index = (Integer) value;
                ArrayList tracks = (ArrayList) payload;
                int id = ((MediaPlayer.TrackDescription) tracks.get(index)).id;
                ((MediaPlayer) context).setAudioTrack(id);
                String name = ((MediaPlayer.TrackDescription) tracks.get(index)).name;
                ((BeltatorPlayerActivity) extra).saveAudioPreference(index, null, name);
                return Unit.INSTANCE;
            }
            // Default: each entry of context must hold a group first and a Number second. The prefs
            // receive the list index, not trackIndex within the group.
            default: {
                int index = (Integer) value;
                Pair pair = (Pair) ((ArrayList) context).get(index);
                Tracks.Group trackGroup = (Tracks.Group) pair.getFirst();
                int trackIndex = ((Number) pair.getSecond()).intValue();
                ExoPlayer player = (ExoPlayer) payload;
                TrackSelectionParameters parameters = player.getTrackSelectionParameters();
                TrackSelectionParameters.Builder builder = parameters.buildUpon();
                builder.setOverrideForType(new TrackSelectionOverride(trackGroup.getMediaTrackGroup(), trackIndex));
                player.setTrackSelectionParameters(builder.build());
                Format trackFormat = trackGroup.getTrackFormat(trackIndex);
                Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                String label = trackFormat.label;
                ((BeltatorPlayerActivity) extra).saveAudioPreference(index, trackFormat.language, label);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Shortcut for kind 1. The argument order differs from the general constructor: extra comes
     * first, then context, then payload.
     */
    public ActionCallback(ArrayList extra, BeltatorActivity context, String payload) {
        this.kind = 1;
        this.extra = extra;
        this.context = context;
        this.payload = payload;
    }
}
