package app.ui;

import eu.belvavo.app.PlayerActivity;

import app.webshare.WebshareUtils;

public final class PlayerLoadCoroutine extends A1.i implements F1.p_2 {
    public Object scope;
    public final PlayerActivity activity;
    public final String url;

    public PlayerLoadCoroutine(PlayerActivity playerActivity, String str, y1.d_2 continuation) {
        super(continuation);
        this.activity = playerActivity;
        this.url = str;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        // Builds a fresh instance through g and runs its body once with u1.g_2.c as the result.
        return ((PlayerLoadCoroutine) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        PlayerLoadCoroutine obj2 = new PlayerLoadCoroutine(this.activity, this.url, continuation);
        obj2.scope = obj;
        return obj2;
    }
    @Override
    public final Object i(Object result) {
        WebshareUtils.throwIfFailure(result);
        L1.s_2 coroutineScope = (L1.s_2) this.scope;
        PlayerActivity playerActivity = this.activity;
        String stringExtra = this.url;
        Object obj_SendSessionStart;
        try {
            // Any Throwable from sendSessionStart is caught and wrapped, so it does not escape
            // this body.
            obj_SendSessionStart = NetworkUtils.sendSessionStart(playerActivity, playerActivity.sessionId, stringExtra);
        } catch (Throwable th) {
            obj_SendSessionStart = WebshareUtils.failure(th);
        }
        // A u1.c_2 value is returned as null, so callers cannot tell it apart from a null result.
        return obj_SendSessionStart instanceof u1.c_2 ? null : obj_SendSessionStart;
    }
}
