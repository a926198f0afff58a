package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * Dialog click handler with three modes. Kind 0 handles channel options in the guide, kind 1
 * removes a confirmed channel from a folder, and any other kind applies a chosen VLC audio track.
 */
public final class TrackSelectionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object context;
    public final Object label;
    public final Object data;
    public final int index;

    /**
     * This constructor always builds a kind 1 (removal) listener.
     */
    public TrackSelectionListener(GuideActivity guideActivity, String folder, Channel channel, int index) {
        this.kind = 1;
        this.context = guideActivity;
        this.label = folder;
        this.data = channel;
        this.index = index;
    }

    /**
     * Here index comes before data in the argument order.
     */
    public TrackSelectionListener(Object obj, Object obj2, int index, Object obj3, int kind) {
        this.kind = kind;
        this.context = obj;
        this.label = obj2;
        this.index = index;
        this.data = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String trimmed;
        try {
            Object obj = this.data;
            int i2 = this.index;
            Object obj2 = this.label;
            Object obj3 = this.context;
            String str = null;
            boolean z = true;
            switch (this.kind) {
                case 0:
                    int i3 = GuideActivity.DEFAULT_INDEX;
                    String str2 = (String) obj2;
                    GuideActivity guideActivity = (GuideActivity) obj3;
                    // Item 0 starts renumbering; any other item asks for removal confirmation.
                    if (which == 0) {
                        Ref.IntRef intHolder = new Ref.IntRef();
                        int lastIndex = guideActivity.visibleChannels.size() - 1;
                        // The bounds are 0 and size - 1, with the upper bound floored at 0, so an
                        // empty list gives 0..0. With 10 channels the upper bound is 9.
                        int q = intHolder.element = RangesKt.coerceIn(i2, 0, lastIndex < 0 ? 0 : lastIndex);
                        GuideBinding guideBinding = guideActivity.binding;
                        if (guideBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        guideBinding.channelList.setOnKeyListener(new KeyNavigationListener2(intHolder, guideActivity, str2, q, 0));
                        // The list itself holds the focus while the move lasts, so its key listener gets the keys.
                        guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        guideBinding.channelList.requestFocus();
                        String string = guideActivity.getString(R.string.change_number_hint);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        BeltatorUtils.makeStyledToast(guideActivity, string, 1).show();
                        GuideActivity.onDataChanged(guideActivity, intHolder);
                    } else {
                        AlertDialog.Builder title = new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.channel_options));
                        Channel channel = (Channel) obj;
                        // Confirming builds a kind 1 listener with the same folder, channel and
                        // index.
                        title.setMessage(guideActivity.getString(R.string.remove_from_folder_confirm, channel.name, str2)).setNegativeButton(guideActivity.getString(R.string.cancel), null).setPositiveButton(guideActivity.getString(R.string.remove), new TrackSelectionListener(guideActivity, str2, channel, i2)).show();
                    }
                    return;
                case 1:
                    int i4 = GuideActivity.DEFAULT_INDEX;
                    String str3 = (String) obj2;
                    Channel channel2 = (Channel) obj;
                    GuideActivity guideActivity2 = (GuideActivity) obj3;
                    BeltatorUtils.removeChannelFromFolder(guideActivity2, str3, channel2);
                    // The visible list is rebuilt from channelData before the adapter receives it,
                    // so the removed channel is gone.
                    guideActivity2.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity2, str3, guideActivity2.channelData.channels);
                    guideActivity2.getCategoryAdapter().setItems(guideActivity2.visibleChannels);
                    if (!guideActivity2.visibleChannels.isEmpty()) {
                        // Scrolls to the old index, or to the last index of the new list when the old index is
                        // larger. This is skipped for an empty list.
                        int d02 = CollectionsKt.getLastIndex(guideActivity2.visibleChannels);
                        if (i2 <= d02) {
                            d02 = i2;
                        }
                        guideActivity2.scrollToChannel(d02);
                    }
                    String string2 = guideActivity2.getString(R.string.removed_from_folder);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    BeltatorUtils.makeStyledToast(guideActivity2, string2, 0).show();
                    return;
                default:
                    int i5 = PlayerActivity.DEFAULT_INDEX;
                    // which indexes the track list directly, so the list order must match the
                    // dialog items.
                    MediaPlayer.TrackDescription trackDescription = (MediaPlayer.TrackDescription) ((ArrayList) obj3).get(which);
                    PlayerActivity playerActivity = (PlayerActivity) obj2;
                    PlayerBinding playerBinding = playerActivity.binding;
                    if (playerBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    // 8 is View.GONE.
                    playerBinding.audioButton.setVisibility(8);
                    String str4 = trackDescription.name;
                    if (str4 != null) {
                        trimmed = StringsKt.trim(str4).toString();
                    } else {
                        trimmed = null;
                    }
                    // A null name becomes the empty string before the lookup.
                    if (trimmed == null) {
                        trimmed = "";
                    }
                    // The label comes from the normalized language, else the raw name unless it
                    // is blank, else "Audio " with which + 1, so the third item gives 3.
                    String normalizeAudioLanguage = PlayerActivity.normalizeAudioLanguage(trimmed);
                    if (normalizeAudioLanguage == null) {
                        if (!StringsKt.isBlank(trimmed)) {
                            normalizeAudioLanguage = trimmed;
                        } else {
                            normalizeAudioLanguage = null;
                        }
                        if (normalizeAudioLanguage == null) {
                            normalizeAudioLanguage = "Audio " + (which + 1);
                        }
                    }
                    int trackId = trackDescription.id;
                    // Picking the id that equals index skips setAudioTrack and counts as success.
                    if (trackId == i2) {
                        z = true;
                    } else {
                        z = ((MediaPlayer) obj).setAudioTrack(trackId);
                    }
                    if (z) {
                        Channel channel3 = playerActivity.currentChannel;
                        if (channel3 != null) {
                            Intrinsics.checkNotNullParameter(normalizeAudioLanguage, "displayName");
                            // The choice is stored per channel in "ui_state" as JSON with engine,
                            // index, rawName and displayName. commit writes synchronously.
                            playerActivity.getSharedPreferences("ui_state", 0).edit().putString(ChannelPrefs.audioKey(channel3), new JSONObject().put("engine", "vlc").put("index", which).put("rawName", trimmed).put("displayName", normalizeAudioLanguage).toString()).commit();
                        }
                        Channel channel4 = playerActivity.currentChannel;
                        if (channel4 != null) {
                            str = channel4.url;
                        }
                        // This is null when no channel is current.
                        playerActivity.audioAppliedUrl = str;
                        BeltatorUtils.makeStyledToast(playerActivity, "Audio: " + normalizeAudioLanguage, 0).show();
                    } else {
                        BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(R.string.failed_to_set_audio), 0).show();
                    }
                    return;
            }
        } catch (Throwable th) {
            // Every failure, checked or not, propagates unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
