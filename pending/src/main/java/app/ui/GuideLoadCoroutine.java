package app.ui;

import eu.belvavo.app.GuideActivity;

/**
 * Coroutine body for guide loading. f binds a fresh instance to the continuation and runs it;
 * loadGuideData's value is the result.
 */
public final class GuideLoadCoroutine extends A1.i implements F1.p_2 {

    public final GuideActivity activity;

    public GuideLoadCoroutine(GuideActivity guideActivity, y1.d_2 continuation) {
        super(continuation);
        this.activity = guideActivity;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((GuideLoadCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        return new GuideLoadCoroutine(this.activity, continuation);
    }

    @Override
    public final Object i(Object obj) {
        n0.v_2.h0(obj);
        return ActivityHelpers.loadGuideData(this.activity);
    }
}
