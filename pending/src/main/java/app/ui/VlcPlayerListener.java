package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import U.ByteStreamsKt;
import a0.Player;
import q0.TimeoutRunnable;
import T.PlayerListener;
import T.Timeline;

/**
 * Player listener bound to one request and one player. Each handled callback first drops events
 * once the request is no longer active or another player is current. finished ends the track-group
 * check, and retried caps the 1002 retry at one.
 */
public final class VlcPlayerListener implements PlayerListener {
    public final PlayerActivity activity;
    public final Player session;
    public final long requestId;
    public boolean retried;
    public boolean finished;

    public VlcPlayerListener(PlayerActivity pa, long requestId, Player session, long startTime) {
        activity = pa;
        this.requestId = requestId;
        this.session = session;
    }

    /**
     * These callbacks do nothing.
     */
    @Override public void B(int value, boolean flag) {}
    @Override public void C(int value, boolean flag) {}
    @Override public void F(T.K_2 data) {}
    @Override public void G(boolean flag) {}
    @Override public void a(T.f0_2 data) {}
    @Override public void b(int value) {}
    @Override public void c(int value, T.N_2 first, T.N_2 second) {}
    @Override public void e(T.D_2 data) {}
    @Override public void g(V.c_2 data) {}
    @Override public void h(T.Z_2 data) {}
    @Override public void i(T.L_2 data) {}
    @Override public void j(T.I_2 data) {}
    @Override public void m(boolean flag) {}
    @Override public void n(T.J_2 data) {}
    @Override public void o(T.A_2 data, int value) {}
    @Override public void p(int value, int value2) {}
    @Override public void q(int value) {}
    @Override public void t(n1.Y_2 data) {}
    @Override public void u(boolean flag) {}
    @Override public void v() {}
    @Override public void x(boolean flag) {}
    @Override public void y(T.F_2 data) {}
    @Override public void E(int state) {}

    @Override public void D(Timeline timeline, int reason) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        // Applies a pending live rewind. rewindOffset is cleared only after a position is found,
        // so it stays pending across timeline changes until then.
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.channelAdapter != this.session || !this.activity.isLiveMode) return;
        Number offset = this.activity.rewindOffset;
        if (offset == null) return;
        Number position = this.activity.getProgramPosition(this.session, offset.longValue());
        if (position == null) return;
        this.session.k(5, position.longValue());
        this.activity.rewindOffset = null;
    }

    @Override public void d(int state) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.channelAdapter != this.session) return;
        Handler handler = this.activity.handler;
        // State 4 hides the controls when a program is set, else it schedules a progress update.
        // States other than 3 and 4 do nothing.
        if (state != 3) {
            if (state == 4) {
                boolean hasProgram = this.activity.hasProgram;
                if (hasProgram) {
                    ControlsHideRunnable hideRunnable = new ControlsHideRunnable(this.activity, 19);
                    handler.post(hideRunnable);
                    return;
                }
                this.activity.scheduleProgressUpdate();
            }
            return;
        }
        this.activity.isBuffering = true;
        ControlsHideRunnable statsHideRunnable = this.activity.statsRunnable;
        handler.removeCallbacks(statsHideRunnable);
        TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this.activity, this.requestId, this.session, 1);
        // A new 15000 ms timeout is posted on every entry into state 3.
        handler.postDelayed(timeoutRunnable, 15000L);
        SystemClock.elapsedRealtime();
        handler.removeCallbacks(statsHideRunnable);
        boolean isLiveMode = this.activity.isLiveMode;
        if (isLiveMode) {
            Number offset = this.activity.rewindOffset;
            if (offset != null) {
                Number position = this.activity.getProgramPosition(this.session, offset.longValue());
                if (position != null) {
                    this.session.k(5, position.longValue());
                    this.activity.rewindOffset = null;
                }
            }
        } else {
            // A negative lastSeekTime is dropped, but it is cleared either way, so it applies at
            // most once.
            Number seekTime = this.activity.lastSeekTime;
            if (seekTime != null) {
                long ms = seekTime.longValue();
                if (ms >= 0) this.session.k(5, ms);
                this.activity.lastSeekTime = null;
            }
        }
        boolean channelChanged = this.activity.channelChanged;
        // channelChanged is consumed here, so the mode 1 track task runs once per change, 120 ms
        // later.
        if (channelChanged) {
            this.activity.channelChanged = false;
            TrackSelectionTask trackTask = new TrackSelectionTask(this.activity, this.session, 1);
            handler.postDelayed(trackTask, 120L);
        }
        // Four mode 0 track tasks run at 0, 500, 1500 and 3000 ms, all for this session.
        long[] delays = {0L, 500L, 1500L, 3000L};
        for (int n = 0; n < 4; n++) {
            long delay = delays[n];
            TrackSelectionTask task = new TrackSelectionTask(this.activity, this.session, 0);
            handler.postDelayed(task, delay);
        }
    }

    @Override public void l(T.b0_2 tracks) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        // Once finished is set, later track changes are ignored.
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.channelAdapter != this.session || this.finished) return;
        n1.G_2 trackGroups = tracks.a;
        Iterator iter = trackGroups.iterator();
        while (iter.hasNext()) {
            if (((T.a0_2) iter.next()).b.c == 1) {
                this.finished = true;
                // Only groups with b.c == 1 are collected, matching the test above.
                ArrayList audioGroups = new ArrayList();
                Iterator filterIter = trackGroups.iterator();
                while (filterIter.hasNext()) {
                    Object elem = filterIter.next();
                    if (((T.a0_2) elem).b.c == 1) audioGroups.add(elem);
                }
                if (!audioGroups.isEmpty()) {
                    groups:
                    for (Object item : audioGroups) {
                        T.a0_2 group = (T.a0_2) item;
                        // A group counts once any index from f0(0, group.a) passes group.c. An
                        // empty index collection skips the group.
                        H1.a_2 indices = ByteStreamsKt.f0(0, group.a);
                        if (indices instanceof Collection && ((Collection) indices).isEmpty()) continue;
                        H1.b_2 idxIter = (H1.b_2) indices.iterator();
                        do {
                            if (!idxIter.i) continue groups;
                        } while (!group.c(idxIter.a()));
                        // An audio track is already selected.
                        return;
                    }
                    // No collected group passed, so a mode 1 PlayerPositionRunnable is posted.
                    this.activity.handler.post(new PlayerPositionRunnable(this.activity, this.requestId, 1));
                }
                return;
            }
        }
        // No matching group yet, so the check runs again in 1500 ms. That task releases the player
        // if there is still none.
        PlaybackRetryTask retryTask = new PlaybackRetryTask(this, this.activity, this.requestId, this.session);
        Handler retryHandler = this.activity.handler;
        retryHandler.postDelayed(retryTask, 1500L);
    }

    @Override public void w(T.I_2 error) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        if (!this.activity.isActiveRequest(this.requestId) || this.activity.channelAdapter != this.session) return;
        int code = error.g;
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
            Handler h = this.activity.handler;
            // The stats runnable is removed before the restart.
            h.removeCallbacks(this.activity.statsRunnable);
            try {
                // If any restart call throws, handling continues as for other errors.
                this.session.j(this.session.v(), -9223372036854775807L, false);
                this.session.M();
                this.session.T(true);
                return;
            } catch (Throwable ignored) {
            }
        }
        // Every error that is not retried ends here.
        this.activity.scheduleProgressUpdate();
    }
}
