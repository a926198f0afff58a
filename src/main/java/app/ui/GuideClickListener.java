/*
 * Click handler for the guide screen, where the kind code picks the action. The actions are day
 * stepping, refresh, reload, the reminders dialog, panel layout, the main popup menu, channel
 * scrolling, hiding the channel panel, and jumping in the program list. Most branches delegate to
 * GuideActivity methods. The reminders and menu branches build their UI here and pass follow-up
 * clicks to SharedDialogClickListener, DismissHandler and GuideMenuClickListener. Touchscreen
 * checks change the behaviour of kinds 4, 7 and 9.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import app.databinding.GuideBinding;
import app.beltator.BeltatorUtils;
import app.webshare.WebshareUtils;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class GuideClickListener implements View.OnClickListener {
    public final int kind;
    public final GuideActivity activity;

    public GuideClickListener(GuideActivity guideActivity, int kind) {
        this.kind = kind;
        this.activity = guideActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GuideActivity guideActivity = this.activity;
        switch (this.kind) {
            case 0: {
                // Kinds 0 and 1 move the shown day back or forward by one.
                guideActivity.shiftDay(-1);
                break;
            }
            case 1: {
                guideActivity.shiftDay(1);
                break;
            }
            case 2: {
                guideActivity.forceRefresh();
                break;
            }
            case 3: {
                guideActivity.startEpgLoad();
                break;
            }
            case 4: {
                // On touch devices that are not TVs, the timers button is marked activated while
                // the reminders are handled; the empty case below clears it again.
                if (BeltatorUtils.hasTouchscreen(guideActivity) && !BeltatorUtils.isTvDevice(guideActivity)) {
                    GuideBinding guideBinding = guideActivity.binding;
                    if (guideBinding == null) {
                        // binding is a late-initialized property, so reaching it before it is set
                        // throws UninitializedPropertyAccessException under the name "b".
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    guideBinding.timersButton.setActivated(true);
                }
                // Expired timers are pruned against the current time before the list is read, so
                // the empty check reflects only what remains.
                WebshareUtils.removeExpiredTimers(guideActivity, System.currentTimeMillis());
                List timers = WebshareUtils.loadTimers(guideActivity);
                if (timers.isEmpty()) {
                    GuideBinding guideBinding2 = guideActivity.binding;
                    if (guideBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    guideBinding2.timersButton.setActivated(false);
                    String toastText = guideActivity.getString(R.string.no_reminders);
                    Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                    BeltatorUtils.makeStyledToast(guideActivity, toastText, 0).show();
                    break;
                } else {
                    // Each row shows the start as day.month. hour:minute in the device locale,
                    // three spaces, and the program title, with the channel name on a second line.
                    DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(timers, 10));
                    for (SwitchTimer timer : (List<SwitchTimer>) timers) {
                        arrayList.add(dateFormat.format(new Date(timer.start)) + "   " + timer.programTitle + "\n" + timer.channelName);
                    }
                    String[] items = (String[]) arrayList.toArray(new String[0]);
                    // Rows are built in timers order, and the same list and formatter go to
                    // SharedDialogClickListener so a row position maps to its timer.
                    Dialog timersDialog = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.reminders_title))
                            .setItems((CharSequence[]) items, new SharedDialogClickListener(timers, guideActivity, dateFormat, 0))
                            .setNegativeButton(guideActivity.getString(R.string.action_close_guide), null).create();
                    timersDialog.setOnDismissListener(new DismissHandler(guideActivity, 0));
                    timersDialog.show();
                    break;
                }
            }
            case 5: {
                guideActivity.layoutPanels();
                break;
            }
            case 6: {
                Intrinsics.checkNotNull(view);
                // The menu is anchored to the clicked view, so checkNotNull throws if the view is
                // null.
                PopupMenu popupMenu = new PopupMenu(guideActivity, view);
                // The item ids 86, 87, 8, 3, 4, 91, 6, 9 and 90 are what GuideMenuClickListener
                // receives, and the order arguments 1 to 9 fix the display order. The first two
                // items are added only when their permission checks pass.
                if (BeltatorUtils.hasVideotekaPermission(guideActivity)) {
                    popupMenu.getMenu().add(0, 86, 1, guideActivity.getString(R.string.menu_videoteka));
                }
                if (WebshareUtils.hasValidPermission(guideActivity)) {
                    popupMenu.getMenu().add(0, 87, 2, "Beltator");
                }
                popupMenu.getMenu().add(0, 8, 3, guideActivity.getString(R.string.menu_check_updates));
                popupMenu.getMenu().add(0, 3, 4, guideActivity.getString(R.string.menu_parental));
                popupMenu.getMenu().add(0, 4, 5, guideActivity.getString(R.string.menu_language));
                popupMenu.getMenu().add(0, 91, 6, guideActivity.getString(R.string.menu_player_engine));
                popupMenu.getMenu().add(0, 6, 7, guideActivity.getString(R.string.menu_log_out));
                popupMenu.getMenu().add(0, 9, 8, guideActivity.getString(R.string.about_title));
                popupMenu.getMenu().add(0, 90, 9, guideActivity.getString(R.string.menu_exit));
                popupMenu.setOnMenuItemClickListener(new GuideMenuClickListener(guideActivity));
                popupMenu.show();
                break;
            }
            case 7: {
                // On touch devices that are not TVs this re-lays the panels; on TVs or devices
                // without touch it scrolls to the current channel instead.
                if (BeltatorUtils.hasTouchscreen(guideActivity) && !BeltatorUtils.isTvDevice(guideActivity)) {
                    guideActivity.layoutPanels();
                    break;
                } else {
                    guideActivity.scrollToChannel(guideActivity.channelIndex);
                    break;
                }
            }
            case 8: {
                guideActivity.hideChannelPanel();
                break;
            }
            case 9: {
                // Kind 9 does nothing on a device without a touchscreen.
                if (BeltatorUtils.hasTouchscreen(guideActivity)) {
                    guideActivity.layoutPanels();
                    break;
                }
                break;
            }
            default: {
                // Any kind above 9 lands here. With programs present, a GuideRunnable is posted to
                // the program list's UI queue instead of running now; with none, only a toast is
                // shown.
                if (((ProgramAdapter) guideActivity.programAdapterProvider.getValue()).items.size() > 0) {
                    GuideBinding guideBinding3 = guideActivity.binding;
                    if (guideBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    GuideRunnable guideRunnable = new GuideRunnable(guideActivity, 0);
                    guideBinding3.programList.post(guideRunnable);
                    break;
                } else {
                    String toastText = guideActivity.getString(R.string.no_programs);
                    Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                    BeltatorUtils.makeStyledToast(guideActivity, toastText, 0).show();
                    break;
                }
            }
        }
    }
}
