package app.ui;

import eu.belvavo.app.KinoActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KinoContinuation extends ContinuationImpl {
    public KinoActivity activity;
    public String sectionId;
    public Object result;
    public int label;
    public final KinoActivity owner;

    public KinoContinuation(KinoActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.owner = activity;
    }

    /* Override */
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label is set, then KinoActivity.loadScreenshots is re-entered with this object
        // carrying the stored result.
        this.label |= Integer.MIN_VALUE;
        return KinoActivity.loadScreenshots(this.owner, null, this);
    }
}
