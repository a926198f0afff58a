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
    public final Credentials request;

    public GuideLoadContinuation(GuideActivity guideActivity, Credentials triple, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
        this.request = triple;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure carried in from the previous step is rethrown before any request is made.
        ResultKt.throwOnFailure(result);
        Credentials triple = this.request;
        // Builds the stream URL from the activity and the session's base URL, user name and password, then
        // returns the fetched body.
        return WebshareUtils.fetchUrlBody(
                WebshareUtils.buildStreamUrl(
                        this.activity,
                        triple.getFirst(),
                        triple.getSecond(),
                        triple.getThird()));
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Credentials triple = this.request;
        return new GuideLoadContinuation(this.activity, triple, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GuideLoadContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
