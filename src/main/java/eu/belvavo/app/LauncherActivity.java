/*
 * Entry activity that sends the user to the right screen and then finishes itself. It first tidies
 * leftover update downloads, unless a stored preference flag says an install is still waiting. It
 * then reads the saved session and routes on it. When the username or the password is blank it
 * opens LoginActivity; otherwise it opens GuideActivity.
 */
package eu.belvavo.app;

import kotlin.text.StringsKt;

import account.Credentials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.webshare.WebshareUtils;

import app.beltator.BeltatorUtils;

public final class LauncherActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate, means resources resolve in the app's
        // chosen language.
        super.attachBaseContext(BeltatorUtils.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this flag is true, the downloaded files are left in place.
        if (!getSharedPreferences("app_update", Context.MODE_PRIVATE).getBoolean("pending_install_permission", false)) {
            // Remove leftover update downloads from the cache; a failure is ignored.
            try {
                File updatesDir = new File(getCacheDir(), "updates");
                // listFiles returns null when the directory is missing or cannot be read, hence
                // the null check.
                File[] files = updatesDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().equals("BelvaVo-update.apk")
                                || file.getName().equals("BelvaVo-update.apk.part")) {
                            file.delete();
                        }
                    }
                }
                if (updatesDir.exists()) {
                    File[] remaining = updatesDir.listFiles();
                    // Only an empty directory is removed, so any unrelated files keep the folder
                    // in place.
                    if (remaining == null || remaining.length == 0) {
                        updatesDir.delete();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        Credentials credentials = WebshareUtils.loadSession(this);
        // isBlank counts empty and whitespace-only strings as missing, so either field being blank
        // forces a login.
        if (StringsKt.isBlank(credentials.username) || StringsKt.isBlank(credentials.password)) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes the launcher from the back stack, so Back does not return to this
            // screen.
            finish();
            return;
        }
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
