package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import app.webshare.WebshareUtils;

import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class for several buttons. Kind picks the action, and any kind above 5 opens the
 * account dialog.
 */
public final class BeltatorButtonListener implements View.OnClickListener {
    public final int kind;
    public final BeltatorActivity activity;

    public BeltatorButtonListener(BeltatorActivity beltatorActivity, int i) {
        this.kind = i;
        this.activity = beltatorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BeltatorActivity beltatorActivity = this.activity;
                // The source picker is opened with an empty string.
                beltatorActivity.showSourcePicker("");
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
                BeltatorActivity beltatorActivity2 = this.activity;
                final ImageButton imageButton = beltatorActivity2.accountButton;
                // accountButton is assigned later. Reading it before that throws rather than
                // yielding null.
                if (imageButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("accountButton");
                    throw null;
                }
                // Webshare counts as signed in whenever saved credentials exist. FastShare relies
                // only on the activity's session flag.
                Object webshareCredentialsLoadSavedCredentials = WebshareUtils.loadSavedCredentials(beltatorActivity2);
                // Each status passes Slovak, Czech and Hungarian wordings, in that order.
                String strLocalized = beltatorActivity2.localized(webshareCredentialsLoadSavedCredentials != null ? "prihlásený" : "neprihlásený", webshareCredentialsLoadSavedCredentials != null ? "přihlášen" : "nepřihlášen", webshareCredentialsLoadSavedCredentials != null ? "bejelentkezve" : "nincs bejelentkezve");
                String strLocalized2 = beltatorActivity2.localized(beltatorActivity2.hasFastShareSession ? "prihlásený" : "neprihlásený", beltatorActivity2.hasFastShareSession ? "přihlášen" : "nepřihlášen", beltatorActivity2.hasFastShareSession ? "bejelentkezve" : "nincs bejelentkezve");
                // Item 0 is Webshare and item 1 is FastShare. The click listener receives this
                // position, so keep the order.
                final String[] strArr = {"Webshare (" + strLocalized + ")", "FastShare (" + strLocalized2 + ")"};
                AlertDialog.Builder negativeButton = new AlertDialog.Builder(beltatorActivity2).setTitle(beltatorActivity2.getString(R.string.ui_acct)).setItems(strArr, new LoginDialogClickListener(beltatorActivity2, imageButton, 0)).setNegativeButton(beltatorActivity2.getString(R.string.ui_close), null);
                Intrinsics.checkNotNullExpressionValue(negativeButton, "setNegativeButton(...)");
                // The dialog is shown through the styled helper instead of Builder.show().
                WebshareUtils.showStyledDialog(negativeButton);
                break;
        }
    }
}
