/*
 * Handles clicks on the browser screen's buttons, with the kind given at construction choosing the
 * action. Kinds 0 to 5 each forward straight to one activity method. Any other kind builds an
 * account dialog showing whether each service is logged in, and hands the chosen item to a
 * LoginDialogClickListener that gets the account button.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import app.webshare.WebshareUtils;

import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BeltatorButtonListener implements View.OnClickListener {
    public final int kind;
    public final BeltatorActivity activity;

    public BeltatorButtonListener(BeltatorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.showSourcePicker("");
                break;
            case 1:
                this.activity.selectType("movies");
                break;
            case 2:
                this.activity.selectType("series");
                break;
            case 3:
                this.activity.selectType("favorites");
                break;
            case 4:
                this.activity.loadMore(false);
                break;
            case 5:
                this.activity.onBackPressed();
                break;
            default:
                BeltatorActivity activity = this.activity;
                final ImageButton imageButton = activity.accountButton;
                // The account button must have been assigned before this kind can be clicked;
                // otherwise the Kotlin helper throws and the dialog never opens.
                if (imageButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("accountButton");
                    throw null;
                }
                // Webshare state comes from the saved credentials, but FastShare state comes only
                // from the activity's in-memory flag.
                Session webshareSession = WebshareUtils.loadSavedCredentials(activity);
                String webshareState = activity.localized(webshareSession != null ? "prihlásený" : "neprihlásený", webshareSession != null ? "přihlášen" : "nepřihlášen", webshareSession != null ? "bejelentkezve" : "nincs bejelentkezve");
                String fastShareState = activity.localized(activity.hasFastShareSession ? "prihlásený" : "neprihlásený", activity.hasFastShareSession ? "přihlášen" : "nepřihlášen", activity.hasFastShareSession ? "bejelentkezve" : "nincs bejelentkezve");
                // Webshare is index 0 and FastShare is index 1, and the item listener receives
                // that index, so this order must match what it expects.
                final String[] accounts = {"Webshare (" + webshareState + ")", "FastShare (" + fastShareState + ")"};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ui_acct)).setItems(accounts, new LoginDialogClickListener(activity, imageButton, 0)).setNegativeButton(activity.getString(R.string.ui_close), null);
                Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                // The builder is passed to the shared helper rather than shown here, so the dialog
                // gets the same styling as the app's other dialogs.
                WebshareUtils.showStyledDialog(builder);
                break;
        }
    }
}
