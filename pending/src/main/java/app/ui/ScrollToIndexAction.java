package app.ui;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

/**
 * mode 0 treats the host as GuideActivity and any other value as PlayerActivity. A host of the
 * other type throws ClassCastException.
 */
public final class ScrollToIndexAction implements F1.a_2 {
    /**
     * Arguments are the index first, then the mode.
     */
    public ScrollToIndexAction(h.k_2 host, int i2, int i3) {
        this.mode = i3; this.target = host; this.index = i2;
    }

    public final int mode;
    public final h.k_2 target;
    public final int index;
    @Override
    public final Object a() {
        int index = this.index;
        h.k_2 target = this.target;
        switch (mode) {
            case 0:
                // ensures the activity class is initialised
                int guideInit = GuideActivity.DEFAULT_INDEX;
                ((GuideActivity) target).getCategoryAdapter().d(index);
                return u1.g_2.c;
            default:
                // ensures the activity class is initialised
                int playerInit = PlayerActivity.DEFAULT_INDEX;
                ((PlayerActivity) target).getChannelAdapter().d(index);
                return u1.g_2.c;
        }
    }
}
