package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.databinding.GuideBinding;
import eu.belvavo.app.GuideActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * D-pad handler for the guide. The id given at construction picks which panel's key handling runs.
 */
public final class GuideKeyListener implements View.OnKeyListener {
    public final int $r8$classId;
    public final GuideActivity f$0;

    public GuideKeyListener(GuideActivity guideActivity, int i) {
        this.$r8$classId = i;
        this.f$0 = guideActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean z = false;
        switch ($r8$classId) {
            case 0:
                GuideActivity guideActivity = this.f$0;
                int i0 = GuideActivity.DEFAULT_INDEX;
                // Only key-down events are handled. Key-up and other keys return false so the
                // default handling still runs.
                if (keyEvent.getAction() == 0) {
                    // Down arrow jumps to channel 0 and consumes the event.
                    if (i == 20) {
                        guideActivity.scrollToChannel(0);
                        z = true;
                    } else if (i == 22) {
                        GuideBinding guideBinding = guideActivity.binding;
                        if (guideBinding != null) {
                            guideBinding.programList.requestFocus();
                            z = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                return z;
            case 1:
                GuideActivity guideActivity2 = this.f$0;
                int i1 = GuideActivity.DEFAULT_INDEX;
                if (keyEvent.getAction() == 0) {
                    // Left arrow returns focus to the channel list.
                    if (i == 21) {
                        GuideBinding guideBinding2 = guideActivity2.binding;
                        if (guideBinding2 != null) {
                            guideBinding2.channelList.requestFocus();
                            z = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (i == 22) {
                        GuideBinding guideBinding3 = guideActivity2.binding;
                        if (guideBinding3 != null) {
                            guideBinding3.categoryList.requestFocus();
                            z = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                return z;
            default:
                GuideActivity guideActivity3 = this.f$0;
                int i2 = GuideActivity.DEFAULT_INDEX;
                if (keyEvent.getAction() == 0) {
                    // Left arrow moves focus back to the program list.
                    if (i == 21) {
                        GuideBinding guideBinding4 = guideActivity3.binding;
                        if (guideBinding4 != null) {
                            guideBinding4.programList.requestFocus();
                            z = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (i == 22) {
                        // Right arrow prefers the override view when it is set and falls back to
                        // categoriesTop otherwise.
                        GuideBinding guideBinding5 = guideActivity3.binding;
                        if (guideBinding5 != null) {
                            View view2 = guideBinding5.categoriesTopOverride;
                            if (view2 == null) {
                                view2 = guideBinding5.categoriesTop;
                                Intrinsics.checkNotNullExpressionValue(view2, "categoriesTop");
                            }
                            view2.requestFocus();
                            z = true;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                }
                return z;
        }
    }
}
