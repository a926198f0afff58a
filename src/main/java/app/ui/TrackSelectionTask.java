/*
 * Runs deferred player work for PlayerActivity. Both kinds first check that the player they were
 * built with is still the activity's exoPlayer. Kind 0 reads the channel's saved AudioPreference
 * through ChannelPrefs and walks every audio track in group order. For each track it builds a
 * display label and compares it with the saved names, taking the first match or, failing that, the
 * track at the saved overall index. A choice is applied by replacing any audio override in the
 * player's track selection parameters with one for that track.
 */
package app.ui;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Runnable posted for a player. Kind 0 selects the audio track saved for the current channel,
 * any other kind pauses the player while hasGuideReturn is set and it is still the
 * activity's player.
 */
public final class TrackSelectionTask implements Runnable {

    public final int kind;
    public final PlayerActivity activity;
    public final Player player;

    public TrackSelectionTask(PlayerActivity activity, Player player, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void run() {
        Player trackPlayer = this.player;
        PlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The task runs after it was posted, so it acts only while this player is still
                // the activity's player. A stale task changes nothing.
                if (activity.exoPlayer == trackPlayer) {
                    Channel channel = activity.currentChannel;
                    if (channel != null) {
                        // Null means no saved choice for this channel, so the player's own
                        // selection is left as is.
                        AudioPreference audioPreference = ChannelPrefs.loadAudioChoice(activity, channel);
                        if (audioPreference != null) {
                            Iterable trackGroups = trackPlayer.getCurrentTracks().getGroups();
                            Intrinsics.checkNotNullExpressionValue(trackGroups, "getGroups(...)");
                            // Only audio groups
                            ArrayList audios = new ArrayList();
                            for (Object trackGroup : trackGroups) {
                                Object audioGroup = trackGroup;
                                // Track type 1 is C.TRACK_TYPE_AUDIO in media3.
                                if (((Tracks.Group) audioGroup).getMediaTrackGroup().type == 1) audios.add(audioGroup);
                            }
                            if (!audios.isEmpty()) {
                                // rawName is compared as savedLabel and displayName as
                                // savedLanguage. Both pass through the same normalizer as the
                                // candidate labels, so the two sides are compared alike.
                                String savedLabel = PlayerActivity.normalizeTrimLower(audioPreference.rawName);
                                String savedLanguage = PlayerActivity.normalizeTrimLower(audioPreference.displayName);
                                Pair fallbackTrack = null;
                                // Counts audio tracks across all groups, so it is an overall
                                // position. For example, with groups of 2 and 3 tracks, the second
                                // group's first track has index 2.
                                int trackIndex = 0;
                                for (Tracks.Group group : (ArrayList<Tracks.Group>) audios) {
                                    for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                                        Format format = group.getTrackFormat(formatIndex);
                                        Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                                        String trackLanguage = PlayerActivity.languageDisplayName(format.language);
                                        // Label, else language name, else the raw language, else "Audio"
                                        String displayBase;
                                        if (format.label == null || StringsKt.isBlank(format.label)) {
                                            // With no label, the name from languageDisplayName is
                                            // used; if that is null, the raw code is used; if the
                                            // language is null or blank, the result is "Audio".
                                            displayBase = trackLanguage == null ? (format.language == null || StringsKt.isBlank(format.language) ? null : format.language) : trackLanguage;
                                            displayBase = displayBase == null ? "Audio" : displayBase;
                                        }
                                        else {
                                            displayBase = format.label;
                                        }
                                        // Technical suffix: codec part after the last '/' and channel count
                                        List parts = CollectionsKt.createListBuilder(10);
                                        String sampleType = format.sampleMimeType;
                                        if (sampleType != null) {
                                            // Passing sampleType as the default returns the whole
                                            // string when it has no '/'. For example,
                                            // "audio/mp4a-latm" gives "mp4a-latm".
                                            String codec = StringsKt.substringAfterLast(sampleType, '/', sampleType);
                                            if (StringsKt.isBlank(codec)) codec = null;
                                            if (codec != null) parts.add(codec);
                                        }
                                        int channelCount = format.channelCount;
                                        if (channelCount > 0) parts.add(channelCount + "ch");
                                        // A limit of -1 means no truncation. Codec "ac3" with 6
                                        // channels gives "ac3 • 6ch", and with base "English" the
                                        // full label is "English • ac3 • 6ch".
                                        String technical = CollectionsKt.joinToString(CollectionsKt.build(parts), " \u2022 ", "", "", -1, "...", null);
                                        // With neither codec nor channel count, the label is just
                                        // the base, with no trailing bullet.
                                        String displayLabel = StringsKt.isBlank(technical) ? displayBase : (displayBase + " \u2022 " + technical);
                                        // The track at the saved overall index is the fallback
                                        if (trackIndex == audioPreference.index) fallbackTrack = new Pair(group, Integer.valueOf(formatIndex));
                                        // A track matching one of the saved labels is selected at once
                                        if (PlayerActivity.normalizeTrimLower(displayLabel).equals(savedLanguage) ||
                                                PlayerActivity.normalizeTrimLower(displayBase).equals(savedLanguage) ||
                                                PlayerActivity.normalizeTrimLower(displayLabel).equals(savedLabel) ||
                                                PlayerActivity.normalizeTrimLower(displayBase).equals(savedLabel)) {
                                            // The cast requires the player's parameters to be
                                            // DefaultTrackSelector.Parameters; any other type
                                            // throws ClassCastException here.
                                            DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) trackPlayer.getTrackSelectionParameters();
                                            DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
                                            // Clearing all audio overrides first leaves exactly
                                            // one, so an earlier choice on another group cannot
                                            // linger.
                                            builder.clearOverridesOfType(1);
                                            builder.addOverride(new TrackSelectionOverride(group.getMediaTrackGroup(), formatIndex));
                                            trackPlayer.setTrackSelectionParameters(builder.build());
                                            return;
                                        }
                                        trackIndex++;
                                    }
                                }
                                // No label matched: use the track at the saved index
                                if (fallbackTrack != null) {
                                    DefaultTrackSelector.Parameters parameters2 = (DefaultTrackSelector.Parameters) trackPlayer.getTrackSelectionParameters();
                                    DefaultTrackSelector.Parameters.Builder builder2 = parameters2.buildUpon();
                                    builder2.clearOverridesOfType(1);
                                    builder2.addOverride(new TrackSelectionOverride(((Tracks.Group) fallbackTrack.getFirst()).getMediaTrackGroup(), ((Number) fallbackTrack.getSecond()).intValue()));
                                    trackPlayer.setTrackSelectionParameters(builder2.build());
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Also requires the player to still be the activity's player, so a player
                // replaced before this ran is not touched.
                if (activity.hasGuideReturn && activity.exoPlayer == trackPlayer) trackPlayer.pause();
                break;
        }
    }
}
