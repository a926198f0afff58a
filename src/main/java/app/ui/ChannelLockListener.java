/*
 * Checks a PIN typed into a dialog and, only when ChannelPrefs.checkPin accepts it, acts by kind.
 * On a wrong PIN both kinds show a bad-PIN toast, select the typed text and return, so the dialog
 * stays open for another try. On success kind 0 rewrites two string sets in the "ui_state"
 * preferences and clears BeltatorUtils.unlockedChannel. Kind 1 touches no preferences. In both
 * kinds a successful confirm dismisses the dialog and then calls onConfirm.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.R;

import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptySet;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Handles the PIN dialog's confirm button in one of two kinds. Kind 0 changes a channel's stored
 * lock state, and kind 1 only sets the channel held in BeltatorUtils.unlockedChannel.
 */
public final class ChannelLockListener implements View.OnClickListener {
    /**
     * Fixed by the constructor used: 0 for the Channel one, 1 for the String one. onClick treats
     * any value other than 0 as kind 1.
     */
    public final int kind;
    public final Activity activity;
    public final AlertDialog dialog;
    /**
     * In kind 0 this chooses between adding and removing the key. In kind 1 it chooses between
     * storing the value and clearing it to null.
     */
    public final boolean locking;
    public final EditText input;
    /**
     * Called last, after the dialog is dismissed, and only on a correct PIN.
     */
    public final Function0 onConfirm;
    /**
     * Holds a Channel in kind 0 and a String in kind 1. The casts in onClick rely on this pairing.
     */
    public final Object value;

    /**
     * Kind 0 constructor. The value must be a Channel, because onClick casts it back in kind 0.
     */
    public ChannelLockListener(Function0 onConfirm, Activity activity, AlertDialog alertDialog, EditText editText, Channel channel, boolean locking) {
        this.kind = 0;
        this.activity = activity;
        this.input = editText;
        this.value = channel;
        this.locking = locking;
        this.dialog = alertDialog;
        this.onConfirm = onConfirm;
    }

    /**
     * Kind 1 constructor. The value is the String that kind 1 stores in
     * BeltatorUtils.unlockedChannel.
     */
    public ChannelLockListener(Function0 onConfirm, Activity activity, AlertDialog alertDialog, EditText editText, String category, boolean locking) {
        this.kind = 1;
        this.input = editText;
        this.activity = activity;
        this.locking = locking;
        this.value = category;
        this.dialog = alertDialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onClick(View view) {
        Function0 onConfirm = this.onConfirm;
        Dialog dialog = this.dialog;
        Object value = this.value;
        boolean locking = this.locking;
        Context context = this.activity;
        EditText editText = this.input;
        switch (this.kind) {
            case 0:
                // Selecting all of the wrong PIN lets the next keystrokes replace it. The early
                // return skips every state change.
                if (!ChannelPrefs.INSTANCE.checkPin(context, editText.getText().toString())) {
                    BeltatorUtils.makeToast(context, R.string.bad_channel_pin).show();
                    editText.selectAll();
                    return;
                }
                Channel channel = (Channel) value;
                Intrinsics.checkNotNullParameter(channel, "channel");
                String key = ChannelPrefs.channelKey(channel);
                SharedPreferences sharedPreferences = context.getSharedPreferences("ui_state", 0);
                Set emptyDefault = EmptySet.INSTANCE;
                // The stored set is turned into a set and then copied into a new LinkedHashSet, so
                // the add and remove calls below change only this copy. A missing key yields the
                // empty default.
                Set lockedKeys = sharedPreferences.getStringSet("locked_channels", emptyDefault);
                if (lockedKeys == null) {
                    lockedKeys = emptyDefault;
                } else {
                    lockedKeys = CollectionsKt.toSet(lockedKeys);
                }
                LinkedHashSet locked = new LinkedHashSet(lockedKeys);
                // The same read-and-copy is done for the second set, which is also kept in
                // "ui_state".
                Set unlockedKeys = context.getSharedPreferences("ui_state", 0).getStringSet("xxx_unlocked_channels", emptyDefault);
                if (unlockedKeys == null) {
                    unlockedKeys = emptyDefault;
                } else {
                    unlockedKeys = CollectionsKt.toSet(unlockedKeys);
                }
                LinkedHashSet unlocked = new LinkedHashSet(unlockedKeys);
                // Locking puts the key in the locked set and takes it out of the unlocked set, so
                // afterwards the key is in only one of the two.
                if (locking) {
                    locked.add(key);
                    unlocked.remove(key);
                } else {
                    locked.remove(key);
                    // When unlocking, the key leaves the locked set. It joins the unlocked set
                    // only if the group, trimmed, equals "XXX" ignoring case. For example, group "
                    // xxx " adds the key, while a null group or "News" removes it.
                    if (channel.group == null || !StringsKt.trim(channel.group).toString().equalsIgnoreCase("XXX")) {
                        unlocked.remove(key);
                    } else {
                        unlocked.add(key);
                    }
                }
                // Both sets are written through one editor and committed together by apply.
                context.getSharedPreferences("ui_state", 0).edit()
                        .putStringSet("locked_channels", locked)
                        .putStringSet("xxx_unlocked_channels", unlocked)
                        .apply();
                // Any change made in kind 0 clears the channel held in
                // BeltatorUtils.unlockedChannel.
                BeltatorUtils.unlockedChannel = null;
                dialog.dismiss();
                // The toast reports the new state: channel_locked when locking, channel_unlocked
                // otherwise.
                BeltatorUtils.makeToast(context, locking ? R.string.channel_locked : R.string.channel_unlocked).show();
                onConfirm.invoke();
                return;
            default:
                if (!ChannelPrefs.INSTANCE.checkPin(context, editText.getText().toString())) {
                    BeltatorUtils.makeToast(context, R.string.bad_channel_pin).show();
                    editText.selectAll();
                    return;
                }
                // With a correct PIN and locking true, the String value is stored. With locking
                // false the field is cleared to null.
                BeltatorUtils.unlockedChannel = locking ? (String) value : null;
                dialog.dismiss();
                onConfirm.invoke();
                return;
        }
    }
}
