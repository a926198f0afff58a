/*
 * Supplies the guide's channel adapter with two-argument callbacks, each taking a Channel and its
 * row position. The kind selects the behaviour: debounced selection, an unlock request, a panel
 * relayout, an options dialog, or the channel number shown for a row. Selection writes
 * currentChannel, channelIndex and pendingRunnable on the shared GuideActivity. The options dialog
 * reads parental settings through ChannelPrefs.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.Handler;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.R;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import tasks.ChannelSwitchTask;
import kotlin.text.StringsKt;

import java.util.Iterator;

public final class GuideAdapterCallback implements Function2 {
    public final int kind;
    public final GuideActivity activity;

    public GuideAdapterCallback(GuideActivity guideActivity, int kind) {
        this.kind = kind;
        this.activity = guideActivity;
    }

    @Override
    public final Object invoke(Object channelArg, Object positionArg) {
        switch (kind) {
            case 0:
                Channel channel = (Channel) channelArg;
                int position = ((Integer) positionArg).intValue();
                Intrinsics.checkNotNullParameter(channel, "c");
                GuideActivity guideActivity = this.activity;
                guideActivity.currentChannel = channel;
                guideActivity.channelIndex = position;
                // Debounce: any pending switch is removed before a new one is posted 70 ms later,
                // so rapid scrolling through rows switches only to the last channel reached.
                ChannelSwitchTask channelSwitchTask = guideActivity.pendingRunnable;
                Handler handler = guideActivity.mainHandler;
                if (channelSwitchTask != null) {
                    handler.removeCallbacks(channelSwitchTask);
                }
                ChannelSwitchTask runnable = new ChannelSwitchTask(guideActivity, channel, position);
                handler.postDelayed(runnable, 70L);
                // Stored so that the next selection can cancel this task.
                guideActivity.pendingRunnable = runnable;
                return Unit.INSTANCE;
            case 1:
                Channel channel2 = (Channel) channelArg;
                int position2 = ((Integer) positionArg).intValue();
                Intrinsics.checkNotNullParameter(channel2, "c");
                GuideActivity context = this.activity;
                // The unlock request receives the selected category, with GuideChannelAction kind
                // 1 as its follow-up for this channel and position.
                BeltatorUtils.requestChannelUnlock(context, channel2, context.selectedCategory, new GuideChannelAction(context, channel2, position2, 1));
                return Unit.INSTANCE;
            case 2:
                // Only the layout refresh happens here, and the position argument is ignored.
                Intrinsics.checkNotNullParameter((Channel) channelArg, "<unused var>");
                this.activity.layoutPanels();
                return Unit.INSTANCE;
            case 3:
                Channel channel3 = (Channel) channelArg;
                int position3 = ((Integer) positionArg).intValue();
                Intrinsics.checkNotNullParameter(channel3, "c");
                GuideActivity activity = this.activity;
                boolean parentalEnabled = ChannelPrefs.isParentalEnabled(activity);
                String name = channel3.name;
                // Without parental control the dialog offers only Disable. With it, a second item
                // reads lock or unlock depending on the channel's current state, and listener kind
                // 0 or 1 tells the two item layouts apart.
                if (!parentalEnabled) {
                    new AlertDialog.Builder(activity).setTitle(name).setItems(new String[]{activity.getString(R.string.disable)}, new GuideChannelOptionsClickListener(activity, channel3, position3, 0)).show();
                } else {
                    boolean isLocked = ChannelPrefs.isLocked(activity, channel3);
                    String[] items = new String[2];
                    items[0] = activity.getString(R.string.disable);
                    items[1] = activity.getString(isLocked ? R.string.parental_unlock : R.string.parental_lock);
                    new AlertDialog.Builder(activity).setTitle(name).setItems(items, new GuideChannelOptionsClickListener(activity, channel3, position3, 1)).show();
                }
                return Unit.INSTANCE;
            default:
                // 1-based number of the channel within the full channel list
                Channel channel4 = (Channel) channelArg;
                int position4 = ((Integer) positionArg).intValue();
                Intrinsics.checkNotNullParameter(channel4, "c");
                GuideActivity guide = this.activity;
                String category = guide.selectedCategory;
                Intrinsics.checkNotNullParameter(category, "category");
                Integer found = null;
                // A category under the favourites prefix keeps the row position. Any other
                // category searches the full channel list for the channel.
                String favorites = StringsKt.startsWith(category, "Obľúbené / ", false) ? category : null;
                int number;
                if ((favorites != null ? StringsKt.removePrefix(favorites, (CharSequence) "Obľúbené / ") : null) == null) {
                    Iterator it = guide.channelData.channels.iterator();
                    int index = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            index = -1;
                            break;
                        } else if (Intrinsics.areEqual(((Channel) it.next()).url, channel4.url)) {
                            break;
                        } else {
                            index++;
                        }
                    }
                    Integer boxedIndex = Integer.valueOf(index);
                    if (index >= 0) {
                        found = boxedIndex;
                    }
                    // If the url is not found, the number falls back to position + 1; position 2
                    // gives 3.
                    number = found != null ? found.intValue() + 1 : position4 + 1;
                } else {
                    number = position4 + 1;
                }
                return Integer.valueOf(number);
        }
    }
}
