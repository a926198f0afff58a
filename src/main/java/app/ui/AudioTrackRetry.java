/*
 * Restores a saved per-channel audio track on a VLC MediaPlayer by running on the activity's
 * handler and reposting itself every 500 ms until the track is applied or 15 s have passed since
 * startTime. Each run builds a fingerprint of the player's audio tracks and keeps it, with a
 * repeat counter, in the shared Ref holders, so a track list that stays the same across runs can
 * be recognised. A track is matched by saved name or language first; the saved list position is
 * tried only once the fallback is allowed. On success the channel URL is written to
 * audioAppliedUrl, which stops later runs, and pendingPlayerTask is cleared when it still points
 * at this task.
 */
package app.ui;

import android.os.SystemClock;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.videolan.libvlc.MediaPlayer;

public final class AudioTrackRetry implements Runnable {
    public final PlayerActivity activity;
    public final MediaPlayer player;
    public final Channel targetChannel;
    /**
     * Holds the fingerprint from the previous run. A Ref is needed because the field itself is
     * final while the value changes on every run of this same instance.
     */
    public final Ref.ObjectRef trackState;
    /**
     * Number of consecutive runs that saw the same non-blank fingerprint; reset to 0 on any
     * change.
     */
    public final Ref.IntRef counter;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime() clock, because both the fallback and the
     * retry window subtract it from that clock.
     */
    public final long startTime;

    public AudioTrackRetry(PlayerActivity activity, MediaPlayer player,
            Channel targetChannel, Ref.ObjectRef trackState, Ref.IntRef counter, long startTime) {
        this.activity = activity;
        this.player = player;
        this.targetChannel = targetChannel;
        this.trackState = trackState;
        this.counter = counter;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        PlayerActivity activity = this.activity;
        MediaPlayer player = this.player;
        // Runs only while the activity still owns this exact player and is not on ExoPlayer, finishing
        // or destroyed. Otherwise it stops and clears itself as the pending task.
        if (activity.mediaPlayer == player && !activity.usesExoPlayer && !activity.isFinishing()
                && !activity.isDestroyed()) {
            Channel currentChannel = activity.currentChannel;
            if (currentChannel == null) {
                // Returns without reposting and without clearing pendingPlayerTask.
                return;
            }
            // Returns without rescheduling if the channel changed since posting. It also returns
            // when audioAppliedUrl already holds this URL, which means a track was applied earlier.
            if (!Intrinsics.areEqual(currentChannel.url, this.targetChannel.url)) {
                return;
            }
            if (Intrinsics.areEqual(activity.audioAppliedUrl, this.targetChannel.url)) {
                return;
            }

            // Entries with negative ids are dropped. A null array falls back to the list in
            // EmptyList.INSTANCE.
            MediaPlayer.TrackDescription[] trackList = player.getAudioTracks();
            List filtered = null;
            if (trackList != null) {
                ArrayList validTracks = new ArrayList();
                for (MediaPlayer.TrackDescription track : trackList) {
                    if (track.id >= 0) {
                        validTracks.add(track);
                    }
                }
                filtered = validTracks;
            }
            List emptyTracks = EmptyList.INSTANCE;
            // Each track becomes "id:name" and the entries are joined with "|"; for example ids 1
            // "Eng" and 2 "Ger" give "1:Eng|2:Ger". A limit of -1 means nothing is cut off. An
            // empty or null list gives a blank string, which never counts as stable.
            String fingerprint = CollectionsKt.joinToString(filtered != null ? filtered : emptyTracks, "|", "", "", -1, "...", track -> ((MediaPlayer.TrackDescription) track).id + ":" + ((MediaPlayer.TrackDescription) track).name);
            Ref.ObjectRef state = this.trackState;
            Ref.IntRef counter = this.counter;

            // The same non-blank track list seen again counts towards a stable state
            if (!StringsKt.isBlank(fingerprint) && fingerprint.equals(state.element)) {
                // With runs 500 ms apart, the third run in a row that sees the same list raises
                // the counter to 2.
                counter.element++;
            } else {
                counter.element = 0;
            }
            state.element = fingerprint;

            // The index fallback opens either when the list has stayed the same for three runs in
            // a row or after 3000 ms; before that only name or language matches are used.
            boolean allowFallback = counter.element >= 2 || SystemClock.elapsedRealtime() - this.startTime >= 3000;

            // Stays true when audioAppliedUrl already equals the channel URL, since there is nothing
            // left to apply.
            boolean applied = true;
            Channel channel = activity.currentChannel;
            if (channel != null) {
                String channelUrl = channel.url;
                if (!Intrinsics.areEqual(activity.audioAppliedUrl, channelUrl)) {
                    // With no saved choice, applied becomes false, so the task keeps reposting
                    // until the 15 s window ends.
                    AudioPreference perChannel = ChannelPrefs.loadAudioChoice(activity, channel);
                    if (perChannel != null) {
                        // The tracks are read from the player again, and negative ids are dropped
                        // the same way as before, so list positions match the saved index.
                        MediaPlayer.TrackDescription[] trackArr = player.getAudioTracks();
                        List filteredTracks = null;
                        if (trackArr != null) {
                            ArrayList valid = new ArrayList();
                            for (MediaPlayer.TrackDescription track : trackArr) {
                                if (track.id >= 0) {
                                    valid.add(track);
                                }
                            }
                            filteredTracks = valid;
                        }
                        List audioTracks = filteredTracks != null ? filteredTracks : emptyTracks;
                        if (!audioTracks.isEmpty()) {
                            // rawName is compared with track names and displayName with the
                            // language derived from each track; a blank wanted value never
                            // matches.
                            String wantedName = PlayerActivity.normalizeTrimLower(perChannel.rawName);
                            String wantedLang = PlayerActivity.normalizeTrimLower(perChannel.displayName);

                            Iterator it = audioTracks.iterator();
                            int matchedIndex = -1;
                            int idx = 0;
                            while (it.hasNext()) {
                                Object elem = it.next();
                                MediaPlayer.TrackDescription track = (MediaPlayer.TrackDescription) elem;
                                String normalizedName = PlayerActivity.normalizeTrimLower(track.name);
                                String language = PlayerActivity.normalizeAudioLanguage(track.name);
                                String languageOrName = language != null ? language : track.name;
                                String normalizedLanguage = PlayerActivity.normalizeTrimLower(languageOrName);

                                // The first track that matches either by name or by language wins,
                                // so earlier tracks take priority when several match.
                                if (!StringsKt.isBlank(wantedName) && normalizedName.equals(wantedName)
                                        || !StringsKt.isBlank(wantedLang) && normalizedLanguage.equals(wantedLang)) {
                                    matchedIndex = idx;
                                    break;
                                }
                                idx++;
                            }

                            if (matchedIndex < 0 && allowFallback) {
                                int savedIdx = perChannel.index;
                                // The saved index is a position in the filtered list and not a
                                // track id; an out-of-range value leaves matchedIndex at -1.
                                if (savedIdx >= 0 && savedIdx < audioTracks.size()) {
                                    matchedIndex = savedIdx;
                                }
                            }

                            if (matchedIndex >= 0) {
                                int trackId = ((MediaPlayer.TrackDescription) audioTracks.get(matchedIndex)).id;
                                int currentTrack = player.getAudioTrack();
                                // setAudioTrack is skipped when the wanted id is already playing,
                                // and that still counts as success.
                                boolean success = currentTrack == trackId || player.setAudioTrack(trackId);
                                if (success) {
                                    // Recording the URL makes the audioAppliedUrl check at the top
                                    // return at once on any later run.
                                    activity.audioAppliedUrl = channelUrl;
                                } else {
                                    applied = false;
                                }
                            } else {
                                applied = false;
                            }
                        } else {
                            applied = false;
                        }
                    } else {
                        applied = false;
                    }
                }
            } else {
                applied = false;
            }

            if (applied) {
                if (activity.pendingPlayerTask == this) {
                    activity.pendingPlayerTask = null;
                }
            } else {
                long elapsed = SystemClock.elapsedRealtime() - this.startTime;
                // For example, at 14,800 ms elapsed one more run is posted, while at 15,000 ms the
                // task stops and releases pendingPlayerTask.
                if (elapsed < 15000L) {
                    activity.handler.postDelayed(this, 500L);
                } else if (activity.pendingPlayerTask == this) {
                    activity.pendingPlayerTask = null;
                }
            }
            return;
        }
        if (activity.pendingPlayerTask == this) {
            activity.pendingPlayerTask = null;
        }
    }
}
