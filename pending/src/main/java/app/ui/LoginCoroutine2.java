package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.LoginActivity;

/**
 * Fetches the body of the stream URL built from the typed base URL, username and password.
 */
public final class LoginCoroutine2 extends A1.i implements F1.p_2 {
	public final String baseUrl;
	public final String username;
	public final String password;
	public final LoginActivity activity;

	public LoginCoroutine2(LoginActivity activity, String baseUrl, String username, String password, y1.d_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
	}

	@Override
	public final Object f(Object obj, Object obj2) {
		return ((LoginCoroutine2) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
	}

	@Override
	public final y1.d_2 g(Object obj, y1.d_2 continuation) {
		// Each start copies all four fields into a new instance, so the original is never
		// executed.
		return new LoginCoroutine2(activity, baseUrl, username, password, continuation);
	}

	@Override
	public final Object i(Object obj) {
		WebshareUtils.throwIfFailure(obj);
		return WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(activity, baseUrl, username, password));
	}
}
