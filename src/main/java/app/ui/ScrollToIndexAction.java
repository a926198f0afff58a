package app.ui;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 treats the host as GuideActivity and any other value as PlayerActivity. A host of the
 * other type throws ClassCastException.
 */
public final class ScrollToIndexAction implements Function0<Unit> {
    /**
     * Arguments are the index first, then the kind.
     */
    public ScrollToIndexAction(AppCompatActivity host, int i2, int i3) {
        this.kind = i3; this.target = host; this.index = i2;
    }

    public final int kind;
    public final AppCompatActivity target;
    public final int index;
    @Override
    public final Unit invoke() {
        int index = this.index;
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                ((GuideActivity) target).getCategoryAdapter().notifyItemChanged(index);
                return Unit.INSTANCE;
            default:
                ((PlayerActivity) target).getPrimaryAdapter().notifyItemChanged(index);
                return Unit.INSTANCE;
        }
    }
}
