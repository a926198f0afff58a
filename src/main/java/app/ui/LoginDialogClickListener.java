/*
 * Handles the clicks of a chain of sign-in dialogs for the FastShare and Webshare accounts. In
 * mode 0 it reacts to a top menu: item 1 leads to the FastShare account menu or its sign-in form,
 * and item 0 to the Webshare equivalents. Mode 1 turns the Webshare sign-out item into a
 * confirmation dialog whose positive button is this class in mode 2. Mode 2, or any mode above 1,
 * deletes the stored Webshare secret and updates the button and status text. The same activity and
 * button are passed down the chain so the last step can update them.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the top menu, 1 for the sign-out menu, and anything
     * else for the actual sign-out.
     */
    public final int mode;
    public final BeltatorActivity activity;
    /**
     * Used only by the last sign-out step to reset its content description, and otherwise just
     * handed on to the next listener.
     */
    public final ImageButton button;

    public LoginDialogClickListener(BeltatorActivity activity, ImageButton button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ImageButton button = this.button;
        BeltatorActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Items other than 0 and 1 fall through without opening any dialog.
                if (which == 1) {
                    // A saved login leads to a menu with verify and remove items, which
                    // MultiActionClickListener kind 8 handles using the loaded account as its
                    // payload.
                    Account account = BeltatorUtils.loadCredentials(activity);
                    if (account != null) {
                        // The title shows the saved username, and the negative button has no
                        // listener, so it only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle("FastShare – " + account.username)
                            .setItems(new String[]{activity.getString(R.string.ui_fs_verify), activity.getString(R.string.ui_fs_remove_login)}, new MultiActionClickListener(activity, 8, account))
                            .setNegativeButton(activity.getString(R.string.ui_back), (DialogInterface.OnClickListener) null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    } else {
                        // Without saved credentials, a vertical form with a username field and a
                        // password field is shown. The positive button hands both fields to
                        // SharedDialogClickListener.
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8));
                        EditText usernameInput = new EditText(activity);
                        usernameInput.setHint("FastShare meno alebo e-mail");
                        usernameInput.setSingleLine(true);
                        EditText passwordInput = new EditText(activity);
                        passwordInput.setHint("FastShare heslo");
                        // The password variation hides the typed characters.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.setSingleLine(true);
                        WebshareUtils.styleButtonFocus(usernameInput);
                        WebshareUtils.styleButtonFocus(passwordInput);
                        layout.addView(usernameInput);
                        layout.addView(passwordInput);
                        String title = activity.localized("Prihlásenie FastShare", "Přihlášení FastShare", "FastShare-bejelentkezés");
                        // The sign-in button passes the two EditText views themselves, together
                        // with the activity, to SharedDialogClickListener kind 12.
                        AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setView(layout)
                                .setMessage(activity.localized("Účet sa overí priamo na FastShare a bezpečne uloží v zariadení.", "Účet se ověří přímo na FastShare a bezpečně uloží v zařízení.", "A fiókot közvetlenül a FastShare ellenőrzi, majd biztonságosan tárolja az eszközön."))
                                .setPositiveButton(activity.getString(R.string.ui_sign_in), new SharedDialogClickListener(usernameInput, passwordInput, activity, 12))
                                .setNegativeButton(activity.getString(R.string.ui_cancel), (DialogInterface.OnClickListener) null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    }
                } else if (which == 0) {
                    // With saved Webshare credentials only a sign-out item is offered, and this
                    // class handles it in mode 1 with the same button.
                    if (WebshareUtils.loadSavedCredentials(activity) != null) {
                        AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity)
                                .setTitle(activity.localized("Prihlásenie", "Přihlášení", "Bejelentkezés"))
                                .setItems(new String[]{activity.getString(R.string.ui_ws_sign_out)}, new LoginDialogClickListener(activity, button, 1))
                                .setNegativeButton(activity.getString(R.string.ui_cancel), (DialogInterface.OnClickListener) null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    } else {
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        // Padding is given in raw pixels here, unlike the dp-scaled padding of the
                        // FastShare form.
                        layout.setPadding(32, 12, 32, 0);
                        EditText usernameInput = new EditText(activity);
                        usernameInput.setHint("Webshare meno alebo e-mail");
                        usernameInput.setSingleLine(true);
                        EditText passwordInput = new EditText(activity);
                        passwordInput.setHint("Webshare heslo");
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.setSingleLine(true);
                        WebshareUtils.styleButtonFocus(usernameInput);
                        WebshareUtils.styleButtonFocus(passwordInput);
                        layout.addView(usernameInput);
                        layout.addView(passwordInput);
                        String title = activity.localized("Prihlásenie Webshare", "Přihlášení Webshare", "Webshare-bejelentkezés");
                        // DialogClickListener also receives the button, which the FastShare form's
                        // listener does not.
                        AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setView(layout)
                                .setPositiveButton(activity.getString(R.string.ui_sign_in), new DialogClickListener(usernameInput, passwordInput, activity, button))
                                .setNegativeButton(activity.getString(R.string.ui_cancel), (DialogInterface.OnClickListener) null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    }
                }
                return;
            }
            case 1: {
                // Only item 0, sign out, opens the confirmation. Nothing is removed at this step,
                // so cancelling the confirmation keeps the login.
                if (which == 0) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.ui_ws_sign_out_title))
                            .setMessage(activity.localized("Uložené prihlásenie sa odstráni iba po potvrdení.", "Uložené přihlášení se odstraní až po potvrzení.", "A mentett bejelentkezés csak megerősítés után törlődik."))
                            .setPositiveButton(activity.getString(R.string.ui_remove), new LoginDialogClickListener(activity, button, 2))
                            .setNegativeButton(activity.getString(R.string.ui_cancel), (DialogInterface.OnClickListener) null);
                    Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                    WebshareUtils.showStyledDialog(builder);
                }
                return;
            }
            default: {
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // Deletes only the "secret" entry from the private preferences file. apply()
                // writes asynchronously, so the change on disk may land after the UI updates
                // below.
                applicationContext.getSharedPreferences("beltator_ws_private", Context.MODE_PRIVATE).edit().remove("secret").apply();
                // The button's content description goes back to the plain sign-in label.
                button.setContentDescription(activity.localized("Prihlásenie", "Přihlášení", "Bejelentkezés"));
                // status must be initialised by the activity before this dialog is used. A null
                // field raises an uninitialized-property exception instead of skipping the text
                // update.
                TextView status = activity.status;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText(activity.localized("Webshare odhlásený", "Webshare odhlášen", "Webshare kijelentkezve"));
                return;
            }
        }
    }
}
