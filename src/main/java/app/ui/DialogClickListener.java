/*
 * Handles a dialog button press in one of two ways. For a saved item, it reads provider, ident and
 * name stored under the item's favorite key in the activity's resume preferences. It then reads a
 * saved position from a second preference file and either opens the item at once or asks whether
 * to resume. For the login form, it checks both fields, reports progress in the activity's status
 * view and hands the credentials to an ActionRunnable started on a new thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.webshare.WebshareUtils;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * One listener class serves two dialogs, and the constructor decides which. The four-view
 * constructor sets kind 1 for the login form. The (activity, String, JSONObject, String)
 * constructor sets kind 0 for opening a saved item. The fields are typed Object and cast per kind,
 * so each one must hold the type its constructor takes.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick. Kind 0 is the saved item, and any other value, including 1,
     * falls to the login branch.
     */
    public final int kind;
    /**
     * For kind 0 this is the item title. For kind 1 it is the username field.
     */
    public final Object primary;
    /**
     * For kind 0 this is the source string. For kind 1 it is the password field.
     */
    public final Object secondary;
    public final BeltatorActivity activity;
    /**
     * For kind 0 this is the item JSON. For kind 1 it is an ImageButton that is passed on to
     * ActionRunnable.
     */
    public final Object extra;

    public DialogClickListener(EditText primary, EditText secondary, BeltatorActivity activity, ImageButton extra) {
        kind = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object extra = this.extra;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 0:
                String title = (String) primary;
                Intrinsics.checkNotNull(title);
                JSONObject details = (JSONObject) extra;
                String source = (String) secondary;
                BeltatorActivity beltatorActivity = this.activity;
                // The action is built first, so every path below that skips resuming opens the
                // item the same way.
                MediaOpenAction mediaOpenAction = new MediaOpenAction(source, beltatorActivity, title, details);
                String favoriteKey = BeltatorActivity.favoriteKey(title);
                // The provider falls back to "ws" both when the key is absent and when the stored
                // value is null.
                String provider = beltatorActivity.getResumePrefs().getString(favoriteKey + "_provider", "ws");
                if (provider == null) {
                    provider = "ws";
                }
                String ident = beltatorActivity.getResumePrefs().getString(favoriteKey + "_ident", null);
                String name = beltatorActivity.getResumePrefs().getString(favoriteKey + "_name", null);
                // Resuming needs both a non-blank ident and a non-blank name. Without them the
                // item opens at once.
                if (ident == null || StringsKt.isBlank(ident) || name == null || StringsKt.isBlank(name)) {
                    mediaOpenAction.invoke();
                    return;
                }
                // Saved playback position in milliseconds, keyed by provider and file ident
                SharedPreferences sharedPreferences = beltatorActivity.getSharedPreferences("beltator_resume_v1", 0);
                long position = sharedPreferences.getLong("part_" + provider + "_" + ident, 0L);
                // Positions under 10 seconds open the item normally. For example, 9500 ms skips
                // the prompt, while 10000 ms shows it.
                if (position < 10000) {
                    mediaOpenAction.invoke();
                    return;
                }
                // minutes is whole minutes and is not capped at 60. seconds is the remaining seconds. For
                // example, 3725000 ms gives 62 and 5.
                long minutes = position / 60000;
                long seconds = (position / 1000) % 60;
                // padStart pads the seconds to two digits, so 62 minutes and 5 seconds render as
                // 62:05.
                String czech = "Pokračovat v souboru " + name + " od " + minutes + ":" + StringsKt.padStart(String.valueOf(seconds), 2, '0') + "?";
                String slovak = "Pokračovať v súbore " + name + " od " + minutes + ":" + StringsKt.padStart(String.valueOf(seconds), 2, '0') + "?";
                String hungarian = "Folytatja a(z) " + name + " fájlt innen: " + minutes + ":" + StringsKt.padStart(String.valueOf(seconds), 2, '0') + "?";
                // localized receives the messages in the order Slovak, Czech, Hungarian, the same
                // order as the other localized calls.
                AlertDialog.Builder builder = new AlertDialog.Builder(beltatorActivity).setTitle(title).setMessage(beltatorActivity.localized(slovak, czech, hungarian));
                String resumeLabel = beltatorActivity.getString(R.string.ui_continue);
                String savedName = name;
                // The resume button gets everything needed to continue: provider, favorite key,
                // ident, saved name, position and title, plus the plain open action.
                PlayClickListener playClickListener = new PlayClickListener(provider, beltatorActivity, favoriteKey, ident, savedName, position, title, mediaOpenAction);
                String restartLabel = beltatorActivity.getString(R.string.ui_other_file);
                RetryClickListener retryClickListener = new RetryClickListener(mediaOpenAction, 0);
                // The positive button passes the saved resume position to PlayClickListener. The
                // negative button runs mediaOpenAction. The neutral button has no listener, so it
                // only closes the dialog.
                Intrinsics.checkNotNullExpressionValue(builder.setPositiveButton(resumeLabel, playClickListener).setNegativeButton(restartLabel, retryClickListener).setNeutralButton(beltatorActivity.getString(R.string.ui_cancel), null), "setNeutralButton(...)");
                WebshareUtils.showStyledDialog(builder);
                return;
            default:
                // Only the first field is trimmed. The second field's text is taken
                // exactly as typed.
                String username = StringsKt.trim(((EditText) primary).getText().toString()).toString();
                String password = ((EditText) secondary).getText().toString();
                // Because only the username is trimmed, input of only spaces counts as missing for
                // it. A password made of spaces is accepted.
                int length = username.length();
                BeltatorActivity beltatorActivity2 = this.activity;
                if (length == 0 || password.length() == 0) {
                    TextView textView = beltatorActivity2.status;
                    // status is a late-initialized property. Reading it before it is set throws
                    // instead of yielding null.
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText(beltatorActivity2.localized("Zadaj meno a heslo", "Zadej jméno a heslo", "Adja meg a felhasználónevet és a jelszót"));
                    return;
                }
                TextView textView2 = beltatorActivity2.status;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView2.setText(beltatorActivity2.localized("Prihlasujem cez zabezpečené Webshare HTTPS...", "Přihlašuji přes zabezpečené Webshare HTTPS...", "Bejelentkezés biztonságos Webshare HTTPS-kapcsolaton..."));
                // The thread starts right after the status text is set, so the message is already
                // shown while the thread runs.
                Thread thread = new Thread(new ActionRunnable(beltatorActivity2, username, password, (EditText) secondary, (ImageButton) extra));
                thread.start();
                return;
        }
    }

    /**
     * The argument order differs from the field order: the JSON comes third but is stored in
     * extra, and the source comes fourth but is stored in secondary.
     */
    public DialogClickListener(BeltatorActivity activity, String primary, JSONObject extra, String secondary) {
        kind = 0;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }
}
