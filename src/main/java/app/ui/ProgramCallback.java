/*
 * Handles program-guide callbacks. Kind 0 is a completion hook that clears EpgLoader's current job
 * and cached key under its lock. Kinds 1 and 2 react to a chosen program in the guide screen and
 * in the player by opening a dialog whose positive button, chosen from the program's times, sets
 * or removes a reminder, plays the archive or plays live. The default looks up a string in a JSON
 * array.
 */
package app.ui;

import android.app.AlertDialog;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Callback with four actions chosen by the kind; target is cast to a different type in each.
 */
public final class ProgramCallback implements Function1 {
    /**
     * Selects the branch and how target is cast: 0 Deferred, 1 GuideActivity, 2 PlayerActivity,
     * any other value JSONArray; a mismatched target throws ClassCastException on invoke.
     */
    public final int kind;
    public final Object target;

    public ProgramCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                Deferred job = (Deferred) this.target;
                // Kind 0 clears the job and the cached key only while job is still the current
                // one, so an older job that finishes late cannot wipe a newer request. The check
                // and both writes happen under one lock.
                synchronized (EpgLoader.lock) {
                    if (EpgLoader.currentJob == job) {
                        EpgLoader.currentJob = null;
                        EpgLoader.cachedKey = null;
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Program program = (Program) arg;
                // A null program throws here, before the activity is read.
                Intrinsics.checkNotNullParameter(program, "p");
                GuideActivity guideActivity = (GuideActivity) this.target;
                Channel channel = guideActivity.currentChannel;
                // With no current channel the click does nothing.
                if (channel != null) {
                    // The branch depends on start compared with the clock: later than now + 5 s
                    // gives the reminder dialog, earlier than now - 60 s gives the archive dialog,
                    // and anything in between is treated as running. With now = 1,000,000 ms,
                    // start 1,010,000 is future, 930,000 is archive, and 960,000 takes the unlock
                    // path.
                    long futureThreshold = System.currentTimeMillis() + 5000;
                    long start = program.start;
                    String title = program.title;
                    if (start > futureThreshold) {
                        // Whether a timer already exists picks the button text between remove and
                        // set, and the same flag is handed to FavoriteDialogListener.
                        final boolean timerSet = WebshareUtils.isTimerSet(guideActivity, channel, program);
                        // The message shows the start as day, month, hour and minute in the
                        // default locale, then the channel name.
                        new AlertDialog.Builder(guideActivity).setTitle(title).setMessage(new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault()).format(new Date(start)) + "  \u2022  " + channel.name).setPositiveButton(guideActivity.getString(timerSet ? R.string.reminder_remove : R.string.reminder_set), new FavoriteDialogListener(timerSet, guideActivity, channel, program, 0)).setNegativeButton(guideActivity.getString(R.string.action_close_guide), null).show();
                    } else if (start < System.currentTimeMillis() - 60000) {
                        // Archive playback is offered from the start time alone; no archive URL is
                        // checked in this branch.
                        new AlertDialog.Builder(guideActivity).setTitle(guideActivity.getString(R.string.play_from_archive)).setMessage(title).setPositiveButton(guideActivity.getString(R.string.program_play), new SharedDialogClickListener(guideActivity, channel, program, 2)).setNegativeButton(guideActivity.getString(R.string.action_cancel_guide), null).show();
                    } else {
                        // A running program goes through the channel unlock with the selected
                        // category, with GuideChannelTask as the action handed to it.
                        BeltatorUtils.requestChannelUnlock(guideActivity, channel, guideActivity.selectedCategory, new GuideChannelTask(guideActivity, channel, program, 0));
                    }
                }
                return Unit.INSTANCE;
            case 2:
                Program program2 = (Program) arg;
                Intrinsics.checkNotNullParameter(program2, "p");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                Channel channel2 = playerActivity.selectedChannel;
                if (channel2 != null) {
                    // One clock reading serves every test below, so isLive, hasArchive and the
                    // future test agree with each other.
                    long now = System.currentTimeMillis();
                    long start2 = program2.start;
                    long stop = program2.stop;
                    // Live means start <= now < stop; a running program with an archive URL is
                    // both live and hasArchive.
                    final boolean isLive = now < stop && start2 <= now;
                    final boolean hasArchive = start2 < now && BeltatorUtils.buildArchiveUrl(channel2, program2) != null;
                    String description = EpgRepository.getDescription(playerActivity, program2);
                    StringBuilder sb = new StringBuilder();
                    sb.append(PlayerActivity.formatTime(start2));
                    sb.append(" \u2013 ");
                    sb.append(PlayerActivity.formatTime(stop));
                    if (isLive) {
                        sb.append("   \u2022   " + playerActivity.getString(R.string.program_live));
                    }
                    // The description is added after a blank line only when it has non-whitespace
                    // text.
                    if (!StringsKt.isBlank(description)) {
                        sb.append("\n\n");
                        sb.append(description);
                    }
                    String details = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(details, "toString(...)");
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(playerActivity).setTitle(program2.title).setMessage(details).setNegativeButton(playerActivity.getString(R.string.action_close_guide), null);
                    // Button priority: a start more than 5 s ahead gives the reminder button, else
                    // an archive gives play with kind 5 on the program, else live gives play-live
                    // with kind 6 on the channel, else only close remains. With now 100,000, start
                    // 90,000, stop 200,000 and an archive URL, both flags are true: the archive
                    // button wins, while the text still carries the live marker.
                    if (start2 > now + 5000) {
                        final boolean timerSet2 = WebshareUtils.isTimerSet(playerActivity, channel2, program2);
                        dialogBuilder.setPositiveButton(playerActivity.getString(timerSet2 ? R.string.reminder_remove : R.string.reminder_set), new FavoriteDialogListener(timerSet2, playerActivity, channel2, program2, 1));
                    } else if (hasArchive) {
                        dialogBuilder.setPositiveButton(playerActivity.getString(R.string.program_play), new MultiActionClickListener(playerActivity, 5, program2));
                    } else if (isLive) {
                        dialogBuilder.setPositiveButton(playerActivity.getString(R.string.program_play_live), new MultiActionClickListener(playerActivity, 6, channel2));
                    }
                    dialogBuilder.show();
                }
                return Unit.INSTANCE;
            default:
                // Default returns the string at index in target, or "" when target is null.
                // optString also gives "" for an index out of range.
                int index = (Integer) arg;
                JSONArray jSONArray = (JSONArray) this.target;
                if (jSONArray != null) {
                    String value = jSONArray.optString(index);
                    if (value != null) {
                        return value;
                    }
                }
                return "";
        }
    }
}
