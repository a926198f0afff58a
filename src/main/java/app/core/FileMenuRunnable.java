/*
 * Opens a favourite card's file menu when posted, using two Ref.BooleanRef flags shared with the
 * code that posts it.
 */
package app.core;

import app.ui.MediaOpenAction;

import kotlin.jvm.internal.Ref;

/** The long press on a favourite file card: opens its file menu once per press. */
public final class FileMenuRunnable implements Runnable {
    public final int kind;
    public final Ref.BooleanRef armed;
    public final Ref.BooleanRef handled;
    public final MediaOpenAction action;

    public FileMenuRunnable(Ref.BooleanRef armed, Ref.BooleanRef handled, MediaOpenAction action, int kind) {
        this.kind = kind;
        this.armed = armed;
        this.handled = handled;
        this.action = action;
    }

    @Override
    public final void run() {
        // It acts only while armed is still set and nothing has handled the press. Setting handled
        // before showing the menu makes any repeat run for the same press do nothing. A missing
        // _favorite_origin falls back to "search".
        if (armed.element && !handled.element) {
            handled.element = true;
            MediaOpenAction action = this.action;
            action.activity.showFileMenu(action.source, action.json.optString("id"), action.title, action.json.optString("url"), action.json.optString("_favorite_origin", "search"));
        }
    }
}
