package app.ui;

import eu.belvavo.app.KinoActivity;

public final class KinoContinuation extends A1.c_2 {
    public KinoActivity activity;
    public String L$0;
    public Object result;
    public int label;
    public final KinoActivity this$0;

    public KinoContinuation(KinoActivity activity, A1.c_2 continuation) {
        super(continuation);
        this.this$0 = activity;
    }

    /* Override */
    public final Object i(Object result) {
        this.result = result;
        // The top bit of label is set, then KinoActivity.fetchList is re-entered with this object
        // carrying the stored result.
        this.label |= Integer.MIN_VALUE;
        return KinoActivity.fetchList(this.this$0, null, this);
    }
}
