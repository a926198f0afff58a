package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Mode 0 fetches the user hash and then posts a mode 1 task to the UI thread. Mode 1 starts
 * playback with that hash as the cookie.
 */
public final class FastSharePlayTask implements Runnable {
    public final int mode;
    public final BeltatorActivity activity;
    public final String title;
    public final Object cookie;
    public final FastShareFile item;
    public final long startMs;

    public FastSharePlayTask(Account account, BeltatorActivity activity, FastShareFile item, String title, long startMs) {
        this.mode = 0;
        this.cookie = account;
        this.activity = activity;
        this.item = item;
        this.title = title;
        this.startMs = startMs;
    }

    /**
     * Mode 1 constructor. The cookie is the fetched hash string, which run() casts back to String.
     */
    public FastSharePlayTask(BeltatorActivity activity, FastShareFile item, String title, String cookie, long startMs) {
        this.mode = 1;
        this.activity = activity;
        this.item = item;
        this.title = title;
        this.cookie = cookie;
        this.startMs = startMs;
    }

    @Override
    public final void run() {
        Object cStr = this.cookie;
        switch (this.mode) {
            case 0:
                Account account = (Account) cStr;
                BeltatorActivity activity = this.activity;
                FastShareFile videoFile = this.item;
                String title = this.title;
                long startMs = this.startMs;
                try {
                    String fetchUserHash = BeltatorUtils.fetchUserHash(account);
                    activity.runOnUiThread(
                            new FastSharePlayTask(activity, videoFile, title, fetchUserHash, startMs));
                } catch (Exception e) {
                    // Any failure from fetchUserHash is shown through StatusTextUpdater, and no
                    // player is started.
                    activity.runOnUiThread(new StatusTextUpdater(2, activity, e));
                }
                break;
            default:
                BeltatorActivity activity2 = this.activity;
                TextView textView = activity2.status;
                // The status view must exist before this task runs. Otherwise the run ends with a
                // throw.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                FastShareFile videoFile2 = this.item;
                String str3 = videoFile2.fileName;
                textView.setText(activity2.localized(
                        "Prehrávam: " + str3,
                        "Přehrávám: " + str3,
                        "Lejátszás: " + str3));
                String t1 = this.title;
                String str4 = StringsKt.substringBefore(t1, " — S", t1);
                String favoriteKey = BeltatorActivity.favoriteKey(str4);
                // The resume entry is keyed by favoriteKey, which is built from the title passed
                // through substringBefore with " — S". Under it go provider "fs", the file ident, the name and
                // the download URL.
                SharedPreferences.Editor putString = activity2.getResumePrefs().edit().putString(favoriteKey + "_provider", "fs");
                String strSuffixKey = favoriteKey + "_ident";
                String str5 = videoFile2.fileId;
                String dlUrl = videoFile2.downloadUrl;
                putString.putString(strSuffixKey, str5).putString(favoriteKey + "_name", str3).putString(favoriteKey + "_fs_url", dlUrl).apply();
                activity2.startActivity(
                        new Intent(activity2, BeltatorPlayerActivity.class)
                                .putExtra("beltator_url", dlUrl).putExtra("beltator_title", str3)
                                .putExtra("beltator_file_ident", "fs_" + str5)
                                .putExtra("beltator_cookie", "FASTSHARE=".concat((String) cStr))
                                .putExtra("beltator_start_ms", this.startMs));
                break;
        }
    }
}
