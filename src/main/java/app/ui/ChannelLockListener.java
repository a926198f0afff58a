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
 * Handles the PIN dialog's confirm button in one of two modes. Mode 0 changes a channel's stored
 * lock state, and mode 1 only sets the channel held in BeltatorUtils.unlockedChannel.
 */
public final class ChannelLockListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final AlertDialog dialog;
    public final boolean locking;
    public final EditText input;
    public final Function0 callback;
    public final Object value;

    /**
     * Mode 0 constructor. The value must be a Channel, because onClick casts it back in mode 0.
     */
    public ChannelLockListener(Function0 supplier, Activity activity, AlertDialog alertDialog, EditText editText, Channel channel, boolean z) {
        this.mode = 0;
        this.activity = activity;
        this.input = editText;
        this.value = channel;
        this.locking = z;
        this.dialog = alertDialog;
        this.callback = supplier;
    }

    /**
     * Mode 1 constructor. The value is the String that mode 1 stores in
     * BeltatorUtils.unlockedChannel.
     */
    public ChannelLockListener(Function0 supplier, Activity activity, AlertDialog alertDialog, EditText editText, String str, boolean z) {
        this.mode = 1;
        this.input = editText;
        this.activity = activity;
        this.locking = z;
        this.value = str;
        this.dialog = alertDialog;
        this.callback = supplier;
    }

    @Override
    public final void onClick(View view) {
        Function0 supplier = this.callback;
        Dialog dialog = this.dialog;
        Object obj = this.value;
        boolean z = this.locking;
        Context context = this.activity;
        EditText editText = this.input;
        switch (this.mode) {
            case 0:
                // On a wrong PIN the dialog stays open. The text is selected so the next key press
                // replaces it.
                if (!ChannelPrefs.INSTANCE.checkPin(context, editText.getText().toString())) {
                    BeltatorUtils.makeToast(context, R.string.bad_channel_pin).show();
                    editText.selectAll();
                    return;
                }
                Channel channel = (Channel) obj;
                Intrinsics.checkNotNullParameter(channel, "channel");
                String cKey = ChannelPrefs.channelKey(channel);
                SharedPreferences sharedPreferences = context.getSharedPreferences("ui_state", 0);
                Set emptyDefault = EmptySet.INSTANCE;
                Set emptySet = sharedPreferences.getStringSet("locked_channels", emptyDefault);
                if (emptySet == null) {
                    emptySet = emptyDefault;
                } else {
                    emptySet = CollectionsKt.toSet(emptySet);
                }
                // Both stored sets are copied into new LinkedHashSets before editing. A set
                // returned by SharedPreferences.getStringSet must not be modified in place.
                LinkedHashSet linkedHashSet = new LinkedHashSet(emptySet);
                Set emptySet2 = context.getSharedPreferences("ui_state", 0).getStringSet("xxx_unlocked_channels", emptyDefault);
                if (emptySet2 == null) {
                    emptySet2 = emptyDefault;
                } else {
                    emptySet2 = CollectionsKt.toSet(emptySet2);
                }
                LinkedHashSet linkedHashSet2 = new LinkedHashSet(emptySet2);
                // Locking removes the key from xxx_unlocked_channels, so a locked channel never
                // stays listed there as unlocked.
                if (z) {
                    linkedHashSet.add(cKey);
                    linkedHashSet2.remove(cKey);
                } else {
                    linkedHashSet.remove(cKey);
                    // When unlocking, only channels whose group equals "XXX", ignoring case, are
                    // recorded in xxx_unlocked_channels. Other channels are removed from it, and a
                    // null group counts as not "XXX".
                    if (channel.group == null || !StringsKt.trim(channel.group).toString().equalsIgnoreCase("XXX")) {
                        linkedHashSet2.remove(cKey);
                    } else {
                        linkedHashSet2.add(cKey);
                    }
                }
                // Both sets are written in one editor, so they are saved together.
                context.getSharedPreferences("ui_state", 0).edit()
                        .putStringSet("locked_channels", linkedHashSet)
                        .putStringSet("xxx_unlocked_channels", linkedHashSet2)
                        .apply();
                // Any change made in mode 0 clears the channel held in
                // BeltatorUtils.unlockedChannel.
                BeltatorUtils.unlockedChannel = null;
                dialog.dismiss();
                BeltatorUtils.makeToast(context, z ? R.string.channel_locked : R.string.channel_unlocked).show();
                supplier.invoke();
                return;
            default:
                if (!ChannelPrefs.INSTANCE.checkPin(context, editText.getText().toString())) {
                    BeltatorUtils.makeToast(context, R.string.bad_channel_pin).show();
                    editText.selectAll();
                    return;
                }
                // When the flag is true the given string is stored; when it is false the held
                // channel is cleared.
                BeltatorUtils.unlockedChannel = z ? (String) obj : null;
                dialog.dismiss();
                supplier.invoke();
                return;
        }
    }
}
