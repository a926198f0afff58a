/*
 * Runnable posted with a delay whose work is dropped if its request has since been superseded.
 * Each constructor fixes the kind. The ExoPlayerListener form checks the same player again for an
 * audio group and switches to VLC when there is still none. The Ref.LongRef form plays a stored
 * JSON item only while the shared counter still holds the request id captured at posting.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;

import java.util.Iterator;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Ref;

/**
 * Delayed check posted later by a listener or an activity. Kind 0, from the player constructor,
 * looks again for an audio track group. Kind 1 plays a stored item.
 */
public final class PlaybackRetryTask implements Runnable {
    public final int kind;
    public final long requestId;
    /**
     * Either the ExoPlayerListener (kind 0) or the shared request counter (kind 1); run casts it
     * by kind.
     */
    public final Object target;
    public final AppCompatActivity activity;
    /**
     * Either the Player (kind 0) or the JSONObject item to play (kind 1).
     */
    public final Object payload;

    public PlaybackRetryTask(Ref.LongRef requestCounter, long requestId, BeltatorActivity activity, JSONObject item) {
        this.kind = 1;
        this.target = requestCounter;
        this.requestId = requestId;
        this.activity = activity;
        this.payload = item;
    }

    public PlaybackRetryTask(ExoPlayerListener exoPlayerListener, PlayerActivity playerActivity, long requestId, Player player) {
        this.kind = 0;
        this.target = exoPlayerListener;
        this.requestId = requestId;
        this.activity = playerActivity;
        this.payload = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object payload = this.payload;
        AppCompatActivity activity = this.activity;
        long requestId = this.requestId;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ExoPlayerListener exoPlayerListener = (ExoPlayerListener) target;
                // A listener that has already judged its audio groups leaves nothing to do.
                if (exoPlayerListener.finished) {
                    return;
                }
                PlayerActivity playerActivity = (PlayerActivity) activity;
                // Stale when the activity has moved to another request or replaced its player.
                if (!playerActivity.isActiveRequest(requestId) || playerActivity.exoPlayer != ((Player) payload)) {
                    return;
                }
                Iterator it = ((Player) payload).getCurrentTracks().getGroups().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        // Still no audio group: give up on this player.
                        exoPlayerListener.finished = true;
                        PlayerActivity.switchToVlc(playerActivity, requestId);
                        return;
                    } else if (((Tracks.Group) it.next()).getMediaTrackGroup().type == C.TRACK_TYPE_AUDIO) {
                        return;
                    }
                }
            default:
                Ref.LongRef requestCounter = (Ref.LongRef) target;
                // A counter that has moved on, for example to 8 when this task holds 7, means a
                // newer request has started, so this item is not played.
                if (requestCounter.element != requestId) {
                    return;
                }
                ((BeltatorActivity) activity).playStoredItem((JSONObject) payload);
                return;
        }
    }
}
