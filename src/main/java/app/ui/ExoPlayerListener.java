/*
 * Reacts to Media3 player events for one playback request of a PlayerActivity, and ignores every
 * event once the activity has moved to another request or another player. Timeline changes and the
 * ready state apply a pending timeshift rewind offset or seek position, each consumed after one
 * use. Reaching the ready state also posts a 15000 ms PlayerPositionRunnable and a series of
 * delayed TrackSelectionTasks, while the ended state either hides or restarts. Track changes check
 * for a playable audio group and post a PlaybackRetryTask when none is seen yet. Errors get one
 * in-place retry for code 1002 before falling back to scheduleRestart.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class ExoPlayerListener implements Player.Listener {
    public final PlayerActivity activity;
    public final Player player;
    /**
     * Request this listener belongs to; each callback passes it to activity.isActiveRequest so
     * callbacks from a replaced request do nothing.
     */
    public final long requestId;
    /**
     * Set on the first code 1002 retry, so onPlayerError retries in place at most once per
     * listener.
     */
    public boolean retried;
    /**
     * Set once an audio group has been judged, here or by PlaybackRetryTask; it stops later
     * onTracksChanged calls and pending retry tasks for this listener.
     */
    public boolean finished;

    public ExoPlayerListener(PlayerActivity activity, long requestId, Player player, long startTime) {
        this.activity = activity;
        this.requestId = requestId;
        this.player = player;
    }

    @Override public void onTimelineChanged(Timeline timeline, int reason) {
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.exoPlayer != this.player || !this.activity.timeshiftActive) return;
        Number offset = this.activity.rewindOffset;
        // Without a pending offset there is nothing to apply.
        if (offset == null) return;
        Number position = this.activity.getProgramPosition(this.player, offset.longValue());
        // A null position leaves rewindOffset set, so a later timeline change or the ready state
        // can still apply it.
        if (position == null) return;
        this.player.seekTo(position.longValue());
        // Cleared only after the seek, so the offset is applied once.
        this.activity.rewindOffset = null;
    }

    @Override public void onPlaybackStateChanged(int state) {
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.exoPlayer != this.player) return;
        Handler handler = this.activity.handler;
        // Player state 3 is Player.STATE_READY and 4 is Player.STATE_ENDED; all other states
        // return without action.
        if (state != 3) {
            if (state == 4) {
                // With a program loaded, the end posts PlayerActionTask kind 19 instead of
                // scheduling a restart.
                if (this.activity.hasProgram) {
                    PlayerActionTask hideRunnable = new PlayerActionTask(this.activity, 19);
                    handler.post(hideRunnable);
                    return;
                }
                this.activity.scheduleRestart();
            }
            return;
        }
        this.activity.isBuffering = true;
        PlayerActionTask restartTask = this.activity.restartTask;
        // The ready state cancels any pending restart before posting PlayerPositionRunnable kind 0
        // for 15000 ms later.
        handler.removeCallbacks(restartTask);
        // Every transition into the ready state posts this runnable and the track tasks below
        // again, as nothing here checks for an earlier ready event.
        PlayerPositionRunnable timeoutRunnable = new PlayerPositionRunnable(this.activity, this.requestId, 0);
        handler.postDelayed(timeoutRunnable, 15000L);
        SystemClock.elapsedRealtime();
        handler.removeCallbacks(restartTask);
        // Timeshift mode applies rewindOffset, otherwise lastSeekTime is used; only the current
        // mode's value is consumed.
        if (this.activity.timeshiftActive) {
            Number offset = this.activity.rewindOffset;
            if (offset != null) {
                Number position = this.activity.getProgramPosition(this.player, offset.longValue());
                if (position != null) {
                    this.player.seekTo(position.longValue());
                    this.activity.rewindOffset = null;
                }
            }
        } else {
            Number seekTime = this.activity.lastSeekTime;
            if (seekTime != null) {
                long ms = seekTime.longValue();
                // A negative seek time is not sought but is still cleared, so -1 is dropped and
                // the field becomes null.
                if (ms >= 0) this.player.seekTo(ms);
                this.activity.lastSeekTime = null;
            }
        }
        // channelChanged is consumed here, so the kind 1 track task runs once per change, 120 ms
        // later.
        if (this.activity.channelChanged) {
            this.activity.channelChanged = false;
            TrackSelectionTask trackTask = new TrackSelectionTask(this.activity, this.player, 1);
            handler.postDelayed(trackTask, 120L);
        }
        // Four kind 0 track tasks run at 0, 500, 1500 and 3000 ms, all for this player.
        long[] delays = {0L, 500L, 1500L, 3000L};
        for (int n = 0; n < 4; n++) {
            long delay = delays[n];
            TrackSelectionTask task = new TrackSelectionTask(this.activity, this.player, 0);
            handler.postDelayed(task, delay);
        }
    }

    @Override public void onTracksChanged(Tracks tracks) {
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.exoPlayer != this.player || this.finished) return;
        // This first scan only finds out whether any audio group exists.
        Iterable trackGroups = tracks.getGroups();
        Iterator iter = trackGroups.iterator();
        while (iter.hasNext()) {
            if (((Tracks.Group) iter.next()).getMediaTrackGroup().type == 1) {
                // Set before the support check, so whatever the outcome, later track changes for
                // this listener are ignored.
                this.finished = true;
                // Only audio groups (type 1) are collected, matching the test above.
                ArrayList audioGroups = new ArrayList();
                Iterator filterIter = trackGroups.iterator();
                while (filterIter.hasNext()) {
                    Object trackGroup = filterIter.next();
                    if (((Tracks.Group) trackGroup).getMediaTrackGroup().type == 1) audioGroups.add(trackGroup);
                }
                if (!audioGroups.isEmpty()) {
                    groups:
                    for (Object item : audioGroups) {
                        Tracks.Group group = (Tracks.Group) item;
                        // A group counts once any of its tracks is supported. An
                        // empty index collection skips the group.
                        IntProgression indices = RangesKt.until(0, group.length);
                        if (indices instanceof Collection && ((Collection) indices).isEmpty()) continue;
                        IntIterator idxIter = (IntIterator) indices.iterator();
                        do {
                            if (!idxIter.hasNext()) continue groups;
                        } while (!group.isTrackSupported(idxIter.nextInt()));
                        // An audio track is already selected.
                        return;
                    }
                    // No collected group passed, so a kind 1 PlayerPositionRunnable is posted.
                    this.activity.handler.post(new PlayerPositionRunnable(this.activity, this.requestId, 1));
                }
                return;
            }
        }
        // No audio group at all: a PlaybackRetryTask checks again after 1500 ms and may switch to
        // VLC. Each such call posts its own task.
        PlaybackRetryTask retryTask = new PlaybackRetryTask(this, this.activity, this.requestId, this.player);
        Handler retryHandler = this.activity.handler;
        retryHandler.postDelayed(retryTask, 1500L);
    }

    @Override public void onPlayerError(PlaybackException error) {
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.exoPlayer != this.player) return;
        int code = error.errorCode;
        if (code != -100 && code != -6 && code != -4 && code != -3 && code != -2 && code != 7000 && code != 7001) {
            if (!(code == -110 || code == -109 || code == -108 || code == -107 || code == -106 || code == -105) && !(code == -104 || code == -103 || code == -102) && !(code == 1000 || code == 1001 || code == 1002 || code == 1003 || code == 1004) && !(code == 2000 || code == 2001 || code == 2002 || code == 2003 || code == 2004 || code == 2005 || code == 2006 || code == 2007 || code == 2008)) {
                if (!(code == 3001 || code == 3002 || code == 3003 || code == 3004) && !(code == 4001 || code == 4002 || code == 4003 || code == 4004 || code == 4005 || code == 4006)) {
                }
            }
        }
        error.getMessage();
        // One retry from the current item for error code 1002.
        if (code == 1002 && !this.activity.hasProgram && !this.retried) {
            this.retried = true;
            Handler handler = this.activity.handler;
            // The restart task is removed before the restart.
            handler.removeCallbacks(this.activity.restartTask);
            // If any of these player calls throws, the retry is abandoned and control falls
            // through to scheduleRestart.
            try {
                // The large negative value is C.TIME_UNSET, so the current item is sought to its
                // default position and prepared again.
                this.player.seekTo(this.player.getCurrentMediaItemIndex(), -9223372036854775807L);
                this.player.prepare();
                this.player.setPlayWhenReady(true);
                return;
            } catch (Throwable ignored) {
            }
        }
        this.activity.scheduleRestart();
    }
}
