package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that fetches XML from the screen's URL. There is no suspension point, so one
 * invokeSuspend call finishes it.
 */
public final class BeltatorStartCoroutine extends A1.i implements Function2 {
    public final BeltatorPlayerActivity activity;
    public final ScreenInfo item;

    public BeltatorStartCoroutine(BeltatorPlayerActivity beltatorPlayerActivity, ScreenInfo screenInfo, Continuation continuation) {
        super(continuation);
        this.activity = beltatorPlayerActivity;
        this.item = screenInfo;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((BeltatorStartCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The item is carried into each new instance; its url is read only when the body runs.
        return new BeltatorStartCoroutine(this.activity, this.item, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume result is propagated before the fetch starts.
        WebshareUtils.throwIfFailure(obj);
        String str = this.item.url;
        return BeltatorPlayerActivity.fetchXml(this.activity, str);
    }
}
