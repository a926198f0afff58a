package app.ui;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Applies an option index picked from a list to the player. Kinds 0 and 2 take a text-track list
 * with a leading "off" entry, and kind 1 takes a list without one.
 */
public final class TrackOptionCallback implements Function1 {
    public final int kind;
    public final ExoPlayer player;
    public final ArrayList options;

    public TrackOptionCallback(ExoPlayer player, ArrayList options, int i) {
        this.kind = i;
        this.player = player;
        this.options = options;
    }

    @Override
    public final Object invoke(Object obj) {
        ExoPlayer player = this.player;
        switch (this.kind) {
            case 0:
                ArrayList options = this.options;
                int iIntValue = (Integer) obj;
                int i = KinoActivity.ZERO;
                // Index 0 disables the text track
                if (iIntValue == 0) {
                    TrackSelectionParameters k_2Var = player.getTrackSelectionParameters();
                    k_2Var.getClass();
                    TrackSelectionParameters.Builder j_2Var = k_2Var.buildUpon();
                    j_2Var.setTrackTypeDisabled(3, true);
                    j_2Var.clearOverridesOfType(3);
                    player.setTrackSelectionParameters(j_2Var.build());
                } else {
                    // Other indices shift by one, so index n reads options[n-1]. Each entry must
                    // hold a Tracks.Group first and a Number second, or the casts fail.
                    Pair param = (Pair) options.get(iIntValue - 1);
                    Tracks.Group g2 = (Tracks.Group) param.getFirst();
                    int iIntValue2 = ((Number) param.getSecond()).intValue();
                    TrackSelectionParameters k_2Var2 = player.getTrackSelectionParameters();
                    k_2Var2.getClass();
                    TrackSelectionParameters.Builder j_2Var2 = k_2Var2.buildUpon();
                    j_2Var2.setTrackTypeDisabled(3, false);
                    j_2Var2.setOverrideForType(new TrackSelectionOverride(g2.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(iIntValue2))));
                    player.setTrackSelectionParameters(j_2Var2.build());
                }
                return Unit.INSTANCE;
            case 1:
                ArrayList options2 = this.options;
                int iIntValue3 = (Integer) obj;
                int i2 = KinoActivity.ZERO;
                // Kind 1 has no "off" entry and uses the index directly. It never calls setTrackTypeDisabled(3, ...)
                // before setOverrideForType.
                Pair param2 = (Pair) options2.get(iIntValue3);
                Tracks.Group g3 = (Tracks.Group) param2.getFirst();
                int iIntValue4 = ((Number) param2.getSecond()).intValue();
                TrackSelectionParameters k_2Var3 = player.getTrackSelectionParameters();
                k_2Var3.getClass();
                TrackSelectionParameters.Builder j_2Var3 = k_2Var3.buildUpon();
                j_2Var3.setOverrideForType(new TrackSelectionOverride(g3.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(iIntValue4))));
                player.setTrackSelectionParameters(j_2Var3.build());
                return Unit.INSTANCE;
            default:
                ArrayList options3 = this.options;
                int iIntValue5 = (Integer) obj;
                int i3 = BeltatorPlayerActivity.NONE;
                // Same steps as kind 0. The two kinds differ only in which activity's constant is
                // read.
                if (iIntValue5 == 0) {
                    TrackSelectionParameters k_2Var4 = player.getTrackSelectionParameters();
                    k_2Var4.getClass();
                    TrackSelectionParameters.Builder j_2Var4 = k_2Var4.buildUpon();
                    j_2Var4.setTrackTypeDisabled(3, true);
                    j_2Var4.clearOverridesOfType(3);
                    player.setTrackSelectionParameters(j_2Var4.build());
                } else {
                    Pair param3 = (Pair) options3.get(iIntValue5 - 1);
                    Tracks.Group g4 = (Tracks.Group) param3.getFirst();
                    int iIntValue6 = ((Number) param3.getSecond()).intValue();
                    TrackSelectionParameters k_2Var5 = player.getTrackSelectionParameters();
                    k_2Var5.getClass();
                    TrackSelectionParameters.Builder j_2Var5 = k_2Var5.buildUpon();
                    j_2Var5.setTrackTypeDisabled(3, false);
                    j_2Var5.setOverrideForType(new TrackSelectionOverride(g4.getMediaTrackGroup(), CollectionsKt.listOf(Integer.valueOf(iIntValue6))));
                    player.setTrackSelectionParameters(j_2Var5.build());
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * This constructor always sets kind 1.
     */
    public TrackOptionCallback(ArrayList options, ExoPlayer player) {
        this.kind = 1;
        this.options = options;
        this.player = player;
    }
}
