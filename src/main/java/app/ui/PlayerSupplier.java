/*
 * Produces, per kind, either an adapter for PlayerActivity's lists or the result of a back step
 * run on the activity. Kinds 0 and 1 build GuideAdapters wired with ChannelListCallback instances
 * of different kinds, kind 2 runs the back step and returns Unit, and every other kind builds a
 * ProgramAdapter whose back callback is a new supplier of kind 2. The back step reads and writes
 * activity state shared with other code: daysLoaded, selectedPosition, selectedChannel, the day
 * buttons and the visibility of several panels.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import eu.belvavo.app.PlayerActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * kind 0 and 1 build guide adapters and 2 handles back navigation. Any other value builds a
 * program adapter whose back action is case 2.
 */
public final class PlayerSupplier implements Function0 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerSupplier(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke() {
        PlayerActivity playerActivity = this.activity;
        switch (this.kind) {
            case 0:
                return new GuideAdapter(new ChannelListCallback(playerActivity, 0), new ChannelListCallback(playerActivity, 1), new ChannelListCallback(playerActivity, 2), new ChannelListCallback(playerActivity, 3), null, true, true, new ChannelListCallback(playerActivity, 4), new ChannelListCallback(playerActivity, 5), true, 32);
            case 1:
                // Kind 1 passes a no-op first callback, so of its callbacks only
                // ChannelListCallback kind 6 acts.
                return new GuideAdapter((c, p) -> Unit.INSTANCE, new ChannelListCallback(playerActivity, 6), null, null, null, false, true, null, null, true, 888);
            case 2: {
                // With the day bar shown, focus goes back to the selected day; otherwise the panels are closed.
                if (!playerActivity.daysLoaded || playerActivity.binding.dayContainer.getVisibility() != 0 || playerActivity.dayButtons.isEmpty()) {
                    playerActivity.binding.panelOverlay.setVisibility(View.GONE);
                    playerActivity.clearLists();
                    // Here daysLoaded means days were loaded but their bar is hidden or empty: the
                    // flag is reset, the info panel returns, focus goes to the live menu button
                    // and hiding of the controls is scheduled.
                    if (playerActivity.daysLoaded) {
                        playerActivity.daysLoaded = false;
                        playerActivity.binding.infoPanel.setVisibility(View.VISIBLE);
                        playerActivity.binding.liveMenuButton.requestFocus();
                        playerActivity.scheduleHideControls();
                    } else {
                        // With no days loaded, the channel panel is reopened and focus is restored
                        // to the current channel.
                        playerActivity.layoutPlayerControls();
                        playerActivity.binding.channelPanel.setVisibility(View.VISIBLE);
                        // A pending channel url wins over the selected channel. With neither, the
                        // saved selectedPosition is used.
                        String url = playerActivity.pendingChannelUrl;
                        if (url == null) {
                            Channel channel = playerActivity.selectedChannel;
                            url = channel != null ? channel.url : null;
                        }
                        // Index stays -1 when no channel passes the url check below.
                        int index = -1;
                        if (url != null) {
                            Iterator it = playerActivity.channels.iterator();
                            int i = 0;
                            while (true) {
                                if (it.hasNext()) {
                                    // The first channel whose url equals the target wins; areEqual
                                    // compares null-safely.
                                    if (Intrinsics.areEqual(((Channel) it.next()).url, url)) {
                                        index = i;
                                        break;
                                    }
                                    i++;
                                } else {
                                    break;
                                }
                            }
                        }
                        if (index < 0) {
                            index = playerActivity.selectedPosition;
                        }
                        int last = playerActivity.channels.size() - 1;
                        // Example: with 5 channels and no url match, a saved selectedPosition of 9
                        // becomes coerceIn(9, 0, 4) = 4; with no channels last is -1, the range
                        // becomes 0..0 and the position is 0.
                        int position = RangesKt.coerceIn(index, 0, last < 0 ? 0 : last);
                        playerActivity.selectedPosition = position;
                        // For an empty list getOrNull yields null, so selectedChannel keeps its
                        // previous value.
                        Channel channel = CollectionsKt.getOrNull(playerActivity.channels, position);
                        if (channel == null) {
                            channel = playerActivity.selectedChannel;
                        }
                        playerActivity.selectedChannel = channel;
                        // Posting defers the focus request to a later turn of the UI thread, after
                        // the visibility changes above.
                        playerActivity.binding.channelList.post(new FocusRunnable(position, 4, playerActivity));
                    }
                } else {
                    // indexOf gives -1 when selectedDay is not among dayValues, and the first day
                    // button is focused instead.
                    int dayIndex = playerActivity.dayValues.indexOf(playerActivity.selectedDay);
                    Button button = CollectionsKt.getOrNull(playerActivity.dayButtons, dayIndex >= 0 ? dayIndex : 0);
                    if (button != null) {
                        button.requestFocus();
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                // The back action is a fresh kind 2 supplier, so going back from the program list
                // runs the same back step as above.
                return new ProgramAdapter(new ProgramCallback(2, playerActivity), new PlayerSupplier(playerActivity, 2), true, 1);
        }
    }
}
