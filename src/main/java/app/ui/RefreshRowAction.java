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
public final class RefreshRowAction implements Function0<Unit> {
    /**
     * Arguments are the index first, then the kind.
     */
    public RefreshRowAction(AppCompatActivity host, int index, int kind) {
        this.kind = kind; this.target = host; this.index = index;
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
                ((GuideActivity) target).getChannelAdapter().notifyItemChanged(index);
                return Unit.INSTANCE;
            default:
                ((PlayerActivity) target).getPrimaryAdapter().notifyItemChanged(index);
                return Unit.INSTANCE;
        }
    }
}
