/*
 * Applies a menu choice to an ExoPlayer by rebuilding its track selection parameters from the
 * chosen index. Kind 0 and the default branch treat index 0 as turning text tracks off. For any
 * other index they force the track stored at that index minus one. Kind 1 uses the index unchanged
 * and leaves the disabled state of types alone. Each options entry pairs a Tracks.Group with a
 * track index inside that group.
 */
package app.ui;


import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class TrackOptionCallback implements Function1 {
    /**
     * Set by the three-argument constructor, while the two-argument one always sets 1. Values
     * other than 0 and 1 behave like 0.
     */
    public final int kind;
    public final ExoPlayer player;
    public final ArrayList options;

    public TrackOptionCallback(ExoPlayer player, ArrayList options, int kind) {
        this.kind = kind;
        this.player = player;
        this.options = options;
    }

    @Override
    public final Object invoke(Object selectedIndex) {
        ExoPlayer player = this.player;
        switch (this.kind) {
            case 0:
                ArrayList options = this.options;
                // Unboxing throws if the argument is not an Integer.
                int choice = (Integer) selectedIndex;
                // Index 0 disables the text track
                if (choice == 0) {
                    TrackSelectionParameters params = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = params.buildUpon();
                    // In the media3 constants, 3 is the text track type. Clearing its overrides
                    // together with disabling it also drops any earlier subtitle choice.
                    builder.setTrackTypeDisabled(3, true);
                    builder.clearOverridesOfType(3);
                    player.setTrackSelectionParameters(builder.build());
                } else {
                    // Other indices shift by one, so index n reads options[n-1]. Each entry must
                    // hold a Tracks.Group first and a Number second, or the casts fail.
                    Pair option = (Pair) options.get(choice - 1);
                    Tracks.Group group = (Tracks.Group) option.getFirst();
                    int trackIndex = ((Number) option.getSecond()).intValue();
                    TrackSelectionParameters params = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = params.buildUpon();
                    // A previous choice of 0 leaves the text type disabled, so it is turned back
                    // on before the override is set.
                    builder.setTrackTypeDisabled(3, false);
                    // setOverrideForType replaces any existing override for the same track type,
                    // so only one subtitle track is forced. For example, Pair(group, 2) selects
                    // track 2 of that group.
                    builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(trackIndex))));
                    player.setTrackSelectionParameters(builder.build());
                }
                return Unit.INSTANCE;
            case 1:
                ArrayList audioOptions = this.options;
                int audioChoice = (Integer) selectedIndex;
                // Kind 1 has no "off" entry and uses the index directly. It never calls setTrackTypeDisabled(3, ...)
                // before setOverrideForType.
                Pair audioOption = (Pair) audioOptions.get(audioChoice);
                Tracks.Group audioGroup = (Tracks.Group) audioOption.getFirst();
                int audioTrackIndex = ((Number) audioOption.getSecond()).intValue();
                TrackSelectionParameters audioParams = player.getTrackSelectionParameters();
                audioParams.getClass();
                TrackSelectionParameters.Builder audioBuilder = audioParams.buildUpon();
                audioBuilder.setOverrideForType(new TrackSelectionOverride(audioGroup.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(audioTrackIndex))));
                player.setTrackSelectionParameters(audioBuilder.build());
                return Unit.INSTANCE;
            default:
                ArrayList textOptions = this.options;
                int textChoice = (Integer) selectedIndex;
                // Same handling as kind 0: a choice of 0 turns text off, and a choice n selects
                // options[n-1].
                if (textChoice == 0) {
                    TrackSelectionParameters params = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = params.buildUpon();
                    builder.setTrackTypeDisabled(3, true);
                    builder.clearOverridesOfType(3);
                    player.setTrackSelectionParameters(builder.build());
                } else {
                    Pair option = (Pair) textOptions.get(textChoice - 1);
                    Tracks.Group group = (Tracks.Group) option.getFirst();
                    int trackIndex = ((Number) option.getSecond()).intValue();
                    TrackSelectionParameters params = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = params.buildUpon();
                    builder.setTrackTypeDisabled(3, false);
                    builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(trackIndex))));
                    player.setTrackSelectionParameters(builder.build());
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Always sets kind 1, and takes its arguments in the reverse order of the three-argument form.
     */
    public TrackOptionCallback(ArrayList options, ExoPlayer player) {
        this.kind = 1;
        this.options = options;
        this.player = player;
    }
}
