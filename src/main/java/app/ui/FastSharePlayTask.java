/*
 * Two-mode Runnable that leads to FastShare playback. Mode 0 asks BeltatorUtils.fetchUserHash for
 * the account's hash. On success it posts a mode 1 instance carrying that hash to the UI thread,
 * and on any exception it posts a StatusTextUpdater instead. Mode 1 shows a playing status, saves
 * resume entries for the title and starts BeltatorPlayerActivity with the file's download URL and
 * a cookie made from the hash.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FastSharePlayTask implements Runnable {
    /**
     * 0 for the Account constructor and 1 for the user-hash constructor. run treats any value
     * other than 0 as mode 1.
     */
    public final int mode;
    public final BeltatorActivity activity;
    public final String title;
    /**
     * Holds an Account in mode 0 and a String hash in mode 1. Each branch of run casts it to
     * match.
     */
    public final Object payload;
    public final FastShareFile item;
    public final long startMs;

    /**
     * Mode 0 constructor. The account is kept in payload until run asks for its hash.
     */
    public FastSharePlayTask(Account account, BeltatorActivity activity, FastShareFile item, String title, long startMs) {
        this.mode = 0;
        this.payload = account;
        this.activity = activity;
        this.item = item;
        this.title = title;
        this.startMs = startMs;
    }

    /**
     * Mode 1 constructor. The payload is the fetched user hash, which run() casts back to String.
     */
    public FastSharePlayTask(BeltatorActivity activity, FastShareFile item, String title, String userHash, long startMs) {
        this.mode = 1;
        this.activity = activity;
        this.item = item;
        this.title = title;
        this.payload = userHash;
        this.startMs = startMs;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        switch (this.mode) {
            case 0:
                Account account = (Account) payload;
                BeltatorActivity activity = this.activity;
                FastShareFile file = this.item;
                String title = this.title;
                long startMs = this.startMs;
                try {
                    String userHash = BeltatorUtils.fetchUserHash(account);
                    // The file, title and start position are passed on unchanged, so the mode 1
                    // step plays exactly what was requested.
                    activity.runOnUiThread(
                            new FastSharePlayTask(activity, file, title, userHash, startMs));
                } catch (Exception e) {
                    activity.runOnUiThread(new StatusTextUpdater(2, activity, e));
                }
                break;
            default:
                BeltatorActivity playActivity = this.activity;
                // status is a late-initialized view. If it is unset this throws
                // UninitializedPropertyAccessException before any text or preference is written.
                TextView textView = playActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                FastShareFile playFile = this.item;
                String fileName = playFile.fileName;
                textView.setText(playActivity.localized(
                        "Prehrávam: " + fileName,
                        "Přehrávám: " + fileName,
                        "Lejátszás: " + fileName));
                String fullTitle = this.title;
                // Cuts the title at the first " — S", so "Show — S01E02" becomes "Show". A title
                // without that marker is kept whole.
                String seriesTitle = StringsKt.substringBefore(fullTitle, " — S", fullTitle);
                String favoriteKey = BeltatorActivity.favoriteKey(seriesTitle);
                // The resume entry is keyed by favoriteKey, which is built from the title passed
                // through substringBefore with " — S". Under it go provider "fs", the file ident, the name and
                // the download URL.
                SharedPreferences.Editor editor = playActivity.getResumePrefs().edit().putString(favoriteKey + "_provider", "fs");
                String identKey = favoriteKey + "_ident";
                String fileId = playFile.fileId;
                String downloadUrl = playFile.downloadUrl;
                editor.putString(identKey, fileId).putString(favoriteKey + "_name", fileName).putString(favoriteKey + "_fs_url", downloadUrl).apply();
                // The player gets the URL, the file name as title, the ident prefixed with "fs_",
                // a cookie "FASTSHARE=" joined to the hash, and the start position in
                // milliseconds.
                playActivity.startActivity(
                        new Intent(playActivity, BeltatorPlayerActivity.class)
                                .putExtra("beltator_url", downloadUrl).putExtra("beltator_title", fileName)
                                .putExtra("beltator_file_ident", "fs_" + fileId)
                                .putExtra("beltator_cookie", "FASTSHARE=".concat((String) payload))
                                .putExtra("beltator_start_ms", this.startMs));
                break;
        }
    }
}
