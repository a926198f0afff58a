/*
 * Coroutine body that fetches the guide data for one session, returning the body that
 * WebshareUtils.fetchUrlBody gives for the built URL. create makes a new instance bound to the
 * given completion, carrying the same activity and session. invoke goes through create and then
 * runs invokeSuspend with Unit, so each call performs one fetch on a fresh instance.
 */
package app.ui;

import app.webshare.WebshareUtils;

import eu.belvavo.app.GuideActivity;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import account.Credentials;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

public final class GuideLoadContinuation extends ContinuationImpl implements Function2<Object, Object, Object> {
    public final GuideActivity activity;
    public final Credentials session;

    public GuideLoadContinuation(GuideActivity guideActivity, Credentials session, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine is resumed with a failure, it is rethrown here before any request is
        // made.
        ResultKt.throwOnFailure(result);
        Credentials session = this.session;
        // Builds the stream URL from the activity and the session's base URL, user name and password, then
        // returns the fetched body.
        return WebshareUtils.fetchUrlBody(
                WebshareUtils.buildStreamUrl(
                        this.activity,
                        session.baseUrl,
                        session.username,
                        session.password));
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Credentials session = this.session;
        return new GuideLoadContinuation(this.activity, session, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GuideLoadContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
