package app.ui;

import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;
import androidx.appcompat.app.AppCompatActivity;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorPlayerActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * One deferred action per mode. value and extra are cast by mode, so wrong types fail with
 * ClassCastException only when invoked. Modes 0 and 3 open a library section, 1 and default start
 * or resume a rating key, 2 plays a guide program.
 */
public final class PlaybackTask implements Function0 {
    public final int mode;
    public final AppCompatActivity context;
    public final Object value;
    public final Object extra;

    public PlaybackTask(AppCompatActivity context, Object value, Object extra, int mode) {
        this.mode = mode;
        this.context = context;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        AppCompatActivity context = this.context;
        Object extra = this.extra;
        Object value = this.value;
        switch (mode) {
            case 0:
                String section = (String) value;
                String title = (String) extra;
                Intrinsics.checkNotNull(title);
                // Example: section "2" gives "/library/sections/2/all".
                ScreenInfo2 screenInfo = new ScreenInfo2("/library/sections/" + section + "/all", title, 1);
                int i = KinoActivity.ZERO;
                ((KinoActivity) context).navigateTo(screenInfo);
                return Unit.INSTANCE;
            case 1:
                String ratingKey = (String) value;
                String str = ((ScreenInfo2) extra).title;
                int i2 = KinoActivity.ZERO;
                KinoActivity activity = (KinoActivity) context;
                // Saved position in milliseconds under "part_<ratingKey>", 0 when absent.
                long j = ((android.content.SharedPreferences) activity.prefs.getValue()).getLong("part_".concat(ratingKey), 0L);
                // Offer to resume only when more than 10 seconds were watched
                if (j < 10000) {
                    activity.startPlayback(0L, ratingKey);
                } else {
                    // Exactly 10000 ms already offers the resume dialog. The neutral button only
                    // closes it.
                    new android.app.AlertDialog.Builder(activity).setTitle(str).setMessage("Pokračovať od " + KinoActivity.formatTime(j) + "?").setPositiveButton("Pokračovať", new PositionClickListener(activity, ratingKey, str, j, 0)).setNegativeButton("Od začiatku", new MultiActionClickListener(activity, ratingKey, str, 2)).setNeutralButton("Zrušiť", null).show();
                }
                return Unit.INSTANCE;
            case 2:
                int i3 = PlayerActivity.DEFAULT_INDEX;
                PlayerActivity activity2 = (PlayerActivity) context;
                activity2.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                Program program = (Program) extra;
                long j2 = program.start;
                Channel channel = (Channel) value;
                // Programs that started within the last minute play live, older ones from the archive
                if (j2 >= currentTimeMillis - 60000) {
                    PlayerActivity.openChannel(activity2, channel);
                } else {
                    // With no archive URL a toast is shown and the current playback is left
                    // unchanged.
                    String buildArchiveUrl = BeltatorUtils.buildArchiveUrl(channel, program);
                    if (buildArchiveUrl != null) {
                        Iterable iterable = PlaylistDefaults.emptyResult.channels;
                        Iterator it = iterable.iterator();
                        // Linear search by URL. When no channel matches, i4 becomes -1 and the
                        // previous channelGlobalPos is kept and saved.
                        int i4 = 0;
                        while (true) {
                            if (!it.hasNext()) {
                                i4 = -1;
                                break;
                            }
                            if (Intrinsics.areEqual(((Channel) it.next()).url, channel.url)) {
                                break;
                            } else {
                                i4++;
                            }
                        }
                        int i5 = i4;
                        if (i5 >= 0) {
                            activity2.channelGlobalPos = i5;
                        }
                        activity2.currentChannel = channel;
                        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
                        // The last channel and snapshot are saved with the position set above,
                        // before playback state changes.
                        ChannelPrefs.saveLastChannel(activity2, activity2.channelGlobalPos);
                        ChannelPrefs.saveChannelSnapshot(activity2, channel, activity2.channelGlobalPos);
                        String str2 = channel.name;
                        activity2.channelName = str2;
                        activity2.url = buildArchiveUrl;
                        // Archive mode resets live state, offsets and seek time before
                        // tryRewindUrl. When that call returns true, lastSeekTime becomes null
                        // rather than 0.
                        activity2.timeshiftActive = false;
                        activity2.rewindOffset = null;
                        activity2.hasProgram = true;
                        activity2.offsetMs = 0L;
                        activity2.lastSeekTime = 0L;
                        activity2.currentProgram = program;
                        if (activity2.tryRewindUrl(channel, program)) {
                            activity2.lastSeekTime = null;
                        }
                        PlayerBinding playerBinding = activity2.binding;
                        if (playerBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding.channelNameText.setText(str2);
                        PlayerBinding playerBinding2 = activity2.binding;
                        if (playerBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding2.titleText.setText(program.title);
                        PlayerBinding playerBinding3 = activity2.binding;
                        if (playerBinding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        // 8 is View.GONE: the live badge, error view and channel panel are hidden
                        // for archive playback.
                        playerBinding3.hintView.setVisibility(8);
                        PlayerBinding playerBinding4 = activity2.binding;
                        if (playerBinding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding4.errorPanel.setVisibility(8);
                        PlayerBinding playerBinding5 = activity2.binding;
                        if (playerBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding5.channelPanel.setVisibility(8);
                        // Playback restarts only after url, program and views are set.
                        activity2.refreshPlayback();
                    } else {
                        BeltatorUtils.makeStyledToast(activity2, activity2.getString(R.string.archive_unavailable), 0).show();
                    }
                }
                return Unit.INSTANCE;
            case 3:
                String section2 = (String) value;
                String title2 = (String) extra;
                Intrinsics.checkNotNull(title2);
                ScreenInfo screenInfo2 = new ScreenInfo("/library/sections/" + section2 + "/all", title2, 1);
                int i6 = BeltatorPlayerActivity.NONE;
                ((BeltatorPlayerActivity) context).pushItem(screenInfo2);
                return Unit.INSTANCE;
            // Handles every mode other than 0 to 3.
            default:
                String ratingKey2 = (String) value;
                String str3 = ((ScreenInfo) extra).title;
                int i7 = BeltatorPlayerActivity.NONE;
                BeltatorPlayerActivity activity3 = (BeltatorPlayerActivity) context;
                long j3 = ((android.content.SharedPreferences) activity3.resumePrefsLazy.getValue()).getLong("part_".concat(ratingKey2), 0L);
                // Same 10-second resume threshold as mode 1, read from this activity's resume
                // preferences.
                if (j3 < 10000) {
                    activity3.startPlayback(0L, ratingKey2);
                } else {
                    new android.app.AlertDialog.Builder(activity3).setTitle(str3).setMessage("Pokračovať od " + BeltatorPlayerActivity.formatTime(j3) + "?").setPositiveButton("Pokračovať", new PositionClickListener(activity3, ratingKey2, str3, j3, 1)).setNegativeButton("Od začiatku", new MultiActionClickListener(activity3, ratingKey2, str3, 9)).setNeutralButton("Zrušiť", null).show();
                }
                return Unit.INSTANCE;
        }
    }
}
