/*
 * Opens a chosen channel from the guide screen as a Kotlin Function0 callback. When selecting
 * inside the guide, it publishes the guide's playlist and EPG data through the static
 * PlaylistStore fields and finds the channel's position in the full channel list by URL. It
 * remembers that position via ChannelPrefs, then either returns the choice to a calling player
 * activity or launches a new PlayerActivity.
 */
package app.ui;

import android.content.Intent;
import android.os.SystemClock;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Kind 0 opens the player directly at the given index under the "Všetky" category. Any other kind
 * selects the channel from within the guide, unless the EPG timer is still running.
 */
public final class GuideChannelAction implements Function0<Unit> {
    public final int kind;
    public final GuideActivity activity;
    public final Channel channel;
    public final int index;

    public GuideChannelAction(GuideActivity activity, Channel channel, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
        this.index = index;
    }

    @Override
    public final Unit invoke() {
        GuideActivity activity = this.activity;
        Channel channel = this.channel;
        int index = this.index;
        if (this.kind != 0) {
            if (!activity.epgTimerRunning) {
                activity.channelIndex = index;
                PlaylistStore.playlist = activity.channelData;
                PlaylistStore.epgData = activity.dataSource;
                // Linear search for the first channel whose url equals the selected one, so with
                // duplicate URLs the earliest wins. No match yields -1, which is clamped to 0 so
                // the extras always carry a non-negative position.
                Iterator<Channel> iterator = activity.channelData.channels.iterator();
                int position = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        position = -1;
                        break;
                    }
                    Channel it = iterator.next();
                    if (Intrinsics.areEqual(it.url, channel.url)) {
                        break;
                    }
                    position++;
                }
                if (position < 0) {
                    position = 0;
                }
                ChannelPrefs.INSTANCE.saveLastChannel(activity, position);
                // When the guide was opened from the player, it hands the selection back as a
                // result (-1 is RESULT_OK) and finishes instead of stacking another player.
                if (activity.getIntent().getBooleanExtra("openedFromPlayer", false)) {
                    activity.setResult(-1, new Intent().putExtra("name", channel.name).putExtra("url", channel.url).putExtra("channelGlobalPos", position).putExtra("sourceCategory", activity.selectedCategory));
                    activity.finish();
                } else {
                    activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("name", channel.name).putExtra("url", channel.url).putExtra("channelGlobalPos", position).putExtra("sourceCategory", activity.selectedCategory).putExtra("launchedFromGuide", true));
                }
            } else {
                long elapsed = SystemClock.elapsedRealtime() - activity.epgStartTime;
                // remaining wait rounded up to whole seconds, never below zero
                long remainingSec = RangesKt.coerceAtLeast((activity.epgTimeoutMs - elapsed + 999L) / 1000L, 0L);
                // Example: a 10000 ms timeout with 8200 ms elapsed gives (1800 + 999) / 1000 = 2
                // seconds. At 9500 ms the value is 1, and from 10000 ms on it is 0, so the message
                // without a count is shown.
                String message = remainingSec > 0L ? activity.getString(R.string.epg_loading_wait_seconds, Long.valueOf(remainingSec)) : activity.getString(R.string.epg_loading_wait);
                Intrinsics.checkNotNull(message);
                BeltatorUtils.makeStyledToast(activity, message, 0).show();
            }
        } else {
            // Kind 0 passes the caller's index straight through as the global position, skipping
            // the URL search, the EPG wait check, PlaylistStore and saving the last channel.
            activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("name", channel.name).putExtra("url", channel.url).putExtra("channelGlobalPos", index).putExtra("sourceCategory", "Všetky").putExtra("launchedFromGuide", true));
        }
        return Unit.INSTANCE;
    }
}
