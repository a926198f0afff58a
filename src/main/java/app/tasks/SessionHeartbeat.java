package app.tasks;

import app.ui.AsyncActionRunner;
import app.ui.DeviceSession;

/**
 * Kind 12: the device session's heartbeat. While the session has an id it pings the panel on the
 * session's executor and comes back 30 s later.
 */
public final class SessionHeartbeat implements Runnable {
    public final int kind;
    public final DeviceSession session;

    public SessionHeartbeat(int kind, DeviceSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        String id = this.session.sessionId;
        if (id == null) {
            return;
        }
        this.session.executor.execute(new AsyncActionRunner(this, this.session, id));
        this.session.mainHandler.postDelayed(this, 30000L);
    }
}
