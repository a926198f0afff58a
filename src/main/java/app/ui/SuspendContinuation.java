/*
 * Continuation for CarouselAdapter.cycleBeltatorScreenshots: its fields hold that method's values
 * across suspensions. invokeSuspend stores the resumed result, sets the sign bit of label and
 * calls the method again with this object.
 */
package app.ui;

import android.widget.ImageView;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class SuspendContinuation extends ContinuationImpl {
    public CarouselAdapter adapter;
    public int itemCount;
    public int itemIndex;
    public List items;
    public int pageCount;
    public int pageIndex;
    public ImageView poster;
    public CardViewHolder cardHolder;
    public final CarouselAdapter owner;
    public int label;
    public Object result;

    public SuspendContinuation(CarouselAdapter owner, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CarouselAdapter.cycleBeltatorScreenshots(this.owner, null, this);
    }
}
