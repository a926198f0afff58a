package app.ui;

import eu.belvavo.app.LoginActivity;

/**
 * Carries the entered input, which g copies into each new instance along with the activity.
 */
public final class LoginCoroutine extends A1.i implements F1.p_2 {

    public final LoginActivity activity;

    public final String input;

    public LoginCoroutine(LoginActivity loginActivity, String str, y1.d_2 continuation) {
        super(continuation);
        this.activity = loginActivity;
        this.input = str;
    }

    /**
     * Unlike the load coroutines, the value of i is discarded and unit is always returned.
     */
    @Override
    public final Object f(Object obj, Object obj2) {
        LoginCoroutine loginCoroutine = (LoginCoroutine) g((L1.s_2) obj, (y1.d_2) obj2);
        u1.g_2 unit = u1.g_2.c;
        loginCoroutine.i(unit);
        return unit;
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        return new LoginCoroutine(this.activity, this.input, continuation);
    }

    @Override
    public final Object i(Object obj) {
        n0.v_2.h0(obj);
        String str = this.input;
        LoginActivity loginActivity = this.activity;
        // applyLogin always runs before finishLogin, on the same activity.
        ActivityHelpers.applyLogin(loginActivity, str);
        ActivityHelpers.finishLogin(loginActivity);
        return u1.g_2.c;
    }
}
