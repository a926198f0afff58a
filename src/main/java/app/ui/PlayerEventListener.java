/*
 * Reacts to ExoPlayer events for BeltatorPlayerActivity; only three callbacks do anything.
 * onTracksChanged reads the saved audio choice from the activity's prefs under audioPrefKey() plus
 * "_index", "_lang" and "_label". It selects the matching audio track through a track selection
 * override, trying language and label first and the saved position second. onPlayerError releases
 * ExoPlayer once and rebuilds playback of the same stream URL with LibVLC in a new container under
 * rootLayout, adding the cookie when there is one. onRenderedFirstFrame turns on progress saving,
 * makes sure the device session has an id and schedules the controls to hide.
 */
package app.ui;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import app.beltator.BeltatorUtils;
import app.player.PlayerCallback;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public final class PlayerEventListener implements Player.Listener {
    public final BeltatorPlayerActivity activity;
    public final ExoPlayer player;

    public PlayerEventListener(BeltatorPlayerActivity activity, ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /* Override */
    public void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        BeltatorPlayerActivity activity = this.activity;
        // With a blank mediaIdent there is no key to look up, so nothing is restored.
        if (!StringsKt.isBlank(activity.mediaIdent)) {
            // The "_index" key must exist before anything is restored; without it the language and
            // label are not read at all.
            if (!activity.getPrefs().contains(activity.audioPrefKey() + "_index")) {
                return;
            }
            String savedLang = activity.getPrefs().getString(activity.audioPrefKey() + "_lang", "");
            // getString can still return null if null was stored; turning it into "" keeps the
            // isBlank checks below free of null.
            if (savedLang == null) {
                savedLang = "";
            }
            String savedLabel = activity.getPrefs().getString(activity.audioPrefKey() + "_label", "");
            if (savedLabel == null) {
                savedLabel = "";
            }
            // The default of -1 rules out the index fallback.
            int savedIndex = activity.getPrefs().getInt(activity.audioPrefKey() + "_index", -1);

            List audioTracks = new ArrayList();
            // Groups are read from this.player.getCurrentTracks() and not from the tracks
            // argument.
            Iterable groups = this.player.getCurrentTracks().getGroups();
            Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
            Iterator iterator = groups.iterator();
            while (true) {
                boolean atEnd = iterator.hasNext();
                if (!atEnd) {
                    break;
                }
                Object next = iterator.next();
                Tracks.Group group = (Tracks.Group) next;
                TrackGroup trackGroup = group.getMediaTrackGroup();
                // Only audio track groups are collected
                if (trackGroup.type == 1) {
                    for (int i = 0; i < group.length; i++) {
                        // Only positions for which group.isTrackSupported(i) is true are kept. Each entry pairs
                        // the group with the index inside it.
                        if (group.isTrackSupported(i)) {
                            // The positions run across all groups: two supported tracks in group A
                            // and one in group B give positions 0, 1 and 2, so a saved index of 2
                            // means B's track.
                            audioTracks.add(new Pair(group, i));
                        }
                    }
                }
            }

            int matchedIndex = -1;
            Iterator iter = audioTracks.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Object next = iter.next();
                Pair audioTrack = (Pair) next;
                Tracks.Group group = (Tracks.Group) audioTrack.getFirst();
                int mappedIndex = ((Number) audioTrack.getSecond()).intValue();
                Format format = group.getTrackFormat(mappedIndex);
                Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                boolean langBlank = StringsKt.isBlank(savedLang);
                String label = format.label;
                // With a saved language, the language must match and the label must match too
                // unless the saved label is blank. With a blank language, only a non-blank label
                // that matches counts. If both are blank nothing matches and only the index is
                // used. For example, lang "de" with label "" picks the first German track.
                if (!langBlank && Intrinsics.areEqual(format.language, savedLang)
                        && (StringsKt.isBlank(savedLabel) || Intrinsics.areEqual(label, savedLabel))
                        || langBlank && !StringsKt.isBlank(savedLabel) && Intrinsics.areEqual(label, savedLabel)) {
                    matchedIndex = i;
                    break;
                }
                i++;
            }

            Integer index = matchedIndex >= 0 ? matchedIndex : null;
            if (index == null) {
                // The saved index is used only when no track matched and it lies inside the
                // flattened list; otherwise the current selection is left as it is.
                boolean inRange = savedIndex >= 0 && savedIndex < audioTracks.size();
                index = inRange ? Integer.valueOf(savedIndex) : null;
                if (index == null) {
                    return;
                }
            }

            Pair audioTrack = (Pair) audioTracks.get(index.intValue());
            Tracks.Group group = (Tracks.Group) audioTrack.getFirst();
            int mappedIndex = ((Number) audioTrack.getSecond()).intValue();
            // Nothing is rebuilt when this track is already selected. Otherwise the current
            // parameters are copied with an override for this single track in its group.
            if (!group.isTrackSelected(mappedIndex)) {
                TrackSelectionParameters source = this.player.getTrackSelectionParameters();
                TrackSelectionParameters.Builder builder = source.buildUpon();
                // A one-element list selects just this index inside the group.
                List trackSelection = BeltatorUtils.singletonListOf(mappedIndex);
                TrackGroup trackGroup = group.getMediaTrackGroup();
                // setOverrideForType replaces any override already set for the same track type, so
                // only one audio override is kept.
                builder.setOverrideForType(new TrackSelectionOverride(trackGroup, trackSelection));
                // If tracks change again after this, the isTrackSelected check returns early for
                // the same track instead of building the parameters again.
                this.player.setTrackSelectionParameters(builder.build());
            }
        }
    }

    /* Override */
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    /* Override */
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        BeltatorPlayerActivity activity = this.activity;
        // vlcFallbackStarted is set first, so a second error never starts another fallback, even if the
        // VLC setup below fails.
        if (activity.isPlaybackActive && !activity.vlcFallbackStarted) {
            activity.vlcFallbackStarted = true;
            // ExoPlayer is released and the field set to null before the VLC objects are created,
            // so the two players never exist at the same time.
            ExoPlayer exoPlayer = activity.player;
            if (exoPlayer != null) {
                exoPlayer.release();
            }
            activity.player = null;
            activity.clearOverlays();

            // Fall back to VLC playback of the same stream
            try {
                // VLC starts with late-frame dropping off and a fully transparent subtitle
                // background.
                LibVLC libVlc = new LibVLC(activity, CollectionsKt.arrayListOf(new String[]{
                        "--no-drop-late-frames", "--freetype-background-opacity=0"
                }));
                activity.libVlc = libVlc;
                MediaPlayer vlcPlayer = new MediaPlayer(libVlc);
                activity.vlcPlayer = vlcPlayer;

                VLCVideoLayout videoLayout = new VLCVideoLayout(activity);
                // -16777216 is 0xFF000000, opaque black.
                videoLayout.setBackgroundColor(-16777216);
                activity.vlcLayout = videoLayout;

                FrameLayout playerContainer = new FrameLayout(activity);
                playerContainer.setBackgroundColor(-16777216);
                activity.playerContainer = playerContainer;

                ViewGroup rootLayout = activity.rootLayout;
                if (rootLayout != null) {
                    // Full width, zero height and weight 1.0, so the container takes up the space
                    // the layout has left.
                    LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                    rootLayout.addView(playerContainer, parentLp);
                    playerContainer.addView(videoLayout, new FrameLayout.LayoutParams(-1, -1));
                    // Touches on the video go back to the activity through mode 3 of
                    // ActivityTouchListener.
                    videoLayout.setOnTouchListener(new ActivityTouchListener(3, activity));
                    activity.buildControls();
                    // Attaches to the layout with no fixed display size and with subtitles and
                    // texture view both off.
                    vlcPlayer.attachViews(videoLayout, null, false, false);

                    activity.getResources().getDisplayMetrics();
                    vlcPlayer.setAspectRatio(null);
                    // No forced aspect ratio and a scale of 0, which in LibVLC fits the video to
                    // the view.
                    vlcPlayer.setScale(0.0f);

                    // VLC player events are sent to the activity through PlayerCallback in mode 4.
                    vlcPlayer.setEventListener(new PlayerCallback(activity, 4, vlcPlayer));

                    Media media = new Media(libVlc, Uri.parse(activity.streamUrl));
                    if (activity.cookie.length() > 0) {
                        // The cookie is handed to VLC as a per-media HTTP option; an empty cookie
                        // adds nothing.
                        media.addOption(":http-cookie=" + activity.cookie);
                    }
                    vlcPlayer.setMedia(media);
                    // setMedia takes its own reference to the media, so the local one is released
                    // at once.
                    media.release();

                    vlcPlayer.play();
                    videoLayout.requestFocus();
                } else {
                    // A missing rootLayout throws UninitializedPropertyAccessException, a
                    // RuntimeException, so the catch below handles it and shows the header.
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
            } catch (Exception setupError) {
                // vlcFallbackStarted stays true here, so the fallback is not retried after a failure.
                activity.showHeader();
            }
        }
    }

    /* Override */
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    /* Override */
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    /* Override */
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    /* Override */
    public void onPlaybackStateChanged(int playbackState) {
    }

    /* Override */
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    /* Override */
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    /* Override */
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    /* Override */
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    /* Override */
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    /* Override */
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    /* Override */
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    /* Override */
    public void onRepeatModeChanged(int repeatMode) {
    }

    /* Override */
    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    /* Override */
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    /* Override */
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    /* Override */
    public void onIsLoadingChanged(boolean isLoading) {
    }

    /* Override */
    public void onSurfaceSizeChanged(int width, int height) {
    }

    /* Override */
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /* Override */
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    /* Override */
    public void onCues(CueGroup cueGroup) {
    }

    /* Override */
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    /* Override */
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    /* Override */
    public void onRenderedFirstFrame() {
        BeltatorPlayerActivity activity = this.activity;
        // Progress saving is turned on only from this point. Controls are scheduled to hide only
        // while playback is active and not paused.
        activity.progressSaveEnabled = true;

        // The lazy DeviceSession is resolved here, on the first rendered frame, and then asked to
        // create its session id if it has none.
        DeviceSession vlcController = (DeviceSession) activity.deviceSessionLazy.getValue();
        vlcController.ensureSessionId();
        if (activity.isPlaybackActive && !activity.isPaused) {
            activity.scheduleHideControls();
        }
    }

    /* Override */
    public void onMetadata(Metadata metadata) {
    }
}
