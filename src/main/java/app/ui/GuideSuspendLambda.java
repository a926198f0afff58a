/*
 * Coroutine body for GuideActivity that refreshes the account status and then the features through
 * BeltatorUtils. invoke builds a fresh instance with create for the given continuation and runs
 * invokeSuspend at once. The body has no suspension points, so one call finishes it and returns
 * Unit.
 */
package app.ui;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.GuideActivity;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

// Coroutine body run for GuideActivity.
public final class GuideSuspendLambda extends ContinuationImpl implements Function2 {
    public final GuideActivity activity;

    public GuideSuspendLambda(GuideActivity activity, Continuation completion) { super(completion);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj, Object obj2) { CoroutineScope coroutineScope = (CoroutineScope) obj; return ((GuideSuspendLambda) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE); }

    @Override
    public Continuation create(Object obj, Continuation completion) { return new GuideSuspendLambda(activity, completion); }

    @Override
    public Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure, before any work starts.
        ResultKt.throwOnFailure(obj);
        GuideActivity activity = this.activity;
        // The account status (and with it the stored permissions) is refreshed before the feature
        // access.
        BeltatorUtils.checkAccountStatus(activity);
        BeltatorUtils.refreshFeatures(activity);
        return Unit.INSTANCE;
    }
}
