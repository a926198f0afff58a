package app.ui;

import eu.belvavo.app.GuideActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.webshare.WebshareUtils;

/**
 * Runs GuideActions.savePlaylistCache for one channel name on behalf of the activity.
 */
public final class GuideLaunchCoroutine extends A1.i implements Function2 {
    public final GuideActivity activity;
    public final String channelName;

    public GuideLaunchCoroutine(GuideActivity guideActivity, String channelName, Continuation continuation) {
        super(continuation);
        this.activity = guideActivity;
        this.channelName = channelName;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for this continuation and runs its body at once with Unit.
        GuideLaunchCoroutine guideLaunchCoroutine = (GuideLaunchCoroutine) g((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        guideLaunchCoroutine.i(unit);
        return unit;
    }

    // Creates a new instance bound to the given continuation.
    @Override
    public final Continuation g(Object obj, Continuation continuation) {
        return new GuideLaunchCoroutine(this.activity, this.channelName, continuation);
    }

    // Coroutine body.
    @Override
    public final Object i(Object obj) {
        WebshareUtils.throwOnFailure(obj);
        GuideActions.savePlaylistCache(this.activity, this.channelName);
        return Unit.INSTANCE;
    }
}
