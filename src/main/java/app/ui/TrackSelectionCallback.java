/*
 * Applies a menu choice to a LibVLC MediaPlayer, or cancels a pending handler task, depending on
 * kind. Kinds 0 and 2 set the subtitle track and kind 1 sets the audio track, each using ids from
 * the track list. Any other kind casts the argument to Throwable and removes the stored Runnable
 * from the stored Handler.
 */
package app.ui;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

public final class TrackSelectionCallback implements Function1 {
    public final int kind;
    /**
     * For kinds 0 to 2 this is a MediaPlayer. Otherwise it is a Handler.
     */
    public final Object target;
    /**
     * For kinds 0 to 2 this is a list of TrackDescription. Otherwise it is a Runnable.
     */
    public final Object trackList;

    public TrackSelectionCallback(Object target, int kind, Object trackList) {
        this.kind = kind;
        this.target = target;
        this.trackList = trackList;
    }

    @Override
    public final Object invoke(Object choiceOrCause) {
        switch (this.kind) {
            case 0: {
                int subtitleChoice = (Integer) choiceOrCause;
                // Index 0 disables subtitles
                ((MediaPlayer) this.target).setSpuTrack(subtitleChoice == 0 ? -1 : ((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(subtitleChoice - 1)).id);
                return Unit.INSTANCE;
            }
            case 1: {
                int audioChoice = (Integer) choiceOrCause;
                ((MediaPlayer) this.target).setAudioTrack(((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(audioChoice)).id);
                return Unit.INSTANCE;
            }
            case 2: {
                int choice = (Integer) choiceOrCause;
                ((MediaPlayer) this.target).setSpuTrack(choice == 0 ? -1 : ((MediaPlayer.TrackDescription) ((ArrayList) this.trackList).get(choice - 1)).id);
                return Unit.INSTANCE;
            }
            default: {
                Throwable throwable = (Throwable) choiceOrCause;
                ((android.os.Handler) this.target).removeCallbacks((Runnable) this.trackList);
                return Unit.INSTANCE;
            }
        }
    }
}
