/*
 * Dialog click handler with three roles chosen by kind. Kind 0 handles a channel's options in a
 * guide folder: item 0 starts a move mode, and any other item asks to confirm removal through a
 * kind 1 listener. Kind 1 removes the channel from the folder and refreshes the guide list. Any
 * other kind applies a picked VLC audio track to a MediaPlayer and, when that succeeds, saves the
 * choice per channel in the ui_state preferences. Any throwable raised inside onClick is rethrown
 * unchanged through rethrow.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

import app.databinding.GuideBinding;
import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class TrackSelectionListener implements DialogInterface.OnClickListener {
    /**
     * Decides how context, label, data and index are cast in onClick.
     */
    public final int kind;
    /**
     * Typed by kind. For kinds 0 and 1, context is the GuideActivity, label the folder name and
     * data the Channel. For audio, they are the track list, the PlayerActivity and the
     * MediaPlayer.
     */
    public final Object context;
    public final Object label;
    public final Object data;
    /**
     * Channel position for kinds 0 and 1, and the currently active VLC track id for audio
     * selection.
     */
    public final int index;

    /**
     * Builds the kind 1 removal listener used by the kind 0 confirmation dialog.
     */
    public TrackSelectionListener(GuideActivity guideActivity, String folder, Channel channel, int index) {
        this.kind = 1;
        this.context = guideActivity;
        this.label = folder;
        this.data = channel;
        this.index = index;
    }

    public TrackSelectionListener(Object context, Object label, int index, Object data, int kind) {
        this.kind = kind;
        this.context = context;
        this.label = label;
        this.index = index;
        this.data = data;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String trimmedName;
        try {
            Object data = this.data;
            int index = this.index;
            Object label = this.label;
            Object context = this.context;
            String audioUrl = null;
            boolean applied = true;
            switch (this.kind) {
                case 0:
                    String folder = (String) label;
                    GuideActivity guideActivity = (GuideActivity) context;
                    // Item 0 starts moving the channel; any other item opens the removal
                    // confirmation.
                    if (which == 0) {
                        Ref.IntRef movingIndex = new Ref.IntRef();
                        int lastIndex = guideActivity.visibleChannels.size() - 1;
                        // The index is clamped to the list, so 5 visible channels and index 7 give
                        // 4. For an empty list lastIndex is -1, the upper bound becomes 0 and the
                        // result is 0.
                        int startIndex = movingIndex.element = RangesKt.coerceIn(index, 0, lastIndex < 0 ? 0 : lastIndex);
                        GuideBinding guideBinding = guideActivity.binding;
                        if (guideBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        // movingIndex is a shared Ref, so the key listener and onDataChanged see
                        // the same moving position.
                        guideBinding.channelList.setOnKeyListener(new ChannelMoveKeyListener(movingIndex, guideActivity, folder, startIndex, 0));
                        // The list itself holds the focus while the move lasts, so its key listener gets the keys.
                        guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        guideBinding.channelList.requestFocus();
                        String hint = guideActivity.getString(R.string.change_number_hint);
                        Intrinsics.checkNotNullExpressionValue(hint, "getString(...)");
                        BeltatorUtils.makeStyledToast(guideActivity, hint, 1).show();
                        GuideActivity.onDataChanged(guideActivity, movingIndex);
                    } else {
                        AlertDialog.Builder title = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.channel_options));
                        Channel channel = (Channel) data;
                        // The positive button gets a kind 1 listener carrying the same folder,
                        // channel and index.
                        title.setMessage(guideActivity.getString(R.string.remove_from_folder_confirm, channel.name, folder)).setNegativeButton(guideActivity.getString(R.string.cancel), null).setPositiveButton(guideActivity.getString(R.string.remove), new TrackSelectionListener(guideActivity, folder, channel, index)).show();
                    }
                    return;
                case 1:
                    String removalFolder = (String) label;
                    Channel removed = (Channel) data;
                    GuideActivity guide = (GuideActivity) context;
                    // After removal, the visible list is rebuilt from the full channel data rather
                    // than edited in place.
                    BeltatorUtils.removeChannelFromFolder(guide, removalFolder, removed);
                    guide.visibleChannels = BeltatorUtils.filterChannelsByFolder(guide, removalFolder, guide.channelData.channels);
                    guide.getChannelAdapter().setItems(guide.visibleChannels);
                    if (!guide.visibleChannels.isEmpty()) {
                        // Scrolls to the old index, or to the last index of the new list when the old index is
                        // larger. This is skipped for an empty list.
                        int scrollIndex = CollectionsKt.getLastIndex(guide.visibleChannels);
                        // With 3 channels left (last index 2) and old index 5, the scroll goes to
                        // 2.
                        if (index <= scrollIndex) {
                            scrollIndex = index;
                        }
                        guide.scrollToChannel(scrollIndex);
                    }
                    String message = guide.getString(R.string.removed_from_folder);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    BeltatorUtils.makeStyledToast(guide, message, 0).show();
                    return;
                default:
                    // which indexes the track list; an index outside it throws from ArrayList.get
                    // and is rethrown by the catch.
                    MediaPlayer.TrackDescription trackDescription = (MediaPlayer.TrackDescription) ((ArrayList) context).get(which);
                    PlayerActivity playerActivity = (PlayerActivity) label;
                    PlayerBinding playerBinding = playerActivity.binding;
                    if (playerBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    // The audio button is hidden as soon as a track is picked, whether or not
                    // applying it succeeds.
                    playerBinding.audioButton.setVisibility(View.GONE);
                    String rawName = trackDescription.name;
                    // A null name is treated as empty after trimming, so normalizeAudioLanguage
                    // always receives a non-null string.
                    if (rawName != null) {
                        trimmedName = StringsKt.trim(rawName).toString();
                    } else {
                        trimmedName = null;
                    }
                    if (trimmedName == null) {
                        trimmedName = "";
                    }
                    // The label comes from the normalized language, else the raw name unless it
                    // is blank, else "Audio " with which + 1, so the third item gives 3.
                    String displayName = PlayerActivity.normalizeAudioLanguage(trimmedName);
                    if (displayName == null) {
                        if (!StringsKt.isBlank(trimmedName)) {
                            displayName = trimmedName;
                        } else {
                            displayName = null;
                        }
                        if (displayName == null) {
                            displayName = "Audio " + (which + 1);
                        }
                    }
                    int trackId = trackDescription.id;
                    // Picking the track that is already active skips setAudioTrack and counts as
                    // applied.
                    if (trackId == index) {
                        applied = true;
                    } else {
                        applied = ((MediaPlayer) data).setAudioTrack(trackId);
                    }
                    if (applied) {
                        Channel current = playerActivity.currentChannel;
                        if (current != null) {
                            Intrinsics.checkNotNullParameter(displayName, "displayName");
                            // Stored as JSON with engine "vlc", the list position which under
                            // "index", rawName and displayName, and written synchronously with
                            // commit.
                            playerActivity.getSharedPreferences("ui_state", 0).edit().putString(ChannelPrefs.audioKey(current), new JSONObject().put("engine", "vlc").put("index", which).put("rawName", trimmedName).put("displayName", displayName).toString()).commit();
                        }
                        Channel currentChannel = playerActivity.currentChannel;
                        if (currentChannel != null) {
                            audioUrl = currentChannel.url;
                        }
                        // Records which channel URL the audio choice was applied for; it is null
                        // when no channel is current.
                        playerActivity.audioAppliedUrl = audioUrl;
                        BeltatorUtils.makeStyledToast(playerActivity, "Audio: " + displayName, 0).show();
                    } else {
                        BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(R.string.failed_to_set_audio), 0).show();
                    }
                    return;
            }
        } catch (Throwable error) {
            // Every throwable, checked or not, leaves onClick as itself and is not wrapped.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
