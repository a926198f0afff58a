package app.ui;

import eu.belvavo.app.GuideActivity;

/**
 * Coroutine body that returns the value of o.c_2.h for the activity. g rebinds the same activity
 * to a new continuation.
 */
public final class GuideCoroutine extends A1.i implements F1.p_2 {

    public final GuideActivity activity;

    public GuideCoroutine(GuideActivity guideActivity, y1.d_2 continuation) {
        super(continuation);
        this.activity = guideActivity;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((GuideCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        return new GuideCoroutine(this.activity, continuation);
    }

    @Override
    public final Object i(Object obj) {
        n0.v_2.h0(obj);
        return o.c_2.h(this.activity);
    }
}
