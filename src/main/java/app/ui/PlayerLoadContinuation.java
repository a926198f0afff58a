/*
 * Keeps the suspended state of BeltatorPlayerActivity.loadItems between resumptions: result holds
 * the value the coroutine resumed with, and label the resume point. invokeSuspend stores that
 * value and calls loadItems again with this object, so loading continues from the stored point
 * rather than restarting.
 */
package app.ui;

import eu.belvavo.app.BeltatorPlayerActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of BeltatorPlayerActivity.loadItems.
 */
public final class PlayerLoadContinuation extends ContinuationImpl {

    public final BeltatorPlayerActivity activity;

    public Object result;
    public int label;
    public BeltatorPlayerActivity loader;
    public String url;

    public PlayerLoadContinuation(BeltatorPlayerActivity activity, Continuation completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Mark the continuation as resumed
        this.label |= 0x80000000;
        return BeltatorPlayerActivity.loadItems(activity, null, this);
    }
}
