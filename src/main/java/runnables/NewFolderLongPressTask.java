package runnables;

import eu.belvavo.app.GuideActivity;

import kotlin.jvm.internal.Ref;

/**
 * Long press (4 s OK) on the guide's favourites category: marks the press as handled, so the
 * release is consumed, and offers a new folder.
 */
public final class NewFolderLongPressTask implements Runnable {
    public final Ref.BooleanRef handled;
    public final int kind;
    public final GuideActivity activity;

    public NewFolderLongPressTask(Ref.BooleanRef handled, int kind, GuideActivity activity) {
        this.handled = handled;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handled.element = true;
        activity.showNewFolderDialog();
    }
}
