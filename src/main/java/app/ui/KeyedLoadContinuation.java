package app.ui;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class KeyedLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String key;

    public KeyedLoadContinuation(String str, Continuation continuation) {
        super(2, continuation);
        this.key = str;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure carried in from the previous step is rethrown here, before any parsing is
        // done.
        ResultKt.throwOnFailure(obj);
        return M3uParser.parse(this.key);
    }

    @Override
    public final Continuation create(Object other, Continuation completion) {
        // Builds a new instance for the given completion, carrying the same key.
        return new KeyedLoadContinuation(this.key, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((KeyedLoadContinuation) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }
}
