/*
 * Dialog button handler that resumes playback at a fixed position on the host activity.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

/**
 * Starts playback at position with key on the host. Kind 0 expects a KinoActivity; any other
 * kind expects an BeltatorPlayerActivity.
 */
public final class PositionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final String key;
    public final long position;
    public final AppCompatActivity target;

    /**
     * The host must match kind; the cast happens only at click time, so a mismatch throws
     * ClassCastException then.
     */
    public PositionClickListener(AppCompatActivity host, String key, String label, long position, int kind) {
        this.kind = kind;
        this.target = host;
        this.key = key;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is ignored: every button wired to this listener starts at the same position with
        // the same key.
        AppCompatActivity activity = this.target;
        long position = this.position;
        String key = this.key;
        switch (this.kind) {
            case 0:
                ((KinoActivity) activity).startPlayback(position, key);
                return;
            default:
                ((BeltatorPlayerActivity) activity).startPlayback(position, key);
                return;
        }
    }
}
