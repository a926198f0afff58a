package app.ui;

import eu.belvavo.app.KinoActivity;

import app.webshare.WebshareUtils;

public final class KinoLoadCoroutine extends A1.i implements F1.p_2 {
    public final KinoActivity activity;
    public final ScreenInfo2 request;
    public KinoLoadCoroutine(KinoActivity kinoActivity, ScreenInfo2 preferences, y1.d_2 continuation) {
        super(continuation);
        this.activity = kinoActivity;
        this.request = preferences;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((KinoLoadCoroutine) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        // The scope argument is not kept, because the body does not use it.
        return new KinoLoadCoroutine(this.activity, this.request, continuation);
    }

    @Override
    public final Object i(Object result) {
        WebshareUtils.throwIfFailure(result);
        String path = request.path;
        // Exceptions from fetchDocument are not caught here and pass to the coroutine's caller.
        return KinoActivity.fetchDocument(activity, path);
    }
}
