/*
 * Handles the buttons of two chained dialogs about a channel inside a folder. In the options
 * dialog (kind 0), choice 0 starts a keyboard move of the channel. Any other choice opens a
 * confirmation dialog whose positive button is a kind 1 instance of this same class. Kind 1
 * removes the channel from the folder, rebuilds the activity's channel list and adapter, and
 * corrects the selection. Both kinds change the shared PlayerActivity state.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;

import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * Channel options in a folder: kind 0 offers moving or removing, kind 1 confirms the removal.
 */
public final class PlayerDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;
    public final String folderName;
    /**
     * Channel position in the folder list when the dialog opened; both branches clamp it before
     * use.
     */
    public final int index;
    public final Channel channel;

    /**
     * This constructor yields kind 0. The one taking channel before index yields kind 1, so
     * argument order picks the behaviour.
     */
    public PlayerDialogListener(PlayerActivity activity, String folderName, int index, Channel channel) {
        this.kind = 0;
        this.activity = activity;
        this.folderName = folderName;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int index = this.index;
        Channel channel = this.channel;
        switch (kind) {
            case 0:
                {
                    String folderName = this.folderName;
                    PlayerActivity activity = this.activity;
                    if (which == 0) {
                        // The IntRef is handed to both ChannelMoveKeyListener and
                        // refreshChannelList, so both work on one shared target position.
                        Ref.IntRef target = new Ref.IntRef();
                        int last = activity.channels.size() - 1;
                        // Clamps to the valid range, e.g. index 7 with five channels becomes 4.
                        // With no channels, last is -1 and the upper bound is raised to 0, so
                        // coerceIn never gets a minimum above its maximum, which would throw.
                        int clamped = target.element = RangesKt.coerceIn(index, 0, last < 0 ? 0 : last);
                        PlayerBinding binding = activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        ChannelMoveKeyListener listener = new ChannelMoveKeyListener(target, activity, folderName, clamped, 1);
                        // From here on, key presses on the channel list go to the move listener.
                        binding.channelList.setOnKeyListener(listener);
                        String hint = activity.getString(R.string.change_number_hint);
                        Intrinsics.checkNotNullExpressionValue(hint, "getString(...)");
                        BeltatorUtils.makeStyledToast(activity, hint, 1).show();
                        PlayerActivity.refreshChannelList(activity, target);
                    } else {
                        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.channel_options))
                                .setMessage(activity.getString(R.string.remove_from_folder_confirm, channel.name, folderName))
                                .setNegativeButton(activity.getString(R.string.no), null)
                                .setPositiveButton(activity.getString(R.string.remove), new PlayerDialogListener(activity, folderName, channel, index)).show();
                    }
                    return;
                }
            default:
                {
                    String folderName = this.folderName;
                    PlayerActivity activity = this.activity;
                    // After removal the list is rebuilt from PlaylistStore.playlist.channels and pushed
                    // to the adapter before the selection is corrected.
                    BeltatorUtils.removeChannelFromFolder(activity, folderName, channel);
                    activity.channels = BeltatorUtils.filterChannelsByFolder(activity, folderName, PlaylistStore.playlist.channels);
                    activity.getPrimaryAdapter().setItems(activity.channels);
                    // Clamps the old index to the shrunk list, e.g. removing the last of three
                    // channels at index 2 leaves last at 1, so selection moves to 1. An empty list
                    // gives 0, and getOrNull then leaves selectedChannel null.
                    int last = activity.channels.size() - 1;
                    if (last < 0) {
                        last = 0;
                    }
                    if (index > last) {
                        index = last;
                    }
                    activity.selectedPosition = index;
                    activity.selectedChannel = CollectionsKt.getOrNull(activity.channels, index);
                    BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.removed_from_folder), 0).show();
                    return;
                }
        }
    }

    public PlayerDialogListener(PlayerActivity activity, String folderName, Channel channel, int index) {
        this.kind = 1;
        this.activity = activity;
        this.folderName = folderName;
        this.channel = channel;
        this.index = index;
    }
}
