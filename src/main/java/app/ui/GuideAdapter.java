/*
 * Feeds a RecyclerView of channel rows for a program guide: setItems supplies the channels and
 * setData the guide data, and each triggers a full rebind. onBindViewHolder looks up each
 * channel's current and next program in the guide data, builds the title and subtitle text,
 * resolves an icon URL for ImageLoader, then installs focus, click and key listeners that receive
 * the holder and this adapter. reset removes the pendingUpdate and pendingRefresh callbacks from
 * the main-looper handler and returns the adapter to empty guide data and an empty channel list.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.databinding.RowBinding;
import eu.belvavo.app.R;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.beltator.BeltatorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import kotlin.jvm.functions.Function0;

public final class GuideAdapter extends RecyclerView.Adapter {

    /**
     * Starts as EpgData.EMPTY so rows can bind before setData is called; reset restores this
     * value.
     */
    public EpgData data = EpgData.EMPTY;
    public final Function2<Channel, Integer, String> focusAction;
    public final Function2<Channel, Integer, String> clickAction;
    public final Function2 rightKeyAction;
    public final Function2<Channel, Integer, String> leftKeyAction;
    public final Function0 listener;
    public final boolean showArrow;
    public final boolean highlighted;
    public final Function2<Channel, Integer, String> optionsAction;
    /**
     * Optional; when set, its result for the channel and position is placed before each row title.
     */
    public final Function2<Channel, Integer, Object> numberFormatter;
    public final boolean showColor;
    /**
     * Callbacks that reset removes from handler before it clears these references.
     */
    public PendingPress pendingUpdate;
    public PendingPress pendingRefresh;
    public long lastUpdateTime;
    /**
     * Item id of the focused row; onBindViewHolder activates the row whose getItemId matches, and
     * only on non-TV touchscreen devices.
     */
    public Long focusedId;
    public Long scheduledId;
    public boolean scheduled;
    public final Handler handler;
    /**
     * Channel list backing the adapter; its size is the item count and its order gives the
     * positions.
     */
    public List<Channel> items = (List) EmptyList.INSTANCE;

    /**
     * Each set bit of mask throws away the passed argument: 8 rightKeyAction, 16 leftKeyAction, 32
     * guideInitializer, 64 showArrow, 128 highlighted, 256 optionsAction, 512 numberFormatter, 1024
     * showColor. For example, mask 24 drops both rightKeyAction and leftKeyAction. focusAction and
     * clickAction are always kept.
     */
    public GuideAdapter(Function2 focusAction, Function2 clickAction, ChannelListCallback rightKeyAction, Function2 leftKeyAction, GuideInitializer guideInitializer, boolean showArrow, boolean highlighted, Function2 optionsAction, Function2 numberFormatter, boolean showColor, int mask) {
        ChannelListCallback rightKeyAction2 = (mask & 8) != 0 ? null : rightKeyAction;
        Function2 leftKeyAction2 = (mask & 16) != 0 ? null : leftKeyAction;
        GuideInitializer guideInitializer2 = (mask & 32) != 0 ? null : guideInitializer;
        boolean showArrow2 = (mask & 64) != 0 ? false : showArrow;
        boolean highlighted2 = (mask & 128) != 0 ? false : highlighted;
        Function2 optionsAction2 = (mask & 256) != 0 ? null : optionsAction;
        Function2 numberFormatter2 = (mask & 512) != 0 ? null : numberFormatter;
        boolean showColor2 = (mask & 1024) != 0 ? false : showColor;
        this.focusAction = focusAction;
        this.clickAction = clickAction;
        this.rightKeyAction = rightKeyAction2;
        this.leftKeyAction = leftKeyAction2;
        // The initializer is stored in listener; with mask bit 32 set, listener is null.
        this.listener = guideInitializer2;
        this.showArrow = showArrow2;
        this.highlighted = highlighted2;
        this.optionsAction = optionsAction2;
        this.numberFormatter = numberFormatter2;
        this.showColor = showColor2;
        // Enables stable ids; only allowed before any observer is registered.
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        setHasStableIds(true);
        // Bound to the main looper, so callbacks posted to it run on the UI thread whichever
        // thread posts them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Cancels pending callbacks and drops the guide data and the items.
    public final void reset() {
        // Each callback is removed before its field is nulled; clearing the field first would
        // leave the handler holding a runnable the adapter no longer references.
        PendingPress update = this.pendingUpdate;
        Handler handler = this.handler;
        if (update != null) {
            handler.removeCallbacks(update);
        }
        this.pendingUpdate = null;
        PendingPress refresh = this.pendingRefresh;
        if (refresh != null) {
            handler.removeCallbacks(refresh);
        }
        this.pendingRefresh = null;
        this.scheduledId = null;
        this.data = EpgData.EMPTY;
        // Unlike setData and setItems, reset does not notify observers, so the RecyclerView is not
        // told that the count dropped to zero.
        this.items = (List) EmptyList.INSTANCE;
    }

    public final void setData(EpgData epgData) {
        Intrinsics.checkNotNullParameter(epgData, "v");
        this.data = epgData;
        // Rebinds every row, because new data can change the current program of any channel.
        notifyDataSetChanged();
    }

    public final void setItems(List<Channel> list) {
        Intrinsics.checkNotNullParameter(list, "v");
        this.items = list;
        notifyDataSetChanged();
    }

    // Item count.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    // Stable item id, taken from the channel's URL.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int position) {
        // The int hash of the URL is widened to long; channels sharing a URL get equal ids, so
        // stable ids hold only while each URL is unique in items.
        return this.items.get(position).url.hashCode();
    }

    // Creates the row view holder.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so its layout params are resolved.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_channel_guide, viewGroup, false);
        // missingId tracks the lookup about to run, so on failure it names the first absent view,
        // e.g. R.id.icon when title and subtitle exist but the icon does not.
        int missingId = R.id.guide_row_title;
        TextView titleView = (TextView) rowView.findViewById(R.id.guide_row_title);
        if (titleView != null) {
            missingId = R.id.guide_row_subtitle;
            TextView subtitleView = (TextView) rowView.findViewById(R.id.guide_row_subtitle);
            if (subtitleView != null) {
                missingId = R.id.icon;
                ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
                if (iconView != null) {
                    return new RowViewHolder(new RowBinding((LinearLayout) rowView, titleView, subtitleView, iconView));
                }
            }
        }
        String resourceName = rowView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Binds a channel row.
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RowViewHolder rowViewHolder = (RowViewHolder) holder;
        final Channel channel = this.items.get(position);
        EpgRepository epgRepository = EpgRepository.INSTANCE;
        // Both programs come from the current guide data; next is looked up relative to
        // currentProgram and is shown only when currentProgram is non-null.
        Program currentProgram = EpgRepository.currentProgram(channel, this.data);
        final Program next = EpgRepository.nextProgram(channel, this.data, currentProgram);
        // Created per bind with the default locale; HH:mm gives 24-hour times such as 07:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        View view = rowViewHolder.itemView;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // Locked channels get a lock-symbol prefix before the name.
        String lockPrefix = ChannelPrefs.isLocked(context, channel) ? "🔒 " : "";
        RowBinding rowBinding = rowViewHolder.binding;
        TextView titleView = rowBinding.title;
        String title = channel.name;
        Function2<Channel, Integer, Object> numberFormatter = this.numberFormatter;
        // The concatenation is never null, so the fallback runs only when numberFormatter is null.
        // With a formatter returning "5", a locked channel reads "5  🔒 Name".
        if (numberFormatter == null || (title = numberFormatter.invoke(channel, Integer.valueOf(position)) + "  " + lockPrefix + title) == null) {
            title = lockPrefix.concat(title);
        }
        titleView.setText(title);
        TextView subtitleView = rowBinding.subtitle;
        View root = rowBinding.root;
        // With showColor false the subtitle keeps the color set in the row layout, because every
        // bind from this adapter makes the same choice.
        if (this.showColor) {
            subtitleView.setTextColor(BeltatorUtils.getColorCompat(root.getContext(), R.color.text_secondary));
        }
        StringBuilder sb = new StringBuilder();
        // Subtitle example: a program from 20:00 to 21:00 titled News followed by one from 21:00
        // to 22:00 titled Sport gives two lines, each holding start, char 8211, stop, two spaces
        // and the title.
        if (currentProgram != null) {
            sb.append(simpleDateFormat.format(new Date(currentProgram.start)));
            sb.append((char) 8211);
            sb.append(simpleDateFormat.format(new Date(currentProgram.stop)));
            sb.append("  ");
            sb.append(currentProgram.title);
            if (next != null) {
                sb.append("\n");
                sb.append(simpleDateFormat.format(new Date(next.start)));
                sb.append((char) 8211);
                sb.append(simpleDateFormat.format(new Date(next.stop)));
                sb.append("  ");
                sb.append(next.title);
            }
        } else {
            // With no current program the channel group is shown, or the category_default string
            // when the group is null or only whitespace.
            String group = channel.group;
            if (group == null || StringsKt.isBlank(group)) {
                sb.append(root.getContext().getString(R.string.category_default));
            } else {
                sb.append(group);
            }
        }
        if (this.showArrow) {
            // Appended after either subtitle form, so when there are two program lines it ends the
            // second one.
            sb.append("   ›");
        }
        String subtitle = sb.toString();
        Intrinsics.checkNotNullExpressionValue(subtitle, "toString(...)");
        subtitleView.setText(subtitle);
        ExecutorService executorService = ImageLoader.downloadExecutor;
        ImageView thumbnail = rowBinding.thumbnail;
        EpgData epgData = this.data;
        // Icon: the trimmed EPG id first, else the first candidate key that has an icon.
        String iconUrl = null;
        String epgId = channel.tvgId;
        String key;
        if (epgId != null) {
            key = StringsKt.trim(epgId).toString();
        } else {
            key = null;
        }
        if (key == null) {
            key = "";
        }
        // A null or whitespace-only tvgId becomes a blank key and skips the direct lookup.
        boolean blankKey = StringsKt.isBlank(key);
        Map icons = epgData.channelIconsByChannelId;
        String directIcon;
        if (!blankKey && (directIcon = (String) icons.get(key)) != null) {
            iconUrl = directIcon;
        } else {
            // Also reached when the key is non-blank but has no icon; the first key from
            // resolveKeys that has an icon wins, and iconUrl stays null when none has one.
            Iterator iterator = epgRepository.resolveKeys(channel, epgData).iterator();
            while (iterator.hasNext()) {
                String candidate = (String) icons.get((String) iterator.next());
                if (candidate != null) {
                    iconUrl = candidate;
                    break;
                }
            }
        }
        // iconUrl may be null here; loadInto receives it as is.
        ImageLoader.loadInto(thumbnail, iconUrl);
        root.setBackgroundResource(this.highlighted ? R.drawable.bg_time_cell : R.drawable.bg_list_item_card);
        Context context3 = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
        boolean activated;
        // Only non-TV devices with a touchscreen mark a row activated, and only the row whose id
        // equals focusedId; every other case clears the state, which also resets recycled rows.
        if (!BeltatorUtils.isTvDevice(context3)) {
            Context context4 = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context4, "getContext(...)");
            if (BeltatorUtils.hasTouchscreen(context4)) {
                Long focused = this.focusedId;
                long itemId = getItemId(position);
                activated = focused != null && focused.longValue() == itemId;
            } else {
                activated = false;
            }
        } else {
            activated = false;
        }
        root.setActivated(activated);
        // Listeners are installed afresh on each bind, replacing any left on the recycled view;
        // each one gets the holder and this adapter.
        root.setOnFocusChangeListener(new FocusChangeListener(rowViewHolder, this));
        root.setOnClickListener(new ClickDispatcher(rowViewHolder, 0, this));
        root.setOnKeyListener(new KeyNavListener(rowViewHolder, this, 0));
    }
}
