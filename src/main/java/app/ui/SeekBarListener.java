/*
 * Forwards seek bar events to the activity picked by kind. Kind 0 and the default seek while the
 * user drags and again on release, using a flag on the target to mark that dragging is in
 * progress. Kind 1 ignores drag progress and acts only on release: it turns the progress, on a
 * scale of 1000, into an offset within the current TV program and asks PlayerActivity to play from
 * there when that offset is in the past. Controls are scheduled to hide after each release.
 */
package app.ui;

import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * kind 0 targets KinoActivity, 1 targets PlayerActivity, and any other value targets
 * BeltatorPlayerActivity. target is cast accordingly.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final AppCompatActivity target;

    public SeekBarListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /* Override */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                if (fromUser) {
                    ((KinoActivity) target).seekToProgress(progress);
                }
                break;
            case 1:
                // Moving the thumb starts no seek for kind 1; the position is only used in
                // onStopTrackingTouch.
                break;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                if (fromUser) {
                    ((BeltatorPlayerActivity) target).seekToPercent(progress);
                }
                break;
        }
    }

    /* Override */
    public void onStartTrackingTouch(SeekBar seekBar) {
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ((KinoActivity) target).seeking = true;
                break;
            case 1:
                ((PlayerActivity) target).seekPending = true;
                break;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                ((BeltatorPlayerActivity) target).seekBarDragging = true;
                break;
        }
    }

    /* Override */
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                KinoActivity kino = (KinoActivity) target;
                kino.seeking = false;
                kino.seekToProgress(seekBar.getProgress());
                kino.scheduleHideControls();
                break;
            case 1: {
                PlayerActivity player = (PlayerActivity) target;
                player.seekPending = false;

                // A null seekBar counts as progress 0, which is the start of the program.
                int progress = seekBar != null ? seekBar.getProgress() : 0;
                // The bar is treated as having a range of 0 to 1000; for example, progress 500
                // gives a ratio of 0.5.
                double ratio = progress / 1000.0;
                Channel channel = player.currentChannel;
                if (channel != null) {
                    Program program;
                    // With hasProgram set, currentProgram is used as it is, and if it is null no
                    // seek happens but the controls still hide. Otherwise the channel's current
                    // program is looked up, and if there is none the method hides the controls and
                    // returns.
                    if (player.hasProgram) {
                        program = player.currentProgram;
                    } else {
                        Program source = PlayerActivity.findCurrentProgram(channel);
                        program = source;
                        if (source == null) {
                            player.scheduleHideControls();
                            return;
                        }
                    }
                    if (program != null) {
                        // A duration of at least 1 ms keeps the offset range non-empty when stop
                        // equals start.
                        long duration = RangesKt.coerceAtLeast(program.stop - program.start, 1L);
                        long now = System.currentTimeMillis();
                        // For a one-hour program (3,600,000 ms) and a ratio of 0.5, the target is
                        // 1,800,000 ms into the program.
                        long seekTarget = RangesKt.coerceIn((long) (ratio * duration), 0L, duration);
                        long offset = program.start;
                        // How far now lies into the program, clamped to the program's length; this
                        // is the live position.
                        long minOffset = RangesKt.coerceIn(now - offset, 0L, duration);
                        long programEnd = program.stop;

                        // A seek is made only when the program has ended, has not started yet, or
                        // the target is behind the live position. For example, 20 minutes in, a
                        // 30-minute target does nothing while a 10-minute target plays from minute
                        // 10.
                        if (now >= programEnd || offset > now || seekTarget < minOffset) {
                            if (!player.hasProgram) {
                                // When not already on a program, the target is capped at the live
                                // position, so playback never starts ahead of now.
                                seekTarget = RangesKt.coerceAtMost(seekTarget, minOffset);
                            }
                            player.playProgramAt(channel, program, seekTarget);
                        }
                    }
                }
                player.scheduleHideControls();
                break;
            }
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                BeltatorPlayerActivity beltator = (BeltatorPlayerActivity) target;
                beltator.seekBarDragging = false;
                // The seek on release repeats the last dragged value, so it is applied even if no
                // progress event came after the drag ended.
                beltator.seekToPercent(seekBar.getProgress());
                beltator.scheduleHideControls();
                break;
        }
    }
}
