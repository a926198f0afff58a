package app.ui;

import app.webshare.WebshareUtils;

public final class KeyedLoadContinuation extends A1.i implements F1.p_2 {
    public final String key;

    public KeyedLoadContinuation(String str, y1.d_2 continuation) {
        super(continuation);
        this.key = str;
    }

    @Override
    public final Object i(Object obj) {
        // A failure carried in from the previous step is rethrown here, before any parsing is
        // done.
        WebshareUtils.throwIfFailure(obj);
        return M3uParser.parse(this.key);
    }

    @Override
    public final y1.d_2 g(Object other, y1.d_2 completion) {
        // Builds a new instance for the given completion, carrying the same key.
        return new KeyedLoadContinuation(this.key, completion);
    }

    @Override
    public final Object f(Object p1, Object p2) {
        return ((KeyedLoadContinuation) g((L1.s_2) p1, (y1.d_2) p2)).i(u1.g_2.c);
    }
}
