/*
 * Checks login credentials with BeltatorUtils.fetchUserHash inside a Runnable and records the
 * outcome in the activity's hasFastShareSession flag. The mode picks what follows: 0 only sets the
 * flag, 1 also posts a success or error UI update, and any other mode also saves the credentials
 * once the check passes. MultiActionClickListener starts mode 1 on its own Thread, which is why UI
 * work here goes through runOnUiThread.
 */
package app.ui;

import android.content.Context;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthCheckTask implements Runnable {
    public final int mode;
    public final BeltatorActivity activity;
    public final Account credentials;

    /**
     * The two-argument form always uses mode 0, and its argument order differs from the
     * three-argument constructor.
     */
    public AuthCheckTask(BeltatorActivity activity, Account credentials) {
        this.mode = 0;
        this.activity = activity;
        this.credentials = credentials;
    }

    public AuthCheckTask(Account credentials, BeltatorActivity activity, int mode) {
        this.mode = mode;
        this.credentials = credentials;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                BeltatorActivity activity = this.activity;
                Account credentials = this.credentials;
                boolean hasSession = false;
                try {
                    String hash = BeltatorUtils.fetchUserHash(credentials);
                    // A session counts only when the returned hash is not blank. No UI
                    // update follows in this mode.
                    hasSession = !StringsKt.isBlank(hash);
                } catch (Exception e) {
                    // a failed check counts as no session
                }
                activity.hasFastShareSession = hasSession;
                return;
            }
            case 1: {
                Account credentials = this.credentials;
                BeltatorActivity activity = this.activity;
                // In this mode a check passes whenever fetchUserHash returns without throwing, and
                // the returned value is not inspected.
                try {
                    BeltatorUtils.fetchUserHash(credentials);
                    activity.hasFastShareSession = true;
                    activity.runOnUiThread(new BeltatorUiUpdater(activity, 0));
                } catch (Exception e) {
                    activity.hasFastShareSession = false;
                    activity.runOnUiThread(new StatusTextUpdater(0, activity, e));
                }
                return;
            }
            default: {
                Account credentials = this.credentials;
                BeltatorActivity activity = this.activity;
                try {
                    BeltatorUtils.fetchUserHash(credentials);
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // Credentials are stored only after the fetch succeeded, so a failed sign-in
                    // leaves nothing saved.
                    BeltatorUtils.saveCredentials(applicationContext, credentials.username, credentials.password);
                    activity.hasFastShareSession = true;
                    activity.runOnUiThread(new BeltatorUiUpdater(activity, 1));
                } catch (Exception e) {
                    activity.hasFastShareSession = false;
                    activity.runOnUiThread(new StatusTextUpdater(1, activity, e));
                }
                return;
            }
        }
    }
}
