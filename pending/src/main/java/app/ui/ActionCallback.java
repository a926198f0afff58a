package app.ui;

import android.content.Intent;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

/**
 * One callback for several actions. The branch decides how value, context, payload and extra are
 * cast, so a branch built with the wrong argument types throws ClassCastException.
 */
public final class ActionCallback implements F1.l_2 {
    public final int branch;
    public final Object context;
    public final Object payload;
    public final Object extra;

    public ActionCallback(Object context, Object payload, Object extra, int branch) {
        this.branch = branch;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object b(Object value) {
        Object context = this.context;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (this.branch) {
            // Branch 0: value is the start position in ms. The ident is "skt_" + video id, e.g. id
            // 42 gives "skt_42".
            case 0: {
                long longMs = (Long) value;
                int activity = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                BeltatorActivity xa = (BeltatorActivity) context;
                Intent intent = new Intent(xa, BeltatorPlayerActivity.class)
                        .putExtra("beltator_url", (String) payload);
                ManualVideo video = (ManualVideo) extra;
                xa.startActivity(intent.putExtra("beltator_title", video.title)
                        .putExtra("beltator_file_ident", "skt_" + video.id).putExtra("beltator_start_ms", longMs));
                return u1.g_2.c;
            }
            // Branch 1: value is a list index. Returns false when o0 gives null for it; otherwise
            // opens the file menu and returns true.
            case 1: {
                int index = (Integer) value;
                int activity = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                JSONObject jSONObject = (JSONObject) v1.i.o0(index, (ArrayList) extra);
                boolean found;
                if (jSONObject == null) {
                    found = false;
                } else {
                    String optString = jSONObject.optString("id");
                    // When W holds for id, the url is used as ident. Likewise payload replaces
                    // title when W holds for it.
                    String ident = K1.i.W(optString) ? jSONObject.optString("url") : optString;
                    String title = jSONObject.optString("title");
                    if (K1.i.W(title)) {
                        title = (String) payload;
                    }
                    G1.g_2.b(ident);
                    G1.g_2.b(title);
                    String url = jSONObject.optString("url");
                    G1.g_2.d(url, "optString(...)");
                    BeltatorActivity xa = (BeltatorActivity) context;
                    xa.showFileMenu("skt", ident, title, url, xa.currentType);
                    found = true;
                }
                return found;
            }
            // Branch 2: the file name is used as both the title and the display name, and value is
            // the start ms.
            case 2: {
                long longMs = (Long) value;
                int activity = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                WebshareFile file = (WebshareFile) payload;
                String ident = file.ident;
                String name = file.name;
                ((BeltatorActivity) context).resolveWebshare(ident, name, (Session) extra, name, longMs);
                return u1.g_2.c;
            }
            case 3: {
                long longMs = (Long) value;
                int activity = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                VideoFile file2 = (VideoFile) payload;
                String fileName = file2.fileName;
                ((BeltatorActivity) context).resolveFastShare(file2, (Account) extra, longMs, fileName);
                return u1.g_2.c;
            }
            // Branch 4: the index must be valid for tracks or get throws. The same list index is
            // saved with the track name.
            case 4: {
                int index = (Integer) value;
                int activity = BeltatorPlayerActivity.NONE;
                ArrayList tracks = (ArrayList) payload;
                int id = ((MediaPlayer.TrackDescription) tracks.get(index)).id;
                ((MediaPlayer) context).setAudioTrack(id);
                String name = ((MediaPlayer.TrackDescription) tracks.get(index)).name;
                ((BeltatorPlayerActivity) extra).saveTrackPrefs(index, null, name);
                return u1.g_2.c;
            }
            // Default: each entry of context must hold a group in g and a Number in h. The prefs
            // receive the list index, not trackIndex within the group.
            default: {
                int index = (Integer) value;
                int activity = BeltatorPlayerActivity.NONE;
                u1.b_2 pair = (u1.b_2) ((ArrayList) context).get(index);
                T.a0_2 trackGroup = (T.a0_2) pair.g;
                int trackIndex = ((Number) pair.h).intValue();
                a0.E_2 player = (a0.E_2) payload;
                n0.k_2 parameters = (n0.k_2) player.G();
                parameters.getClass();
                n0.j_2 builder = new n0.j_2(parameters);
                builder.e(new T.W_2(trackGroup.b, BeltatorUtils.singletonListOf(Integer.valueOf(trackIndex))));
                player.V(builder.a());
                T.p_2 trackFormat = trackGroup.a(trackIndex);
                G1.g_2.d(trackFormat, "getTrackFormat(...)");
                String str = trackFormat.b;
                ((BeltatorPlayerActivity) extra).saveTrackPrefs(index, trackFormat.d, str);
                return u1.g_2.c;
            }
        }
    }

    /**
     * Shortcut for branch 1. The argument order differs from the general constructor: extra comes
     * first, then context, then payload.
     */
    public ActionCallback(ArrayList extra, BeltatorActivity context, String payload) {
        this.branch = 1;
        this.extra = extra;
        this.context = context;
        this.payload = payload;
    }
}
