package app.ui;

import android.app.AlertDialog;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.R;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Each kind runs a different player action on the same callback shape. item is always cast to
 * Channel and must be non-null. value is read as a Number only by kinds 0, 2, 4 and 5.
 */
public final class ChannelListCallback implements Function2 {
    public final int kind;
    public final PlayerActivity activity;

    public ChannelListCallback(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object item, Object value) {
        final Channel channel = (Channel) item;
        switch (this.kind) {
            case 0:
                int position = ((Number) value).intValue();
                Intrinsics.checkNotNullParameter(channel, "c");
                this.activity.selectedChannel = channel;
                this.activity.selectedPosition = position;
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(channel, "c");
                PlayerActivity.openChannel(this.activity, channel);
                return Unit.INSTANCE;
            case 2:
                int panelPosition = ((Number) value).intValue();
                Intrinsics.checkNotNullParameter(channel, "c");
                this.activity.showChannelPanel(channel, panelPosition, true);
                return Unit.INSTANCE;
            case 3:
                // The channel is null-checked even though this kind uses neither argument.
                Intrinsics.checkNotNullParameter(channel, "<unused var>");
                this.activity.populateFilteredChannels();
                this.activity.layoutSidebars();
                return Unit.INSTANCE;
            case 4:
                int menuPosition = ((Number) value).intValue();
                Intrinsics.checkNotNullParameter(channel, "c");
                final PlayerActivity playerActivity = this.activity;
                // With parental control off the menu has only the hide item, and listener kind 0
                // handles that one-item list.
                if (!ChannelPrefs.isParentalEnabled(playerActivity)) {
                    new AlertDialog.Builder(playerActivity).setTitle(channel.name).setItems(new String[]{playerActivity.getString(R.string.ui_hide_channel)}, new PlayerChannelOptionsClickListener(playerActivity, channel, menuPosition, 0)).show();
                } else {
                    String hideLabel = playerActivity.getString(R.string.ui_hide_channel);
                    Intrinsics.checkNotNullExpressionValue(hideLabel, "getString(...)");
                    boolean locked = ChannelPrefs.isLocked(playerActivity, channel);
                    // The second item toggles: unlock if the channel is already locked, lock
                    // otherwise. Listener kind 1 expects these two items in this order.
                    final String[] items = {hideLabel, playerActivity.getString(locked ? R.string.ui_unlock_channel : R.string.ui_lock_channel)};
                    new AlertDialog.Builder(playerActivity).setTitle(channel.name).setItems(items, new PlayerChannelOptionsClickListener(playerActivity, channel, menuPosition, 1)).show();
                }
                return Unit.INSTANCE;
            case 5:
                // Outside a favourites category the number is the channel's 1-based position in the full list, if found
                int number = ((Number) value).intValue();
                Intrinsics.checkNotNullParameter(channel, "c");
                String category = this.activity.selectedCategory;
                Intrinsics.checkNotNullParameter(category, "category");
                String favoritesCategory = StringsKt.startsWith(category, "Obľúbené / ", false) ? category : null;
                String folder = favoritesCategory != null ? StringsKt.removePrefix(favoritesCategory, "Obľúbené / ") : null;
                // In favourites the number is the incoming index plus one, so index 2 gives 3.
                if (folder != null) {
                    number++;
                } else {
                    // Channels are matched by url, not identity, and the first equal url wins. A
                    // channel third in the full list gives 3.
                    Iterator it = PlaylistStore.playlist.channels.iterator();
                    int index = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(((Channel) it.next()).url, channel.url)) {
                            break;
                        }
                        index++;
                    }
                    Integer found = Integer.valueOf(index);
                    if (index < 0) {
                        found = null;
                    }
                    if (found != null) {
                        number = found.intValue() + 1;
                    } else {
                        number++;
                    }
                }
                return Integer.valueOf(number);
            default:
                Intrinsics.checkNotNullParameter(channel, "c");
                final PlayerActivity activity = this.activity;
                // The unlock result goes to a new DelayedHideTask bound to this activity and
                // channel.
                BeltatorUtils.requestChannelUnlock(activity, channel, activity.selectedCategory, new DelayedHideTask(activity, channel, true));
                return Unit.INSTANCE;
        }
    }
}
