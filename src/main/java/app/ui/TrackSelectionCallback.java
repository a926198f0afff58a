package app.ui;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * Applies an index picked from a list to a VLC MediaPlayer. Kinds 0 and 2 set the subtitle track,
 * kind 1 sets the audio track, and any other kind treats the argument as a Throwable.
 */
public final class TrackSelectionCallback implements Function1 {
    public final int kind;
    public final Object target;
    public final Object trackList;

    public TrackSelectionCallback(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.trackList = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                int iIntValue = (Integer) obj;
                int i = KinoActivity.ZERO;
                // Index 0 disables subtitles
                ((MediaPlayer) this.target).setSpuTrack(iIntValue == 0 ? -1 : ((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(iIntValue - 1)).id);
                return Unit.INSTANCE;
            }
            case 1: {
                int iIntValue2 = (Integer) obj;
                int i2 = KinoActivity.ZERO;
                ((MediaPlayer) this.target).setAudioTrack(((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(iIntValue2)).id);
                return Unit.INSTANCE;
            }
            case 2: {
                int iIntValue3 = (Integer) obj;
                int i3 = BeltatorPlayerActivity.NONE;
                ((MediaPlayer) this.target).setSpuTrack(iIntValue3 == 0 ? -1 : ((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(iIntValue3 - 1)).id);
                return Unit.INSTANCE;
            }
            default: {
                // In this kind, target and trackList hold different types. The throwable is not
                // used, and only the posted callback is removed.
                Throwable throwable = (Throwable) obj;
                ((android.os.Handler) this.target).removeCallbacks((Runnable) this.trackList);
                return Unit.INSTANCE;
            }
        }
    }
}
