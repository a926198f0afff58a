package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.LoginActivity;

/**
 * Background step that calls PlaylistService.authenticate with the "device_register" action and
 * the entered base URL and credentials.
 */
public final class DeviceRegisterCoroutine extends A1.i implements F1.p_2 {
	public final String baseUrl;
	public final String username;
	public final String password;
	public final LoginActivity activity;

	public DeviceRegisterCoroutine(LoginActivity activity, String baseUrl, String username, String password, y1.d_2 continuation) {
        super(continuation);
		this.activity = activity;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
	}

	@Override
	public final Object f(Object obj, Object obj2) {
		return ((DeviceRegisterCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
	}

	@Override
	public final y1.d_2 g(Object obj, y1.d_2 continuation) {
		return new DeviceRegisterCoroutine(activity, baseUrl, username, password, continuation);
	}

	@Override
	public final Object i(Object obj) {
		// The incoming result is checked before any request is made.
		WebshareUtils.throwIfFailure(obj);
		PlaylistService service = PlaylistService.INSTANCE;
		LoginActivity context = activity;
		String baseUrl = this.baseUrl;
		String user = this.username;
		String pass = this.password;
		// The authenticate result is returned unchanged as this step's result.
		return PlaylistService.authenticate(service, context, baseUrl, user, pass, "device_register", null, 96);
	}
}
