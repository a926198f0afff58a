/*
 * One click listener shared by the player's buttons, with action choosing what a click does:
 * guide, controls, menu, channel panel, channel list, archive playback, play/pause, previous,
 * next, audio track choice, and a back action for every other value. It keeps no state of its own.
 * Instead it reads and changes the activity's fields, such as binding, currentChannel, channels,
 * url, hasProgram and lastSeekTime, then hands off to activity methods like showChannelPanel,
 * refreshPlayback and switchChannel. A branch that reads binding while it is unset throws
 * UninitializedPropertyAccessException naming "b". Several branches find the current channel's
 * position by URL and fall back to position 0.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.MediaPlayer;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;
import eu.belvavo.app.R;

public final class PlayerControlClickListener implements View.OnClickListener {
    /**
     * Values 0 to 9 select specific branches. Any other value runs the default back branch.
     */
    public final int action;
    public final PlayerActivity activity;

    public PlayerControlClickListener(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    public final void onClick(View view) {
        Integer found;
        String text;
        final PlayerActivity playerActivity = this.activity;
        switch (this.action) {
            case 0:
                PlayerBinding guideBinding = playerActivity.binding;
                if (guideBinding != null) {
                    playerActivity.highlightButton(guideBinding.guideButton);
                    Channel guideChannel = playerActivity.currentChannel;
                    // With no current channel the click does nothing further, though the guide
                    // button has already been highlighted.
                    if (guideChannel != null) {
                        // Linear search comparing URLs with null-aware equality; the first match
                        // wins, so duplicate URLs resolve to the earliest channel.
                        Iterator guideIterator = playerActivity.channels.iterator();
                        int guideIndex = 0;
                        while (true) {
                            if (!guideIterator.hasNext()) {
                                found = Integer.valueOf(-1);
                                break;
                            } else if (Intrinsics.areEqual(((Channel) guideIterator.next()).url, guideChannel.url)) {
                                found = Integer.valueOf(guideIndex);
                                break;
                            } else {
                                guideIndex++;
                            }
                        }
                        if (found.intValue() < 0) {
                            found = null;
                        }
                        // With channels A, B and C and a current URL equal to B's, the position is
                        // 1. A URL not in the list gives -1, which becomes null and then 0, so the
                        // panel opens at the top.
                        int guidePosition = found != null ? found.intValue() : 0;
                        // Both flags are set before showChannelPanel is called, so that call
                        // already sees them as true.
                        playerActivity.guideOpenedByButton = true;
                        playerActivity.daysLoaded = true;
                        playerActivity.showChannelPanel(guideChannel, guidePosition, false);
                        return;
                    }
                    return;
                }
                // Reached only when binding is unset; the same pattern ends every binding check
                // below.
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 1:
                playerActivity.showControls(true);
                return;
            case 2:
                playerActivity.showMenu();
                return;
            case 3:
                // Same URL lookup as the guide branch, but it highlights no button and leaves
                // guideOpenedByButton and daysLoaded unchanged.
                Channel shownChannel = playerActivity.currentChannel;
                if (shownChannel != null) {
                    Iterator shownIterator = playerActivity.channels.iterator();
                    int shownIndex = 0;
                    while (true) {
                        if (!shownIterator.hasNext()) {
                            found = Integer.valueOf(-1);
                            break;
                        } else if (Intrinsics.areEqual(((Channel) shownIterator.next()).url, shownChannel.url)) {
                            found = Integer.valueOf(shownIndex);
                            break;
                        } else {
                            shownIndex++;
                        }
                    }
                    if (found.intValue() < 0) {
                        found = null;
                    }
                    playerActivity.showChannelPanel(shownChannel, found != null ? found.intValue() : 0, false);
                    return;
                }
                return;
            case 4:
                PlayerBinding listButtonBinding = playerActivity.binding;
                if (listButtonBinding != null) {
                    playerActivity.highlightButton(listButtonBinding.channelsButton);
                    // Stops any pending auto-hide: cancelHideControls runs, then autoHideRunnable
                    // is removed from the handler's queue before the list is shown.
                    playerActivity.cancelHideControls();
                    playerActivity.handler.removeCallbacks(playerActivity.autoHideRunnable);
                    PlayerBinding overlayBinding = playerActivity.binding;
                    if (overlayBinding != null) {
                        // The other panels are hidden so only channelPanel shows. Setting
                        // translationX to 0 returns it to its laid-out position, undoing any
                        // earlier horizontal offset.
                        overlayBinding.infoPanel.setVisibility(View.GONE);
                        PlayerBinding infoBinding = playerActivity.binding;
                        if (infoBinding != null) {
                            infoBinding.infoPanel.setVisibility(View.GONE);
                            PlayerBinding settingsBinding = playerActivity.binding;
                            if (settingsBinding != null) {
                                settingsBinding.menuPanel.setVisibility(View.GONE);
                                PlayerBinding programBinding = playerActivity.binding;
                                if (programBinding != null) {
                                    programBinding.epgPanel.setVisibility(View.GONE);
                                    PlayerBinding translateBinding = playerActivity.binding;
                                    if (translateBinding != null) {
                                        translateBinding.channelPanel.setTranslationX(0.0f);
                                        PlayerBinding panelBinding = playerActivity.binding;
                                        if (panelBinding != null) {
                                            panelBinding.channelPanel.setVisibility(View.VISIBLE);
                                            Channel listCurrentChannel = playerActivity.currentChannel;
                                            // currentUrl is null when there is no current channel.
                                            // The search then matches only a channel whose url is
                                            // null, otherwise the position falls back to 0.
                                            String currentUrl = listCurrentChannel != null ? listCurrentChannel.url : null;
                                            Iterator listIterator = playerActivity.channels.iterator();
                                            int listIndex = 0;
                                            while (true) {
                                                if (!listIterator.hasNext()) {
                                                    found = Integer.valueOf(-1);
                                                    break;
                                                } else if (Intrinsics.areEqual(((Channel) listIterator.next()).url, currentUrl)) {
                                                    found = Integer.valueOf(listIndex);
                                                    break;
                                                } else {
                                                    listIndex++;
                                                }
                                            }
                                            if (found.intValue() < 0) {
                                                found = null;
                                            }
                                            int listPosition = found != null ? found.intValue() : 0;
                                            // getOrNull returns null for an empty list at position
                                            // 0. The fallback to currentChannel can itself be
                                            // null, so selectedChannel may end up null.
                                            Channel targetChannel = CollectionsKt.getOrNull(playerActivity.channels, listPosition);
                                            if (targetChannel == null) {
                                                targetChannel = playerActivity.currentChannel;
                                            }
                                            playerActivity.selectedChannel = targetChannel;
                                            playerActivity.selectedPosition = listPosition;
                                            // With no channels, focus and scrolling are skipped.
                                            // selectedChannel and selectedPosition are still
                                            // written.
                                            if (!playerActivity.channels.isEmpty()) {
                                                PlayerBinding focusableBinding = playerActivity.binding;
                                                if (focusableBinding != null) {
                                                    focusableBinding.channelList.setFocusable(true);
                                                    PlayerBinding focusBinding = playerActivity.binding;
                                                    if (focusBinding != null) {
                                                        focusBinding.channelList.requestFocus();
                                                        PlayerBinding layoutBinding = playerActivity.binding;
                                                        if (layoutBinding != null) {
                                                            LinearLayoutManager linearLayoutManager = null;
                                                            // Scrolling is skipped when the layout manager is
                                                            // null or not a LinearLayoutManager.
                                                            RecyclerView.LayoutManager layoutManager = layoutBinding.channelList.getLayoutManager();
                                                            if (layoutManager instanceof LinearLayoutManager) {
                                                                linearLayoutManager = (LinearLayoutManager)layoutManager;
                                                            }
                                                            if (linearLayoutManager != null) {
                                                                linearLayoutManager.scrollToPosition(listPosition);
                                                            }
                                                            PlayerBinding postBinding = playerActivity.binding;
                                                            if (postBinding != null) {
                                                                // Posted to the list's queue, so FocusRunnable, kind
                                                                // 1, runs after this click handler returns and after
                                                                // the scroll request has been made.
                                                                postBinding.channelList.post(new FocusRunnable(listPosition, 1, playerActivity));
                                                                return;
                                                            }
                                                            Intrinsics.throwUninitializedPropertyAccessException("b");
                                                            throw null;
                                                        }
                                                        Intrinsics.throwUninitializedPropertyAccessException("b");
                                                        throw null;
                                                    }
                                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                                    throw null;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("b");
                                                throw null;
                                            }
                                            return;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("b");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("b");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 5:
                PlayerBinding archiveBinding = playerActivity.binding;
                if (archiveBinding != null) {
                    playerActivity.highlightButton(archiveBinding.archiveButton);
                    Channel archiveChannel = playerActivity.currentChannel;
                    if (archiveChannel != null) {
                        // Looks up the programme for the current channel. If none is found, or
                        // buildArchiveUrl returns null, a short toast is shown and no playback
                        // state changes.
                        Program program = PlayerActivity.findCurrentProgram(archiveChannel);
                        if (program == null) {
                            BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(R.string.archive_no_program), 0).show();
                            return;
                        }
                        String archiveUrl = BeltatorUtils.buildArchiveUrl(archiveChannel, program);
                        if (archiveUrl == null) {
                            BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(R.string.archive_url_missing), 0).show();
                            return;
                        }
                        // Switches to archive mode before playback restarts. hasProgram is set,
                        // and offset, timeshift, rewind, exit and finish state from the previous
                        // stream is cleared so none of it carries over.
                        playerActivity.url = archiveUrl;
                        playerActivity.hasProgram = true;
                        playerActivity.offsetMs = 0L;
                        playerActivity.timeshiftActive = false;
                        playerActivity.rewindOffset = null;
                        playerActivity.lastSeekTime = 0L;
                        playerActivity.exitHandled = false;
                        playerActivity.archiveFinished = false;
                        playerActivity.currentProgram = program;
                        // lastSeekTime stays 0 for a finished programme and becomes null when
                        // the programme is still live.
                        if (playerActivity.tryRewindUrl(archiveChannel, program)) {
                            playerActivity.lastSeekTime = null;
                        }
                        PlayerBinding titleBinding = playerActivity.binding;
                        if (titleBinding != null) {
                            titleBinding.titleText.setText(program.title);
                            PlayerBinding archiveOverlayBinding = playerActivity.binding;
                            if (archiveOverlayBinding != null) {
                                // Hiding the info panel before refreshPlayback means the new
                                // archive stream starts without that overlay.
                                archiveOverlayBinding.infoPanel.setVisibility(View.GONE);
                                playerActivity.refreshPlayback();
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 6:
                PlayerBinding playBinding = playerActivity.binding;
                if (playBinding != null) {
                    Button button = playBinding.playPauseButton;
                    // Throws NullPointerException if the binding holds no playPauseButton.
                    Intrinsics.checkNotNullExpressionValue(button, "playPauseButton");
                    playerActivity.highlightButton(button);
                    playerActivity.togglePlayback();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 7:
                PlayerBinding previousBinding = playerActivity.binding;
                if (previousBinding != null) {
                    playerActivity.highlightButton(previousBinding.previousButton);
                    // switchChannel gets -1 here for previous and 1 in the next branch.
                    playerActivity.switchChannel(-1);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 8:
                PlayerBinding nextBinding = playerActivity.binding;
                if (nextBinding != null) {
                    playerActivity.highlightButton(nextBinding.nextButton);
                    playerActivity.switchChannel(1);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            case 9:
                PlayerBinding audioBinding = playerActivity.binding;
                if (audioBinding != null) {
                    playerActivity.highlightButton(audioBinding.audioButton);
                    // Track listing takes the ExoPlayer path when usesExoPlayer is set and the
                    // libVLC path otherwise. Both end in a list dialog or a "no audio tracks"
                    // message.
                    if (playerActivity.usesExoPlayer) {
                        final ArrayList choices = new ArrayList();
                        ExoPlayer exoPlayerAdapter = playerActivity.exoPlayer;
                        Tracks trackList = exoPlayerAdapter == null ? null : exoPlayerAdapter.getCurrentTracks();
                        // No ExoPlayer, or no current tracks, gives an empty iterable. choices
                        // then stays empty and the "no audio tracks" dialog appears.
                        Iterable iterable = trackList == null ? null : trackList.getGroups();
                        if (iterable == null) {
                            iterable = EmptyList.INSTANCE;
                        }
                        ArrayList audioGroups = new ArrayList();
                        for (Object group : iterable) {
                            // Type 1 is media3's audio track type, so only audio groups are kept.
                            if (((Tracks.Group)group).getMediaTrackGroup().type == 1) {
                                audioGroups.add(group);
                            }
                        }
                        Iterator<Tracks.Group> groupIterator = audioGroups.iterator();
                        while (groupIterator.hasNext()) {
                            Tracks.Group group = groupIterator.next();
                            // Every track index of every audio group gets its own choice, in group
                            // order and then index order.
                            int length = group.length;
                            for (int index = 0; index < length; index++) {
                                Format trackFormat = group.getTrackFormat(index);
                                Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                                String language = trackFormat.language;
                                String languageName = PlayerActivity.languageDisplayName(language);
                                String label = trackFormat.label;
                                // Label priority is the format label, then languageDisplayName's
                                // name, then the raw language code, then "Audio " with
                                // choices.size() + 1. That number runs across all groups, so the
                                // third unnamed track overall gets 3, not its index within its
                                // group.
                                if (label == null || StringsKt.isBlank(label)) {
                                    if (languageName == null) {
                                        if (language == null || StringsKt.isBlank(language)) {
                                            language = null;
                                        }
                                        if (language == null) {
                                            languageName = "Audio " + (choices.size() + 1);
                                        } else {
                                            languageName = language;
                                        }
                                    }
                                    label = languageName;
                                }
                                List details = CollectionsKt.createListBuilder(10);
                                String mimeType = trackFormat.sampleMimeType;
                                if (mimeType != null) {
                                    // Keeps the part after the last '/' of the MIME type, so
                                    // "audio/ac3" gives "ac3". A value ending in '/' yields a
                                    // blank codec, which is dropped.
                                    String codec = StringsKt.substringAfterLast(mimeType, '/', mimeType);
                                    if (!StringsKt.isBlank(codec)) {
                                        mimeType = codec;
                                    } else {
                                        mimeType = null;
                                    }
                                    if (mimeType != null) {
                                        details.add(mimeType);
                                    }
                                }
                                int channelCount = trackFormat.channelCount;
                                if (channelCount > 0) {
                                    details.add(channelCount + "ch");
                                }
                                // The parts are joined with " • " and no item limit. With label
                                // "English", MIME type "audio/ac3" and 6 channels, the final label
                                // is "English • ac3 • 6ch". With neither a codec nor a channel
                                // count, the label is left unchanged.
                                String joined = CollectionsKt.joinToString(CollectionsKt.build(details), " \u2022 ", "", "", -1, "...", null);
                                if (!StringsKt.isBlank(joined)) {
                                    label = label + " \u2022 " + joined;
                                }
                                // Keeps the group, index, label and current selection for the
                                // dialog's item handler to use.
                                choices.add(new ExoAudioChoice(group, index, label, group.isTrackSelected(index)));
                            }
                        }
                        if (choices.isEmpty()) {
                            new AlertDialog.Builder(playerActivity).setTitle("Audio").setMessage(playerActivity.getString(R.string.no_audio_tracks)).setPositiveButton("OK", null).show();
                            return;
                        }
                        // labels runs parallel to choices in the same order, so a dialog item
                        // index is also an index into choices. Tracks already selected are
                        // prefixed with a check mark.
                        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(choices, 10));
                        for (Object choice : choices) {
                            ExoAudioChoice exoAudioChoice = (ExoAudioChoice)choice;
                            text = exoAudioChoice.title;
                            if (exoAudioChoice.selected) {
                                text = "\u2713 " + text;
                            }
                            labels.add(text);
                        }
                        new AlertDialog.Builder(playerActivity)
                            .setTitle("Audio").
                            setItems((String[]) labels.toArray(new String[0]), new MultiActionClickListener(choices, 3, playerActivity)).show();
                        return;
                    }
                    final MediaPlayer vlcPlayer = playerActivity.mediaPlayer;
                    MediaPlayer.TrackDescription[] audioTracks = (vlcPlayer != null ? vlcPlayer.getAudioTracks() : null);
                    // No player, a null track array or an empty one all lead to the same "no audio
                    // tracks" dialog.
                    if (vlcPlayer == null || audioTracks == null || audioTracks.length == 0) {
                        new AlertDialog.Builder(playerActivity).setTitle("Audio").setMessage(playerActivity.getString(R.string.no_audio_tracks)).setPositiveButton("OK", null).show();
                        return;
                    }
                    // Read once before the dialog opens. It marks the current track and is passed
                    // on to TrackSelectionListener.
                    int audioTrack = vlcPlayer.getAudioTrack();
                    final ArrayList vlcTracks = new ArrayList();
                    for (MediaPlayer.TrackDescription description : audioTracks) {
                        // Entries with a negative id are left out. If only those exist, the "no
                        // audio tracks" dialog is shown instead.
                        if (description.id >= 0) {
                            vlcTracks.add(description);
                        }
                    }
                    if (vlcTracks.isEmpty()) {
                        new AlertDialog.Builder(playerActivity).setTitle("Audio").setMessage(playerActivity.getString(R.string.no_audio_tracks)).setPositiveButton("OK", null).show();
                        return;
                    }
                    ArrayList trackLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(vlcTracks, 10));
                    int position = 0;
                    // position counts kept tracks from 1, so an unnamed second kept track is
                    // labelled "Audio 2" whatever its id.
                    for (Object track : vlcTracks) {
                        position++;
                        MediaPlayer.TrackDescription description = (MediaPlayer.TrackDescription) track;
                        String trackName = description.name;
                        if (trackName != null) {
                            text = StringsKt.trim(trackName).toString();
                        } else {
                            text = null;
                        }
                        if (text == null) {
                            text = "";
                        }
                        // The trimmed name goes through normalizeAudioLanguage first. If that
                        // returns null, the trimmed name is used, or "Audio n" when it is blank; a
                        // null name is treated as "".
                        String label = PlayerActivity.normalizeAudioLanguage(text);
                        if (label == null) {
                            if (StringsKt.isBlank(text)) {
                                text = null;
                            }
                            label = text == null ? "Audio " + position : text;
                        }
                        // The check mark compares track ids rather than list positions.
                        if (description.id == audioTrack) {
                            label = "\u2713 " + label;
                        }
                        trackLabels.add(label);
                    }
                    new AlertDialog.Builder(playerActivity)
                        .setTitle("Audio")
                        .setItems((String[]) trackLabels.toArray(new String[0]), new TrackSelectionListener(vlcTracks, playerActivity, audioTrack, vlcPlayer, 2)).show();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            default:
                PlayerBinding backBinding = playerActivity.binding;
                if (backBinding != null) {
                    final int panelVisible;
                    // panelVisible is 1 when the channel, info, EPG or menu panel has visibility
                    // VISIBLE, whose value is 0, and 0 when none does.
                    if (  ((backBinding.channelPanel.getVisibility() == 0 ? 0x0001 : 0x0000) | (backBinding.infoPanel.getVisibility() == 0 ? 0x0001 : 0x0000) | (backBinding.epgPanel.getVisibility() == 0 ? 0x0001 : 0x0000) | (backBinding.menuPanel.getVisibility() == 0 ? 0x0001 : 0x0000) | (backBinding.epgPanel.getVisibility() == 0 ? 0x0001 : 0x0000))  != 0) {
                        panelVisible = 0x0001;
                    } else {
                        panelVisible = 0x0000;
                    }
                    if (playerActivity.hasProgram && (panelVisible == 0)) {
                        PlayerBinding liveOverlayBinding = playerActivity.binding;
                        if (liveOverlayBinding != null) {
                            if (liveOverlayBinding.infoPanel.getVisibility() == 0) {
                                // With no current channel this click ends here and no key event is
                                // sent.
                                Channel liveChannel = playerActivity.currentChannel;
                                if (liveChannel != null) {
                                    Program liveProgram = PlayerActivity.findCurrentProgram(liveChannel);
                                    // These fields switch back to live before the title is set
                                    // and refreshPlayback runs. The title falls back to
                                    // defaultTitle when no programme is found for the channel.
                                    playerActivity.hasProgram = false;
                                    playerActivity.currentProgram = liveProgram;
                                    playerActivity.url = liveChannel.url;
                                    playerActivity.lastSeekTime = null;
                                    PlayerBinding liveTitleBinding = playerActivity.binding;
                                    if (liveTitleBinding != null) {
                                        TextView liveTitleView = liveTitleBinding.titleText;
                                        if (liveProgram != null) {
                                            text = liveProgram.title;
                                        } else {
                                            text = null;
                                        }
                                        if (text == null) {
                                            text = playerActivity.defaultTitle();
                                        }
                                        liveTitleView.setText(text);
                                        playerActivity.refreshPlayback();
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                    if (panelVisible == 0) {
                        PlayerBinding exitOverlayBinding = playerActivity.binding;
                        if (exitOverlayBinding != null) {
                            if (exitOverlayBinding.infoPanel.getVisibility() == 0 && !playerActivity.exitHandled) {
                                // A player launched with launchedFromGuide releases and finishes,
                                // returning to its caller. Otherwise PlayerGuideOpener runs in a
                                // coroutine on the activity's lifecycleScope, which is cancelled
                                // if the activity is destroyed.
                                if (playerActivity.getIntent().getBooleanExtra("launchedFromGuide", false)) {
                                    playerActivity.releaseForReturn();
                                    playerActivity.finish();
                                    return;
                                }
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(playerActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PlayerGuideOpener(playerActivity).open(continuation));
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    }
                    // Every other case sends a synthetic KeyEvent with action 1 (ACTION_UP) and
                    // key code 4 (KEYCODE_BACK) through dispatchKeyEvent, so the activity's own
                    // back-key handling decides.
                    playerActivity.dispatchKeyEvent(new KeyEvent(1, 4));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
        }
    }
}
