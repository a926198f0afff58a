package app.ui;

import android.view.KeyEvent;
import android.view.View;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Key listener for a favorites folder row. Kind 0 expects a GuideActivity target; any other kind
 * expects a PlayerActivity.
 */
public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    public final Ref.BooleanRef flag;
    public final Runnable callback;
    public final AppCompatActivity target;
    public final String path;
    public final String altPath;
    public final String otherPath;
    public final int position;
    public final ArrayList history;

    public KeyHandler(Ref.BooleanRef flag, Runnable callback, AppCompatActivity target, String path, String otherPath, String altPath, int position, ArrayList history, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.callback = callback;
        this.target = target;
        this.path = path;
        this.otherPath = otherPath;
        this.altPath = altPath;
        this.position = position;
        this.history = history;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        ArrayList arrayList = this.history;
        String altPath = this.altPath;
        String otherPath = this.otherPath;
        String path = this.path;
        int position = this.position;
        AppCompatActivity host = this.target;
        Ref.BooleanRef longPressDone = this.flag;
        Runnable runnable = this.callback;
        switch (this.kind) {
            case 0: {
                // For Center or Enter, the first down (not repeats) clears the flag and schedules
                // the callback for 4000 ms later. It returns false so normal click handling still
                // runs. Release cancels the callback. If the flag was set meanwhile, the release
                // is consumed so the long press does not also act as a click.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        longPressDone.element = false;
                        view.postDelayed(runnable, 4000L);
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        view.removeCallbacks(runnable);
                        if (longPressDone.element) {
                            return true;
                        }
                    }
                }
                // Key-up of other keys, and any unconsumed release, are passed on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                GuideActivity guideActivity = (GuideActivity) host;
                switch (keyCode) {
                    // Up is consumed only on the first row, keeping focus inside the list.
                    // Elsewhere, default navigation moves it.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (position == 0) {
                            break;
                        }
                        return false;
                    // Down is consumed only on the last row. With an empty history the last index
                    // is -1, which a valid row position never matches.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (position == CollectionsKt.getLastIndex(arrayList)) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        guideActivity.rebuildChannelCategories();
                        guideActivity.layoutPanels();
                        break;
                    // Right opens the folder as category "Obľúbené / <folder>" unless it is a
                    // special folder. The key is consumed either way.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!Intrinsics.areEqual(path, otherPath) && !Intrinsics.areEqual(path, altPath)) {
                            Intrinsics.checkNotNullParameter(path, "folder");
                            String category = "Obľúbené / " + path;
                            guideActivity.setCategory(category, false);
                            guideActivity.hideChannelPanel();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
            // Same key rules as the guide. Only the left and right actions differ, and here the
            // category is selected with true and controls are shown.
            default: {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        longPressDone.element = false;
                        view.postDelayed(runnable, 4000L);
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        view.removeCallbacks(runnable);
                        if (longPressDone.element) {
                            return true;
                        }
                    }
                }
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                PlayerActivity playerActivity = (PlayerActivity) host;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (position == 0) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (position == CollectionsKt.getLastIndex(arrayList)) {
                            break;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        playerActivity.populateFilteredChannels();
                        playerActivity.layoutSidebars();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!Intrinsics.areEqual(path, otherPath) && !Intrinsics.areEqual(path, altPath)) {
                            Intrinsics.checkNotNullParameter(path, "folder");
                            String category = "Obľúbené / " + path;
                            playerActivity.selectCategory(category, true);
                            playerActivity.showControls(true);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
    }
}
