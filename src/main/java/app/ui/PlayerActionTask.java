/*
 * Carries a PlayerActivity and an action code and, when run, performs the matching step on that
 * activity: hiding or showing the controls and panels, restarting or seeking playback, reapplying
 * fullscreen and layout, moving focus into the EPG or channel lists, opening a channel from a
 * typed number, stopping the session, or reloading the playlist. It keeps no state of its own and
 * reads and writes the activity's fields directly, re-reading the binding before each use. Some
 * actions post new instances of this class: action 8 chains to 11 and 12, and action 10 falls back
 * to 15. Codes outside 0 to 18 behave like 16.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.databinding.PlayerBinding;
import eu.belvavo.app.PlayerActivity;
import app.beltator.BeltatorUtils;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import eu.belvavo.app.R;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/** Runs one of the player's deferred actions, selected by {@link #kind}. */
public final class PlayerActionTask implements Runnable {
    /**
     * Chooses the branch in run(). It is fixed for the life of the task, so posting the same
     * instance again repeats the same action.
     */
    public final int kind;
    public final PlayerActivity activity;

    public PlayerActionTask(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayerActivity activity = this.activity;
        View nextView;
        switch (this.kind) {
            case 0: {
                // Hides the controls overlay unless another panel is open
                if (activity.controlsLocked || activity.seekPending) {
                    return;
                }
                // Each read of binding throws UninitializedPropertyAccessException naming the
                // property while the binding is not yet set, rather than failing later with a
                // plain NullPointerException.
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // View.VISIBLE is 0, so getVisibility() == 0 means the panel is shown. A visible
                // error or EPG panel keeps the overlay up.
                if (binding.errorPanel.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.epgPanel.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The activated highlight is dropped before focusedView is cleared, so no item
                // stays marked once the overlay is gone. controlsShown is cleared at the same
                // point.
                binding.infoPanel.setVisibility(View.GONE);
                View view = activity.focusedView;
                if (view != null) {
                    view.setActivated(false);
                }
                activity.focusedView = null;
                activity.controlsShown = false;
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // controlsFocused is cleared together with moving focus to the root, so the flag never
                // claims focus on a hidden control.
                if (binding.seekBar.hasFocus()) {
                    activity.controlsFocused = false;
                    binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    binding.root.requestFocus();
                }
                return;
            }
            // Shows programme info and moves focus to the info panel. This happens only while the
            // activity is alive and none of the error, EPG, sidebar, channel or message panels is
            // visible; the first visible one ends the action.
            case 1: {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.errorPanel.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.epgPanel.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.sidebar.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.channelPanel.getVisibility() == 0) {
                    return;
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.messagePanel.getVisibility() == 0) {
                    return;
                }
                activity.updateProgramInfo(true);
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                binding.infoPanel.requestFocus();
                return;
            }
            // Hides the controls only if the channel panel is still showing when this runs. If the
            // panel was closed in the meantime, nothing happens.
            case 2: {
                PlayerBinding binding = activity.binding;
                if (binding != null) {
                    if (binding.channelPanel.getVisibility() == 0) {
                        activity.hideControls();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            }
            // Hides the message panel whatever else is on screen.
            case 3: {
                PlayerBinding binding = activity.binding;
                if (binding != null) {
                    binding.messagePanel.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            }
            case 4: {
                // Restarts playback, keeping the position when a programme is replayed
                // Does nothing while controls are locked or playback is blocked, so a restart
                // never overrides those states.
                if (activity.isFinishing() || activity.isDestroyed() || activity.controlsLocked || activity.isPlaybackBlocked()) {
                    return;
                }
                if (activity.hasProgram) {
                    // Example: getCurrentTime() of 120000 ms with offsetMs 30000 stores
                    // lastSeekTime 90000. A negative current time counts as 0, and a time below
                    // offsetMs also stores 0.
                    long effectiveOffset = RangesKt.coerceAtLeast(activity.getCurrentTime(), 0L);
                    // In timeshift mode lastSeekTime is null and the position is kept in rewindOffset
                    // instead. Otherwise the stored value is taken relative to offsetMs.
                    activity.lastSeekTime = activity.timeshiftActive ? null : Long.valueOf(RangesKt.coerceAtLeast(effectiveOffset - activity.offsetMs, 0L));
                    if (activity.timeshiftActive) {
                        activity.rewindOffset = effectiveOffset;
                    }
                }
                // A channel whose player field equals "vlc", ignoring case, restarts through
                // startVlcPlayback. Any other value, a null player or no current channel uses
                // startPlayback.
                Channel channel = activity.currentChannel;
                String engine = channel != null ? channel.player : null;
                boolean isVlcEngine = StringsKt.equals(engine, "vlc", true);
                // The current playback is always stopped before either engine restarts with the
                // same requestCounter.
                activity.stopPlayback();
                if (isVlcEngine) {
                    activity.startVlcPlayback(activity.requestCounter);
                    return;
                } else {
                    activity.startPlayback(activity.requestCounter);
                    return;
                }
            }
            case 5: {
                // Any Throwable, including Errors, is handed to ResultKt.createFailure and
                // the result is dropped. Nothing escapes run().
                try {
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    PlaylistService.sendSessionStop(applicationContext, activity.sessionId);
                    return;
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                    return;
                }
            }
            case 6: {
                activity.applyFullscreen();
                return;
            }
            case 7: {
                activity.updateProgressBar();
                return;
            }
            // Reapplies fullscreen at once. On non-TV devices it also lays out the controls if the
            // EPG panel is open and queues action 11 to repeat that 120 ms later. The sidebar is
            // laid out again when visible, and a VLC video resize is queued last.
            case 8: {
                activity.applyFullscreen();
                if (!BeltatorUtils.isTvDevice(activity)) {
                    PlayerBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    if (binding.epgPanel.getVisibility() == 0) {
                        activity.layoutPlayerControls();
                    }
                }
                if (!BeltatorUtils.isTvDevice(activity)) {
                    PlayerBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    // The delayed action 11 checks the EPG panel again when it runs, so it acts on
                    // the panel state at that moment, not on the check above.
                    binding.root.postDelayed(new PlayerActionTask(activity, 11), 120L);
                }
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.sidebar.getVisibility() == 0) {
                    activity.layoutSidebars();
                }
                binding = activity.binding;
                if (binding != null) {
                    // The video resize (action 12) is posted to videoContainer so it runs after the
                    // current layout work.
                    binding.videoContainer.post(new PlayerActionTask(activity, 12));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            }
            case 9: {
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // findViewHolderForAdapterPosition returns null while row 0 is not bound or laid
                // out. In that case focus is left alone, and unlike action 10 there is no retry.
                RecyclerView.ViewHolder holder = binding.epgList.findViewHolderForAdapterPosition(0);
                if (holder != null && (nextView = holder.itemView) != null) {
                    nextView.requestFocus();
                }
                return;
            }
            case 10: {
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                RecyclerView.ViewHolder holder = binding.channelList.findViewHolderForAdapterPosition(0);
                if (holder != null && (nextView = holder.itemView) != null) {
                    nextView.requestFocus();
                } else {
                    binding = activity.binding;
                    if (binding != null) {
                        // Retries once as action 15 after 100 ms. Action 15 does the same lookup
                        // but posts nothing further, so focus stays where it is if row 0 is still
                        // missing.
                        binding.channelList.postDelayed(new PlayerActionTask(activity, 15), 100L);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                }
                return;
            }
            // Second pass queued by action 8. It reapplies fullscreen and lays out the controls
            // only if the EPG panel is still visible.
            case 11: {
                activity.applyFullscreen();
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding.epgPanel.getVisibility() == 0) {
                    activity.layoutPlayerControls();
                    return;
                }
                return;
            }
            case 12: {
                // Only the VLC engine is resized here. With no mediaPlayer, for example while
                // ExoPlayer plays, the action does nothing.
                MediaPlayer mediaPlayer = activity.mediaPlayer;
                if (mediaPlayer != null) {
                    IVLCVout vlcOut = mediaPlayer.getVLCVout();
                    Intrinsics.checkNotNullExpressionValue(vlcOut, "getVLCVout(...)");
                    activity.resizeVideo(vlcOut);
                    return;
                }
                return;
            }
            case 13: {
                // hasGuideReturn is a one-shot flag. It and channelChanged are cleared first, so a
                // second run finds it false and shows neither the info nor the hint.
                if (activity.hasGuideReturn) {
                    activity.hasGuideReturn = false;
                    activity.channelChanged = false;
                    Channel selectedChannel = activity.currentChannel;
                    if (selectedChannel != null) {
                        // The info panel appears only when a programme is found for the current
                        // channel. The hint toast is shown either way.
                        Program selectedProg = PlayerActivity.findCurrentProgram(selectedChannel);
                        if (selectedProg != null) {
                            activity.showProgramInfo(selectedChannel, selectedProg);
                        }
                    }
                    BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.guide_return_hint), 1).show();
                    return;
                }
                return;
            }
            // Applies the seek stored in pendingSeekProgram and pendingSeekPosition. A missing
            // channel, programme or position only clears the pending state; otherwise the state is
            // cleared before any seek is attempted.
            case 14: {
                Channel channel = activity.currentChannel;
                if (channel == null) {
                    activity.clearPendingSeek();
                    return;
                }
                Program prog = activity.pendingSeekProgram;
                if (prog == null) {
                    activity.clearPendingSeek();
                    return;
                }
                Long pos = activity.pendingSeekPosition;
                if (pos != null) {
                    long posVal = pos.longValue();
                    long progEnd = prog.stop;
                    long progStart = prog.start;
                    // Kotlin's coerceIn throws when the upper bound is below the lower one. The
                    // duration is therefore raised to at least 1 ms for a programme whose stop is
                    // not after its start.
                    long safeDuration = RangesKt.coerceAtLeast(progEnd - progStart, 1L);
                    long now = System.currentTimeMillis();
                    long expectedPosition = now - progStart;
                    long clampedExpected = RangesKt.coerceIn(expectedPosition, 0L, safeDuration);
                    // Example: start 1000, stop 61000 and now 31000 give expectedPosition 30000,
                    // clamped 30000, and isPlayingNow true. A pending position of 29500 is within
                    // the 1000 ms margin, so without a current programme the action returns
                    // without seeking.
                    boolean isPlayingNow = now < progEnd && progStart <= now;
                    activity.clearPendingSeek();
                    // A position near live inside the running programme needs no seek
                    if (isPlayingNow && posVal >= clampedExpected - 1000 && !activity.hasProgram) {
                        return;
                    }
                    Program cachedProg;
                    // An in-place seek is used only when a programme is already playing and it
                    // starts at the same time as the pending one. Otherwise playProgramAt reopens
                    // the pending programme at the stored position.
                    if (activity.hasProgram && (cachedProg = activity.currentProgram) != null && cachedProg.start == progStart) {
                        long targetPositionMs = RangesKt.coerceAtLeast(posVal, 0L);
                        // In timeshift on ExoPlayer, the position is mapped through
                        // getProgramPosition, and no seek happens when that returns null.
                        if (activity.timeshiftActive && activity.usesExoPlayer) {
                            ExoPlayer player = activity.exoPlayer;
                            if (player != null) {
                                Number progPos = activity.getProgramPosition(player, posVal);
                                if (progPos != null) {
                                    player.seekTo(progPos.longValue());
                                }
                            }
                        } else {
                            // The usesExoPlayer flag decides between the exoPlayer and mediaPlayer
                            // seek paths below.
                            if (activity.usesExoPlayer && activity.hasProgram) {
                                // Example: targetPositionMs 90000 with offsetMs 30000 gives 60000.
                                // With a known duration of 50000 that is out of range, so the
                                // programme is reopened at 90000 through playProgramAt instead of
                                // seeking.
                                long progRelativeTarget = targetPositionMs - activity.offsetMs;
                                ExoPlayer player = activity.exoPlayer;
                                // -9223372036854775807L marks an unknown duration
                                long duration;
                                if (player != null) {
                                    duration = player.getDuration();
                                } else {
                                    duration = -9223372036854775807L;
                                }
                                if (progRelativeTarget >= 0L && (duration == -9223372036854775807L || duration <= 0L || progRelativeTarget < duration)) {
                                    ExoPlayer basePlayer = activity.exoPlayer;
                                    if (basePlayer != null) {
                                        basePlayer.seekTo(progRelativeTarget);
                                    }
                                } else {
                                    Channel effectiveChannel = activity.currentChannel;
                                    Program effectiveProg = activity.currentProgram;
                                    if (effectiveChannel != null && effectiveProg != null) {
                                        activity.playProgramAt(effectiveChannel, effectiveProg, targetPositionMs);
                                    }
                                }
                            } else if (activity.usesExoPlayer) {
                                ExoPlayer basePlayer = activity.exoPlayer;
                                if (basePlayer != null) {
                                    basePlayer.seekTo(targetPositionMs);
                                }
                            } else if (activity.hasProgram) {
                                // Same test as the ExoPlayer branch, but a VLC length of 0 or
                                // below, including the -1 used when there is no player, skips the
                                // upper bound.
                                long progRelativeTarget = targetPositionMs - activity.offsetMs;
                                MediaPlayer vlcPlayer = activity.mediaPlayer;
                                long length;
                                if (vlcPlayer != null) {
                                    length = vlcPlayer.getLength();
                                } else {
                                    length = -1L;
                                }
                                if (progRelativeTarget >= 0L && (length <= 0L || progRelativeTarget < length)) {
                                    MediaPlayer seekPlayer = activity.mediaPlayer;
                                    if (seekPlayer != null) {
                                        seekPlayer.setTime(progRelativeTarget);
                                    }
                                } else {
                                    Channel effectiveChannel = activity.currentChannel;
                                    Program effectiveProg = activity.currentProgram;
                                    if (effectiveChannel != null && effectiveProg != null) {
                                        activity.playProgramAt(effectiveChannel, effectiveProg, targetPositionMs);
                                    }
                                }
                            } else {
                                // Without a programme, VLC gets the absolute target through
                                // setTime, with no offset.
                                MediaPlayer vlcPlayer = activity.mediaPlayer;
                                if (vlcPlayer != null) {
                                    vlcPlayer.setTime(targetPositionMs);
                                }
                            }
                        }
                        // After an in-place seek the controls are shown, seekPending is cleared
                        // and auto-hide is rescheduled.
                        PlayerBinding binding = activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        binding.infoPanel.setVisibility(View.VISIBLE);
                        activity.seekPending = false;
                        activity.scheduleHideControls();
                        return;
                    }
                    // posVal is passed as stored here, while the in-place paths above use it
                    // raised to at least 0.
                    activity.playProgramAt(channel, prog, posVal);
                    return;
                }
                // A null pendingSeekPosition only clears the pending state.
                activity.clearPendingSeek();
                return;
            }
            // Retry target of action 10. It posts no further retry.
            case 15: {
                PlayerBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                RecyclerView.ViewHolder holder = binding.channelList.findViewHolderForAdapterPosition(0);
                if (holder != null && (nextView = holder.itemView) != null) {
                    nextView.requestFocus();
                }
                return;
            }
            case 16: {
                activity.handleTimeout();
                return;
            }
            case 17: {
                // typedNumber is cleared before the number is checked, so a rejected entry also
                // resets it. Example: "12" picks index 11 of the chosen list, while "0", an empty
                // buffer or non-digits return without a message.
                Integer searchNumber = StringsKt.toIntOrNull(activity.typedNumber);
                activity.typedNumber = "";
                if (searchNumber == null || searchNumber.intValue() < 1) {
                    return;
                }
                String currentCategory = activity.selectedCategory;
                // Throws NullPointerException if selectedCategory is null, before any channel
                // lookup.
                Intrinsics.checkNotNullParameter(currentCategory, "category");
                // With the prefix present, the number indexes activity.channels. Without it, it
                // indexes the full playlist list.
                if (!StringsKt.startsWith(currentCategory, "Obľúbené / ", false)) {
                    currentCategory = null;
                }
                String category;
                if (currentCategory != null) {
                    category = StringsKt.removePrefix(currentCategory, "Obľúbené / ");
                } else {
                    category = null;
                }
                List targetList = category != null ? activity.channels : PlaylistStore.playlist.channels;
                // getOrNull returns null past the end of the list. A number larger than the list
                // therefore shows the not-found toast with the typed number instead of throwing.
                Channel targetChannel = (Channel) CollectionsKt.getOrNull(targetList, searchNumber.intValue() - 1);
                if (targetChannel != null) {
                    PlayerActivity.openChannel(activity, targetChannel);
                    return;
                } else {
                    String message = activity.getString(R.string.channel_number_not_found, searchNumber);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    BeltatorUtils.makeStyledToast(activity, message, 0).show();
                    return;
                }
            }
            // Launches loadPlaylist with "24h-live" in the activity's lifecycle scope, which
            // cancels the coroutine when the activity is destroyed. The check above skips the
            // launch entirely once the activity is finishing or destroyed.
            case 18: {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> activity.loadPlaylist("24h-live", continuation));
                return;
            }
            // Any kind outside 0 to 18 runs handleTimeout, the same as kind 16.
            default: {
                activity.handleTimeout();
                return;
            }
        }
    }
}
