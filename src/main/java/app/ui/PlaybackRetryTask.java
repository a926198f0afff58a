package app.ui;

import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;

import java.util.Iterator;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Tracks;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Ref;

/**
 * Delayed check posted later by a listener or an activity. Kind 0, from the player constructor,
 * looks again for a group with b.c == 1. Kind 1 plays a stored item.
 */
public final class PlaybackRetryTask implements Runnable {
    public final int kind;
    public final long requestId;
    public final Object target;
    public final AppCompatActivity activity;
    public final Object json;

    public PlaybackRetryTask(Ref.LongRef requestCounter, long requestId, BeltatorActivity beltatorActivity, JSONObject jSONObject) {
        this.kind = 1;
        this.target = requestCounter;
        this.requestId = requestId;
        this.activity = beltatorActivity;
        this.json = jSONObject;
    }

    public PlaybackRetryTask(ExoPlayerListener exoPlayerListener, PlayerActivity playerActivity, long requestId, Player player) {
        this.kind = 0;
        this.target = exoPlayerListener;
        this.requestId = requestId;
        this.activity = playerActivity;
        this.json = player;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.json;
        AppCompatActivity activityHost = this.activity;
        long j = this.requestId;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                ExoPlayerListener exoPlayerListener = (ExoPlayerListener) obj2;
                // The listener has already finished its check, so nothing is left to do.
                if (exoPlayerListener.finished) {
                    return;
                }
                int i = PlayerActivity.DEFAULT_INDEX;
                PlayerActivity playerActivity = (PlayerActivity) activityHost;
                // The task is stale if the request was replaced or another player took over since
                // it was posted.
                if (!playerActivity.isActiveRequest(j) || playerActivity.exoPlayer != ((Player) obj)) {
                    return;
                }
                Iterator it = ((Player) obj).getCurrentTracks().getGroups().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        // Still no audio group: give up on this player.
                        exoPlayerListener.finished = true;
                        PlayerActivity.switchToVlc(playerActivity, j);
                        return;
                    } else if (((Tracks.Group) it.next()).getMediaTrackGroup().type == 1) {
                        return;
                    }
                }
            default:
                Ref.LongRef requestCounter = (Ref.LongRef) obj2;
                // The item plays only while the counter still equals the requestId captured when
                // the task was posted.
                if (requestCounter.element != j) {
                    return;
                }
                ((BeltatorActivity) activityHost).playStoredItem((JSONObject) obj);
                return;
        }
    }
}
