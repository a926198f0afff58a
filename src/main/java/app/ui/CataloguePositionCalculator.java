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

/**
 * Callbacks handed to the guide's channel adapter. The id given at construction picks which
 * callback this instance is.
 */
public final class CataloguePositionCalculator implements Function2 {
    public final int $r8$classId;
    public final GuideActivity this$0;

    public CataloguePositionCalculator(GuideActivity guideActivity, int i) {
        this.$r8$classId = i;
        this.this$0 = guideActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch ($r8$classId) {
            case 0:
                Channel c = (Channel) obj;
                int intValue = ((Integer) obj2).intValue();
                int i = GuideActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(c, "c");
                GuideActivity guideActivity = this.this$0;
                guideActivity.currentChannel = c;
                guideActivity.channelIndex = intValue;
                // Debounce: any pending switch is cancelled before a new one is posted 70 ms
                // later. Fast scrolling therefore switches only once selection rests.
                ChannelSwitchTask channelSwitchTask = guideActivity.pendingRunnable;
                Handler handler = guideActivity.mainHandler;
                if (channelSwitchTask != null) {
                    handler.removeCallbacks(channelSwitchTask);
                }
                ChannelSwitchTask runnable = new ChannelSwitchTask(guideActivity, c, intValue);
                handler.postDelayed(runnable, 70L);
                // The runnable is stored so the next selection can cancel it.
                guideActivity.pendingRunnable = runnable;
                return Unit.INSTANCE;
            case 1:
                Channel c2 = (Channel) obj;
                int intValue2 = ((Integer) obj2).intValue();
                int i2 = GuideActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(c2, "c");
                GuideActivity context = this.this$0;
                // Opens the channel for the selected category. The position is passed on to the
                // completion action.
                BeltatorUtils.requestChannelUnlock(context, c2, context.selectedCategory, new GuideChannelAction(context, c2, intValue2, 1));
                return Unit.INSTANCE;
            case 2:
                int i3 = GuideActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter((Channel) obj, "<unused var>");
                GuideActivity guideActivity2 = this.this$0;
                guideActivity2.layoutPanels();
                return Unit.INSTANCE;
            case 3:
                Channel c3 = (Channel) obj;
                int intValue3 = ((Integer) obj2).intValue();
                int i5 = GuideActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(c3, "c");
                GuideActivity this$0 = this.this$0;
                this$0.getClass();
                ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
                boolean isParentalEnabled2 = ChannelPrefs.isParentalEnabled(this$0);
                String str = c3.name;
                // With parental control off, the dialog offers only "disable". Listener variant 0
                // matches this one-item list.
                if (!isParentalEnabled2) {
                    new AlertDialog.Builder(this$0).setTitle(str).setItems(new String[]{this$0.getString(R.string.disable)}, new GuideChannelOptionsClickListener(this$0, c3, intValue3, 0)).show();
                } else {
                    boolean isLocked = ChannelPrefs.isLocked(this$0, c3);
                    // With parental control on, the second item toggles between lock and unlock.
                    // Listener variant 1 expects two items.
                    String[] strArr = new String[2];
                    strArr[0] = this$0.getString(R.string.disable);
                    strArr[1] = this$0.getString(isLocked ? R.string.parental_unlock : R.string.parental_lock);
                    new AlertDialog.Builder(this$0).setTitle(str).setItems(strArr, new GuideChannelOptionsClickListener(this$0, c3, intValue3, 1)).show();
                }
                return Unit.INSTANCE;
            default:
                // 1-based number of the channel within the full channel list
                Channel c4 = (Channel) obj;
                int intValue4 = ((Integer) obj2).intValue();
                int i6 = GuideActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(c4, "c");
                GuideActivity this$02 = this.this$0;
                String category = this$02.selectedCategory;
                Intrinsics.checkNotNullParameter(category, "category");
                Integer num = null;
                // Only categories starting with the favourites prefix skip the search and number
                // the channel by its position in the shown list.
                String removePrefix = StringsKt.startsWith(category, "Obľúbené / ", false) ? category : null;
                int r1;
                if ((removePrefix != null ? StringsKt.removePrefix(removePrefix, (CharSequence) "Obľúbené / ") : null) == null) {
                    // Otherwise the channel is found by url in the full list. A match at index 4
                    // gives 5.
                    Iterator it = this$02.channelData.channels.iterator();
                    int i7 = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            i7 = -1;
                            break;
                        } else if (Intrinsics.areEqual(((Channel) it.next()).url, c4.url)) {
                            break;
                        } else {
                            i7++;
                        }
                    }
                    Integer valueOf = Integer.valueOf(i7);
                    if (i7 >= 0) {
                        num = valueOf;
                    }
                    // If no url matches, the list position plus one is used instead.
                    r1 = num != null ? num.intValue() + 1 : intValue4 + 1;
                } else {
                    r1 = intValue4 + 1;
                }
                return Integer.valueOf(r1);
        }
    }
}
