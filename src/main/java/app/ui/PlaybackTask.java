/*
 * Each kind casts its value and extra arguments and calls into one activity type. Kinds 0 and 3
 * build a library section screen path and push it. Kinds 1 and default read a saved position
 * stored under "part_" plus the rating key, then either start from zero or ask in a dialog. Kind 2
 * plays a guide program live or, for an older program, switches the player to an archive URL and
 * resets its seek state before refreshing playback.
 */
package app.ui;

import android.view.View;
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
 * One deferred action per kind. value and extra are cast by kind, so wrong types fail with
 * ClassCastException only when invoked. Modes 0 and 3 open a library section, 1 and default start
 * or resume a rating key, 2 plays a guide program.
 */
public final class PlaybackTask implements Function0 {
    /**
     * Selects the branch in invoke and the expected runtime types of context, value and extra.
     */
    public final int kind;
    public final AppCompatActivity context;
    public final Object value;
    public final Object extra;

    public PlaybackTask(AppCompatActivity context, Object value, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        AppCompatActivity context = this.context;
        Object extra = this.extra;
        Object value = this.value;
        switch (kind) {
            case 0:
                String section = (String) value;
                String title = (String) extra;
                Intrinsics.checkNotNull(title);
                // Example: section "3" gives the path "/library/sections/3/all".
                KinoScreen kinoScreen = new KinoScreen("/library/sections/" + section + "/all", title, 1);
                ((KinoActivity) context).navigateTo(kinoScreen);
                return Unit.INSTANCE;
            case 1:
                String ratingKey = (String) value;
                String kinoTitle = ((KinoScreen) extra).title;
                KinoActivity kino = (KinoActivity) context;
                // The lazy preferences are created on first access. With no saved position the
                // value is 0, which starts playback from the beginning.
                long kinoPosition = ((android.content.SharedPreferences) kino.resumePrefs.getValue()).getLong("part_".concat(ratingKey), 0L);
                // Offer to resume only when more than 10 seconds were watched
                if (kinoPosition < 10000) {
                    kino.startPlayback(0L, ratingKey);
                } else {
                    // The positive button passes the saved position to a PositionClickListener of
                    // kind 0. The negative button uses a MultiActionClickListener of kind 2. The
                    // neutral button only closes the dialog.
                    new android.app.AlertDialog.Builder(kino).setTitle(kinoTitle).setMessage("Pokračovať od " + KinoActivity.formatTime(kinoPosition) + "?").setPositiveButton("Pokračovať", new PositionClickListener(kino, ratingKey, kinoTitle, kinoPosition, 0)).setNegativeButton("Od začiatku", new MultiActionClickListener(kino, ratingKey, kinoTitle, 2)).setNeutralButton("Zrušiť", null).show();
                }
                return Unit.INSTANCE;
            case 2:
                PlayerActivity player = (PlayerActivity) context;
                long currentTimeMillis = System.currentTimeMillis();
                Program program = (Program) extra;
                long start = program.start;
                Channel channel = (Channel) value;
                // Programs that started within the last minute play live, older ones from the archive
                if (start >= currentTimeMillis - 60000) {
                    PlayerActivity.openChannel(player, channel);
                } else {
                    // A null archive URL leaves the player untouched and only shows a toast.
                    String archiveUrl = BeltatorUtils.buildArchiveUrl(channel, program);
                    if (archiveUrl != null) {
                        Iterable iterable = PlaylistStore.playlist.channels;
                        Iterator it = iterable.iterator();
                        // Linear search by URL. When no channel matches, index becomes -1 and the
                        // previous channelGlobalPos is kept and saved.
                        int index = 0;
                        while (true) {
                            if (!it.hasNext()) {
                                index = -1;
                                break;
                            }
                            // areEqual tolerates null URLs. When URLs repeat, the first match
                            // decides the position.
                            if (Intrinsics.areEqual(((Channel) it.next()).url, channel.url)) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        if (index >= 0) {
                            player.channelGlobalPos = index;
                        }
                        player.currentChannel = channel;
                        // The last channel and the snapshot are saved after the position update,
                        // so both store the same position.
                        ChannelPrefs.saveLastChannel(player, player.channelGlobalPos);
                        ChannelPrefs.saveChannelSnapshot(player, channel, player.channelGlobalPos);
                        String name = channel.name;
                        player.channelName = name;
                        player.url = archiveUrl;
                        // Timeshift, rewind offset and seek offset are cleared so that the archive
                        // stream starts clean.
                        player.timeshiftActive = false;
                        player.rewindOffset = null;
                        player.hasProgram = true;
                        player.offsetMs = 0L;
                        player.lastSeekTime = 0L;
                        player.currentProgram = program;
                        // When tryRewindUrl returns true, lastSeekTime is set to null instead of
                        // keeping 0.
                        if (player.tryRewindUrl(channel, program)) {
                            player.lastSeekTime = null;
                        }
                        // Each binding access repeats the uninitialized-property check. The throw
                        // null after each one is never reached.
                        PlayerBinding playerBinding = player.binding;
                        if (playerBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding.channelNameText.setText(name);
                        PlayerBinding playerBinding2 = player.binding;
                        if (playerBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding2.titleText.setText(program.title);
                        PlayerBinding playerBinding3 = player.binding;
                        if (playerBinding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding3.hintView.setVisibility(View.GONE);
                        PlayerBinding playerBinding4 = player.binding;
                        if (playerBinding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding4.errorPanel.setVisibility(View.GONE);
                        PlayerBinding playerBinding5 = player.binding;
                        if (playerBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding5.channelPanel.setVisibility(View.GONE);
                        // Called only after the URL, program and panels are updated.
                        player.refreshPlayback();
                    } else {
                        BeltatorUtils.makeStyledToast(player, player.getString(R.string.archive_unavailable), 0).show();
                    }
                }
                return Unit.INSTANCE;
            case 3:
                String section2 = (String) value;
                String title2 = (String) extra;
                Intrinsics.checkNotNull(title2);
                // Same path as kind 0, but it builds a ScreenInfo and pushes it on
                // BeltatorPlayerActivity.
                ScreenInfo screen = new ScreenInfo("/library/sections/" + section2 + "/all", title2, 1);
                ((BeltatorPlayerActivity) context).pushItem(screen);
                return Unit.INSTANCE;
            // Handles every kind other than 0 to 3.
            default:
                String ratingKey2 = (String) value;
                String beltatorTitle = ((ScreenInfo) extra).title;
                BeltatorPlayerActivity beltator = (BeltatorPlayerActivity) context;
                // This branch reads BeltatorPlayerActivity's own lazy resume preferences, with the
                // same "part_" key prefix as kind 1.
                long beltatorPosition = ((android.content.SharedPreferences) beltator.resumePrefsLazy.getValue()).getLong("part_".concat(ratingKey2), 0L);
                // Same 10-second resume threshold as kind 1, read from this activity's resume
                // preferences.
                if (beltatorPosition < 10000) {
                    beltator.startPlayback(0L, ratingKey2);
                } else {
                    // Here the listeners get kinds 1 and 9 instead of the 0 and 2 used by kind 1.
                    new android.app.AlertDialog.Builder(beltator).setTitle(beltatorTitle).setMessage("Pokračovať od " + BeltatorPlayerActivity.formatTime(beltatorPosition) + "?").setPositiveButton("Pokračovať", new PositionClickListener(beltator, ratingKey2, beltatorTitle, beltatorPosition, 1)).setNegativeButton("Od začiatku", new MultiActionClickListener(beltator, ratingKey2, beltatorTitle, 9)).setNeutralButton("Zrušiť", null).show();
                }
                return Unit.INSTANCE;
        }
    }
}
