package app.ui;

import app.webshare.WebshareUtils;

import eu.belvavo.app.GuideActivity;

public final class GuideLoadContinuation extends A1.i implements F1.p_2 {
    public final GuideActivity activity;
    public final u1.f_2 request;

    public GuideLoadContinuation(GuideActivity guideActivity, u1.f_2 triple, y1.d_2 continuation) {
        super(continuation);
        this.activity = guideActivity;
        this.request = triple;
    }

    @Override
    public final Object i(Object obj) {
        // A failure carried in from the previous step is rethrown before any request is made.
        WebshareUtils.throwIfFailure(obj);
        u1.f_2 triple = this.request;
        // Builds the stream URL from the activity and the request's g, h and i values, then
        // returns the fetched body.
        return WebshareUtils.fetchUrlBody(
                WebshareUtils.buildStreamUrl(
                        this.activity,
                        (String) triple.g,
                        (String) triple.h,
                        triple.i));
    }

    @Override
    public final y1.d_2 g(Object other, y1.d_2 completion) {
        u1.f_2 triple = this.request;
        return new GuideLoadContinuation(this.activity, triple, completion);
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((GuideLoadContinuation) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }
}
