package app.ui;

import eu.belvavo.app.LoginActivity;

/**
 * Coroutine body for login loading. Each f call builds a fresh instance for the continuation, and
 * it always acts on the same activity.
 */
public final class LoginLoadCoroutine extends A1.i implements F1.p_2 {

    public final LoginActivity activity;

    public LoginLoadCoroutine(LoginActivity loginActivity, y1.d_2 continuation) {
        super(continuation);
        this.activity = loginActivity;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((LoginLoadCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        return new LoginLoadCoroutine(this.activity, continuation);
    }

    @Override
    public final Object i(Object obj) {
        n0.v_2.h0(obj);
        LoginActivity loginActivity = this.activity;
        // This runs on the activity before the returned value is computed.
        o.c_2.P(loginActivity);
        return n0.v_2.Y(loginActivity);
    }
}
