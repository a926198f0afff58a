/*
 * Keeps an overlay image button in step with the player's side panels. Before each frame,
 * onPreDraw reads panel visibility through the activity's binding, shows the button while a panel
 * is visible and hides it otherwise, and keeps the shown button above its siblings in the root
 * layout. The binding is re-read from the activity on each pass, so this listener must only run
 * once that binding has been set.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import app.databinding.PlayerBinding;
import eu.belvavo.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ControlsVisibilityListener implements ViewTreeObserver.OnPreDrawListener {
    public final ImageButton overlayButton;
    public final PlayerActivity player;

    /**
     * The activity is kept rather than its binding, so every pass sees the binding the activity
     * holds at that moment.
     */
    public ControlsVisibilityListener(PlayerActivity playerActivity, ImageButton imageButton) {
        this.player = playerActivity;
        this.overlayButton = imageButton;
    }

    @Override
    public final boolean onPreDraw() {
        // the button is shown while any of the panels is visible
        int buttonVisibility = 0;
        PlayerActivity playerActivity = this.player;
        PlayerBinding playerBinding = playerActivity.binding;
        // An unset binding throws UninitializedPropertyAccessException naming property "b"; each
        // later read repeats the same guard.
        if (playerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        // 0 is VISIBLE and 8 is GONE. Any visible panel (channel, epg, menu, info, settings,
        // track) leaves buttonVisibility at 0; only all six hidden gives 8.
        int visibility = playerBinding.channelPanel.getVisibility();
        // The tests run channel, epg, menu, info; the first VISIBLE panel ends the chain with
        // buttonVisibility still 0, and only when channel, epg, menu and info are all non-visible
        // does it become 8. A panel set to INVISIBLE (4) counts as hidden, because each test is !=
        // 0.
        if (visibility != 0) {
            PlayerBinding playerBinding2 = playerActivity.binding;
            if (playerBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            }
            if (playerBinding2.epgPanel.getVisibility() != 0) {
                PlayerBinding playerBinding3 = playerActivity.binding;
                if (playerBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (playerBinding3.menuPanel.getVisibility() != 0) {
                    PlayerBinding playerBinding4 = playerActivity.binding;
                    if (playerBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    if (playerBinding4.infoPanel.getVisibility() != 0) {
                        PlayerBinding playerBinding5 = playerActivity.binding;
                        if (playerBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        if (playerBinding5.menuPanel.getVisibility() != 0) {
                            PlayerBinding playerBinding6 = playerActivity.binding;
                            if (playerBinding6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("b");
                                throw null;
                            }
                            if (playerBinding6.epgPanel.getVisibility() != 0) {
                                buttonVisibility = 8;
                            } else {
                                buttonVisibility = 0;
                            }
                        }
                    }
                }
            }
        }
        ImageButton imageButton = this.overlayButton;
        // setVisibility is called only on a change, since this runs before every frame.
        if (imageButton.getVisibility() != buttonVisibility) {
            imageButton.setVisibility(buttonVisibility);
        }
        if (buttonVisibility == 0) {
            PlayerBinding binding1 = playerActivity.binding;
            if (binding1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            } else if (binding1.root.indexOfChild(imageButton) != binding1.root.getChildCount() - 1) {
                imageButton.bringToFront();
            }
        }
        // Returning true lets the pending frame draw.
        return true;
    }
}
