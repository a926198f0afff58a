/*
 * Coroutine body that calls PlaylistService.authenticate for the login screen. It passes the
 * stored base URL, user name and password plus the fixed mode string "device_register", and
 * returns whatever that call returns as the coroutine's result. invoke builds a fresh instance
 * through create with the supplied completion and runs it at once.
 */
package app.ui;

import eu.belvavo.app.LoginActivity;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class DeviceRegisterCoroutine extends ContinuationImpl implements Function2<Object, Object, Object> {
	public final String baseUrl;
	public final String username;
	public final String password;
	public final LoginActivity activity;

	public DeviceRegisterCoroutine(LoginActivity activity, String baseUrl, String username, String password, Continuation continuation) {
        super(continuation);
		this.activity = activity;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((DeviceRegisterCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		return new DeviceRegisterCoroutine(activity, baseUrl, username, password, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failed resume result is rethrown here, so authenticate runs only on success.
		ResultKt.throwOnFailure(result);
		return PlaylistService.authenticate(activity, baseUrl, username, password, "device_register");
	}
}
