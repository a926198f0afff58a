/*
 * Moves D-pad focus between the guide's panels, which run left to right as channel list, program
 * list, category list, then the top category view. Each kind serves one position in that row. Kind
 * 0 sends Right to the program list and Down to the first channel. Kind 1 sends Left to the
 * channel list and Right to the category list. Any other kind sends Left to the program list and
 * Right to the top category view. Only key-down events for these keys return true, and everything
 * else returns false so the view's default handling runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.databinding.GuideBinding;
import eu.belvavo.app.GuideActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * D-pad handler for the guide. The kind given at construction picks which panel's key handling runs.
 */
public final class GuideKeyListener implements View.OnKeyListener {
    public final int kind;
    public final GuideActivity activity;

    public GuideKeyListener(GuideActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        switch (kind) {
            case 0:
                // Only key-down is acted on, so the matching key-up returns false.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down jumps straight to the first channel row instead of using the
                        // default focus search.
                        activity.scrollToChannel(0);
                        handled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        GuideBinding guideBinding = activity.binding;
                        if (guideBinding != null) {
                            guideBinding.programList.requestFocus();
                            handled = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                return handled;
            case 1:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        GuideBinding guideBinding2 = activity.binding;
                        if (guideBinding2 != null) {
                            // Left from the program list returns focus to the channel list.
                            guideBinding2.channelList.requestFocus();
                            handled = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        GuideBinding guideBinding3 = activity.binding;
                        if (guideBinding3 != null) {
                            // Right from the program list goes to the category list.
                            guideBinding3.categoryList.requestFocus();
                            handled = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                return handled;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        GuideBinding guideBinding4 = activity.binding;
                        if (guideBinding4 != null) {
                            guideBinding4.programList.requestFocus();
                            handled = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        GuideBinding guideBinding5 = activity.binding;
                        if (guideBinding5 != null) {
                            // categoriesTopOverride, when set, replaces categoriesTop as the Right
                            // target.
                            View view2 = guideBinding5.categoriesTopOverride;
                            if (view2 == null) {
                                view2 = guideBinding5.categoriesTop;
                                Intrinsics.checkNotNullExpressionValue(view2, "categoriesTop");
                            }
                            view2.requestFocus();
                            handled = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                // Keys other than Left and Right, and all non-down actions, return false as
                // unhandled.
                return handled;
        }
    }
}
