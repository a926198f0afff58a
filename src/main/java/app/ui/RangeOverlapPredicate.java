/*
 * Predicate that is true for a Program starting strictly before start and stopping strictly after
 * end. With start 10 and end 20, it accepts 5 to 25 but rejects 10 to 25.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RangeOverlapPredicate implements Function1 {
    public final long end;
    public final long start;

    public RangeOverlapPredicate(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final Object invoke(Object element) {
        Program program = (Program) element;
        Intrinsics.checkNotNullParameter(program, "it");
        return Boolean.valueOf(program.start < this.start && program.stop > this.end);
    }
}
