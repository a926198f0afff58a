package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;

/**
 * Background step that fetches the body of the stream URL built from the request's g, h and i
 * values.
 */
public final class GuideLoadCoroutine2 extends A1.i implements F1.p_2 {
	public final u1.f_2 request;
	public final GuideActivity guideActivity;

	public GuideLoadCoroutine2(GuideActivity activity, u1.f_2 request, y1.d_2 continuation) {
		super(continuation);
        guideActivity = activity;
		this.request = request;
	}

	@Override
	public final Object f(Object obj, Object obj2) {
		// Each run builds a fresh instance through g and executes it at once with u1.g_2.c as
		// input.
		return ((GuideLoadCoroutine2) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
	}

	@Override
	public final y1.d_2 g(Object obj, y1.d_2 continuation) {
		return new GuideLoadCoroutine2(guideActivity, this.request, continuation);
	}

	@Override
	public final Object i(Object obj) {
		// The incoming result is checked first; the fetch only starts after this returns.
		WebshareUtils.throwIfFailure(obj);
		u1.f_2 credentials = this.request;
		String g = (String) credentials.g;
		String str = (String) credentials.h;
		return WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(guideActivity, g, str, credentials.i));
	}
}
