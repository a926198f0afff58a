/*
 * Dispatches the guide screen's popup menu by item id. Some ids call straight into GuideActivity.
 * Others open a dialog whose button or list choice goes to GuideDialogClickListener,
 * KinoDialogClickListener or MultiActionClickListener with a kind number, and two ids open another
 * activity after a permission check. Every branch, unknown ids included, returns true, so the menu
 * always treats the click as consumed. Each dialog is built fresh on the activity given at
 * construction, and nothing is kept between clicks.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorActivity;

import java.util.Locale;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import app.beltator.BeltatorUtils;
import app.webshare.WebshareUtils;
import eu.belvavo.app.R;

/**
 * Handles the items of the guide screen's popup menu.
 */
public final class GuideMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final GuideActivity activity;

    public GuideMenuClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        GuideActivity guideActivity = this.activity;
        int itemId = item.getItemId();
        switch (itemId) {
            case 1:
                guideActivity.layoutPanels();
                return true;
            case 2:
                guideActivity.startEpgLoad();
                return true;
            case 3:
                // Both rows go to GuideDialogClickListener kind 3, which receives the tapped row
                // position as which: 0 is change PIN, 1 is disable.
                AlertDialog parentalDialog = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.parental_title)).setItems(new String[]{guideActivity.getString(R.string.parental_change_pin), guideActivity.getString(R.string.parental_disable)}, new GuideDialogClickListener(guideActivity, 3)).show();
                return true;
            case 4:
                // Parallel arrays: entry i of languageNames labels code i, and
                // MultiActionClickListener receives the codes.
                String[] languageCodes = {"sk", "cs", "hu"};
                String[] languageNames = {guideActivity.getString(R.string.language_sk), guideActivity.getString(R.string.language_cs), guideActivity.getString(R.string.language_hu)};
                String appLanguage = BeltatorUtils.getAppLanguage(guideActivity);
                int index = ArraysKt.indexOf(languageCodes, appLanguage);
                // indexOf returns -1 for a stored language outside the three, and that case
                // preselects row 0. For example, "hu" preselects 2 and "de" preselects 0.
                AlertDialog languageDialog = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.menu_language)).setSingleChoiceItems(languageNames, index >= 0 ? index : 0, new MultiActionClickListener(languageCodes, guideActivity)).setNegativeButton(guideActivity.getString(R.string.action_cancel_guide), (DialogInterface.OnClickListener) null).show();
                return true;
            case 6:
                // Item 6 only asks for confirmation, via GuideDialogClickListener kind 7. Item 7
                // refreshes directly.
                AlertDialog logoutDialog = new AlertDialog.Builder(guideActivity).setTitle(R.string.menu_log_out).setMessage(R.string.menu_log_out_confirm).setNegativeButton(R.string.action_cancel_guide, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.menu_log_out, new GuideDialogClickListener(guideActivity, 7)).show();
                return true;
            case 7:
                guideActivity.forceRefresh();
                return true;
            case 8:
                Intrinsics.checkNotNullParameter(guideActivity, "activity");
                // Built with create() so the show listener can be attached first. The positive
                // button goes to KinoDialogClickListener kind 2.
                AlertDialog updateDialog = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.update_title)).setMessage(guideActivity.getString(R.string.update_message)).setCancelable(true).setNegativeButton(guideActivity.getString(R.string.action_cancel_guide), (DialogInterface.OnClickListener) null).setPositiveButton(guideActivity.getString(R.string.update_confirm), new KinoDialogClickListener(guideActivity, 2)).create();
                // Must be registered before show(), or it would miss this showing.
                updateDialog.setOnShowListener(new DialogFocusListener(updateDialog));
                updateDialog.show();
                return true;
            case 9:
                // Privacy policy page in the device language (cs, hu, otherwise sk)
                String language = Locale.getDefault().getLanguage();
                Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
                // Locale.ROOT keeps the lowercasing independent of the device locale's own case
                // rules.
                String lowerCase = language.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String policyLanguage = "sk";
                if (lowerCase.equals("cs")) {
                    policyLanguage = "cs";
                } else if (lowerCase.equals("hu")) {
                    policyLanguage = "hu";
                }
                String policyUrl = "https://docs.example/android/app/" + policyLanguage + ".html";
                Object versionName;
                try {
                    // getPackageInfo can throw. The failure is wrapped so the about dialog still
                    // appears, only without a version.
                    versionName = guideActivity.getPackageManager().getPackageInfo(guideActivity.getPackageName(), 0).versionName;
                } catch (Throwable error) {
                    versionName = ResultKt.createFailure(error);
                }
                // A failed lookup and a null versionName both become an empty string in the about
                // text.
                String appVersion = (String) (versionName instanceof Result.Failure ? null : versionName);
                String aboutText = guideActivity.getString(R.string.about_text, appVersion == null ? "" : appVersion, policyUrl);
                Intrinsics.checkNotNullExpressionValue(aboutText, "getString(...)");
                // The neutral button goes to kind 4, the negative to kind 5, and the positive only
                // closes the dialog.
                AlertDialog aboutDialog = new AlertDialog.Builder(guideActivity).setTitle(R.string.about_title).setMessage(aboutText).setNeutralButton(R.string.menu_privacy, new GuideDialogClickListener(guideActivity, 4)).setNegativeButton(R.string.menu_manual, new GuideDialogClickListener(guideActivity, 5)).setPositiveButton(R.string.action_ok, (DialogInterface.OnClickListener) null).show();
                return true;
            case 86:
                // Without the permission nothing opens, yet the click is still reported as
                // handled.
                if (BeltatorUtils.hasVideotekaPermission(guideActivity)) {
                    guideActivity.startActivity(new Intent(guideActivity, KinoActivity.class));
                }
                return true;
            case 87:
                if (WebshareUtils.hasValidPermission(guideActivity)) {
                    guideActivity.startActivity(new Intent(guideActivity, BeltatorActivity.class));
                    return true;
                }
                return true;
            case 90:
                guideActivity.confirmExit();
                return true;
            case 91:
                String[] engineNames = {guideActivity.getString(R.string.engine_media3), guideActivity.getString(R.string.engine_vlc)};
                // Preselection reads main_video_engine with default "media3". Only the exact value
                // "vlc" selects row 1; anything else, including a missing value, selects row 0.
                // The choice goes to kind 2.
                AlertDialog engineDialog = new AlertDialog.Builder(guideActivity).setTitle(R.string.menu_player_engine).setSingleChoiceItems(engineNames, Intrinsics.areEqual(guideActivity.getSharedPreferences("video_engine_settings", 0).getString("main_video_engine", "media3"), "vlc") ? 1 : 0, new GuideDialogClickListener(guideActivity, 2)).setNegativeButton(R.string.action_cancel_guide, (DialogInterface.OnClickListener) null).show();
                return true;
            default:
                // Unknown ids are also reported as handled, so no other handler sees them.
                return true;
        }
    }
}
