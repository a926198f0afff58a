/*
 * Runnable that restores playback state on a LibVLC MediaPlayer once the player activity reports
 * playback as active. Kind 0 enables progress saving, makes sure a device session id exists,
 * reapplies a saved audio track for the current media, and seeks to a pending start position. Any
 * other kind only does the seek. The seek happens once: hasStartPosition is cleared after it, so a
 * later run does not jump back.
 */
package app.ui;

import android.content.SharedPreferences;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import org.videolan.libvlc.MediaPlayer;

public final class PlaybackRestoreTask implements Runnable {
    public final int kind;
    public final BeltatorPlayerActivity activity;
    public final MediaPlayer player;

    public PlaybackRestoreTask(BeltatorPlayerActivity activity, MediaPlayer mediaPlayer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.player = mediaPlayer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MediaPlayer.TrackDescription trackDescription;
        BeltatorPlayerActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Nothing happens if playback is not yet active, and the task does not reschedule
                // itself.
                if (activity.isPlaybackActive) {
                    activity.progressSaveEnabled = true;
                    ((DeviceSession) activity.deviceSessionLazy.getValue()).ensureSessionId();
                    // Audio is restored only when an index is saved under audioPrefKey() +
                    // "_index". The "_label" entry defaults to an empty savedLabel, and a null is
                    // treated the same.
                    if (!StringsKt.isBlank(activity.mediaIdent) && activity.getPrefs().contains(activity.audioPrefKey() + "_index")) {
                        SharedPreferences prefs = activity.getPrefs();
                        StringBuilder sb = new StringBuilder();
                        sb.append(activity.audioPrefKey());
                        sb.append("_label");
                        // Both keys derive from audioPrefKey(), with the suffix "_label" for the
                        // name and "_index" for the position.
                        String savedLabel = prefs.getString(sb.toString(), "");
                        if (savedLabel == null) {
                            savedLabel = "";
                        }
                        // The index defaults to -1, for which getOrNull returns null, leaving the
                        // current track as it is.
                        int savedIndex = activity.getPrefs().getInt(activity.audioPrefKey() + "_index", -1);
                        MediaPlayer.TrackDescription[] audioTracks = this.player.getAudioTracks();
                        Iterable tracks = audioTracks != null ? ArraysKt.asList(audioTracks) : null;
                        if (tracks == null) {
                            tracks = CollectionsKt.emptyList();
                        }
                        ArrayList validTracks = new ArrayList();
                        // Tracks with a negative id are dropped, so the saved index counts only
                        // the remaining tracks. For example, ids [-1, 3, 5] give [3, 5], and a
                        // saved index of 1 selects id 5.
                        for (Object track : tracks) {
                            if (((MediaPlayer.TrackDescription) track).id >= 0) {
                                validTracks.add(track);
                            }
                        }
                        // Prefer the saved track label, fall back to the saved index
                        Iterator it = validTracks.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                trackDescription = null;
                                break;
                            }
                            Object next = it.next();
                            MediaPlayer.TrackDescription candidate = (MediaPlayer.TrackDescription) next;
                            String name = candidate.name;
                            // A blank label never matches by name, so the saved
                            // index decides.
                            if (StringsKt.isBlank(savedLabel)) {
                                candidate = null;
                            } else if (!Intrinsics.areEqual(name, savedLabel)) {
                                candidate = null;
                            }
                            if (candidate != null) {
                                trackDescription = (MediaPlayer.TrackDescription) next;
                                break;
                            }
                        }
                        MediaPlayer.TrackDescription selected = trackDescription;
                        if (selected == null) {
                            // With no name match, the saved index into the filtered list is looked
                            // up through getOrNull.
                            selected = (MediaPlayer.TrackDescription) CollectionsKt.getOrNull(validTracks, savedIndex);
                        }
                        if (selected != null) {
                            // setAudioTrack is called only when the chosen id differs from the
                            // current one, avoiding a redundant switch.
                            int audioTrack = this.player.getAudioTrack();
                            int id = selected.id;
                            if (audioTrack != id) {
                                this.player.setAudioTrack(id);
                            }
                        }
                    }
                    // The seek needs a positive start time and a seekable player. Otherwise
                    // hasStartPosition stays set, and a later run of either kind may still apply
                    // it.
                    if (activity.hasStartPosition && activity.startPosition > 0 && this.player.isSeekable()) {
                        this.player.setTime(activity.startPosition);
                        activity.hasStartPosition = false;
                    }
                }
                break;
            default:
                // Same one-shot seek as kind 0, without the audio and session steps. The same
                // conditions are checked in a different order.
                if (activity.isPlaybackActive && activity.hasStartPosition && this.player.isSeekable() && activity.startPosition > 0) {
                    this.player.setTime(activity.startPosition);
                    activity.hasStartPosition = false;
                    break;
                }
                break;
        }
    }
}
