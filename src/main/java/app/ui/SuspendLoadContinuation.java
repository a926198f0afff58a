package app.ui;

import android.widget.ImageView;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of CarouselAdapter.cycleKinoScreenshots.
 */
public final class SuspendLoadContinuation extends ContinuationImpl {
    public final CarouselAdapter owner;

    public Object result;
    /**
     * The resume point. The high bit set in invokeSuspend() marks a re-entry rather than a first call.
     */
    public int label;
    public CarouselAdapter adapter;
    public SectionViewHolder holder;

    public List items;
    public int length;
    public int total;
    public ImageView poster;
    public int index;
    public int count;

    public SuspendLoadContinuation(CarouselAdapter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Mark the continuation as resumed
        this.label |= 0x80000000;
        // Re-enters cycleKinoScreenshots with this object as its continuation. The holder and the
        // other fields carry the loop's state across the suspension.
        return CarouselAdapter.cycleKinoScreenshots(owner, null, this);
    }
}
