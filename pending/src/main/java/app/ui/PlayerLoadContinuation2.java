package app.ui;

import eu.belvavo.app.PlayerActivity;

/**
 * Runs ActivityHelpers.load for the activity's sessionId and displayTitle.
 */
public final class PlayerLoadContinuation2 extends A1.i implements F1.p_2 {
    public Object L$0;
    public final PlayerActivity activity;

    public PlayerLoadContinuation2(PlayerActivity activity, y1.d_2 completion) {
        super(completion);
        this.activity = activity;
    }

    /* Override */
    public final Object f(Object obj, Object obj2) {
        return ((PlayerLoadContinuation2) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
    }

    /* Override */
    public final y1.d_2 g(Object value, y1.d_2 completion) {
        // Each call builds a fresh instance and keeps the argument in L$0.
        PlayerLoadContinuation2 result = new PlayerLoadContinuation2(this.activity, completion);
        result.L$0 = value;
        return result;
    }

    /* Override */
    public final Object i(Object result) {
        n0.v_2.h0(result);

        L1.s_2 scope = (L1.s_2) this.L$0;
        PlayerActivity activity = this.activity;
        Object value;
        // Every Throwable is caught and passed to n0.v_2.v, so this block never throws. A u1.c_2
        // result is mapped to null below.
        try {
            value = ActivityHelpers.load(activity, activity.sessionId, activity.displayTitle());
        } catch (Throwable e) {
            value = n0.v_2.v(e);
        }
        // A failed load yields null
        return value instanceof u1.c_2 ? null : value;
    }
}
