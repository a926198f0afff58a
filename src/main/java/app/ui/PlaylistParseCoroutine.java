/*
 * invokeSuspend returns whatever M3uParser.parse yields for the carried text. invoke builds a
 * fresh instance bound to the completion through create and runs it with Unit, so the text is
 * parsed once per invocation.
 */
package app.ui;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Parses the fetched M3U text into a playlist.
 */
public final class PlaylistParseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String text;

    public PlaylistParseCoroutine(String text, Continuation continuation) {
        // The arity of 2 matches the scope and completion arguments taken by invoke.
        super(2, continuation);
        this.text = text;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return M3uParser.parse(this.text);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // Builds a new instance for the given completion, carrying the same text.
        return new PlaylistParseCoroutine(this.text, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PlaylistParseCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
