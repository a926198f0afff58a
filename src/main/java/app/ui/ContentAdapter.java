/*
 * RecyclerView adapter that shows the activity's displayedItems as fixed-width cards. Each holder
 * is a vertical LinearLayout that is emptied and rebuilt on every bind. An item flagged
 * _favorite_file becomes a play-icon card with its name and uppercased provider, opened through
 * MediaOpenAction. Any other item becomes a poster card with an optional favorite label, a title
 * and a year, opened through BeltatorLoader. Before a container is rebuilt, and when it is
 * recycled, its pending poster loads are cancelled.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemClickListener;
import app.core.FileMenuRunnable;
import app.webshare.WebshareUtils;

import eu.belvavo.app.BeltatorActivity;

import java.util.Locale;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

public final class ContentAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the item list, poster width, colors, dp conversion and the helpers used by every
     * card.
     */
    public final BeltatorActivity activity;

    public ContentAdapter(BeltatorActivity beltatorActivity) {
        this.activity = beltatorActivity;
    }

    @Override
    public final int getItemCount() {
        // The count always follows the current size of the activity's list.
        return this.activity.displayedItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BeltatorActivity activity = this.activity;
        // position must be a valid index into displayedItems.
        JSONObject item = activity.displayedItems.get(position);
        LinearLayout linearLayout = ((ContentViewHolder) viewHolder).container;
        // Cancelling before removeAllViews stops poster loads started for the item this container
        // showed before from going on for the new card.
        BeltatorActivity.cancelPosterLoads(activity, linearLayout);
        linearLayout.removeAllViews();
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Existing RecyclerView params are reused. New params with WRAP_CONTENT height are created
        // only when the current ones are of another type.
        RecyclerView.LayoutParams recyclerLayoutParams = layoutParams instanceof RecyclerView.LayoutParams ? (RecyclerView.LayoutParams) layoutParams : null;
        if (recyclerLayoutParams == null) {
            recyclerLayoutParams = new RecyclerView.LayoutParams(activity.dp(activity.posterWidth + 11), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is reset on every bind. For example, posterWidth 120 gives dp(131).
        recyclerLayoutParams.width = activity.dp(activity.posterWidth + 11);

        linearLayout.setLayoutParams(recyclerLayoutParams);
        // optBoolean yields false when the flag is missing, so such items take the poster branch.
        if (item.optBoolean("_favorite_file")) {
            int posterWidth = activity.posterWidth;
            String name = item.optString("name");
            String provider = item.optString("provider");
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setFocusable(true);
            linearLayout.setClickable(true);
            linearLayout.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(7));
            linearLayout.setBackground(activity.createRoundedBackground(activity.cardColor, 12, null));
            WebshareUtils.styleButtonFocus(linearLayout);
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.ic_media_play);
            imageView.setBackground(activity.createRoundedBackground(Color.rgb(43, 52, 68), 8, null));
            // The image height is posterWidth times 1.4, truncated to int before conversion. For
            // example, 120 gives dp(168).
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp((int) (posterWidth * 1.4))));
            TextView nameView = new TextView(activity);
            nameView.setText(name);
            nameView.setTextColor(activity.primaryTextColor);
            nameView.setTextSize(13.0f);
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(nameView);
            TextView providerView = new TextView(activity);
            Intrinsics.checkNotNull(provider);
            // Locale.ROOT makes the uppercase result the same whatever the device locale.
            String upperCase = provider.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            providerView.setText(upperCase);
            providerView.setTextColor(activity.mutedTextColor);
            providerView.setTextSize(11.0f);
            linearLayout.addView(providerView);
            MediaOpenAction mediaOpenAction = new MediaOpenAction(activity, provider, item, name);

            // The same armed and handled refs go to the runnable and to the key listener, so a
            // flag set by one is seen by the other.
            Ref.BooleanRef armed = new Ref.BooleanRef();
            Ref.BooleanRef handled = new Ref.BooleanRef();
            FileMenuRunnable fileMenuRunnable = new FileMenuRunnable(armed, handled, mediaOpenAction, 9);
            linearLayout.setOnKeyListener(new RemoteKeyListener(activity, armed, handled, fileMenuRunnable, item, 1));

            // A new tap state per bind keeps the timing of one card apart from another.
            Ref.LongRef tapState = new Ref.LongRef();
            linearLayout.setOnClickListener(new ItemClickListener(activity, tapState, mediaOpenAction, item, 5));
        } else {
            int posterWidth = activity.posterWidth;
            long id = item.optLong("id");
            String title = item.optString("title");
            String year = item.optString("year");
            // For a JSON null value optString returns the text "null". Here that becomes null and
            // then the empty string, so no "null" year is shown.
            if (Intrinsics.areEqual(year, "null")) {
                year = null;
            }
            if (year == null) {
                year = "";
            }
            // In the favorites view each item's own _favorite_kind sets its type, with "movies"
            // when absent. Elsewhere the activity's current type is used. This type feeds the
            // loader, both listeners and the favorite key.
            String currentContentType = Intrinsics.areEqual(activity.currentType, "favorites")
                    ? item.optString("_favorite_kind", "movies")
                    : activity.currentType;
            
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setFocusable(true);
            linearLayout.setClickable(true);
            linearLayout.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(7));
            linearLayout.setBackground(activity.createRoundedBackground(activity.cardColor, 12, null));
            // One loader instance is shared by the click listener and the key listener.
            BeltatorLoader beltatorLoader = new BeltatorLoader(id, activity, currentContentType);
            Ref.LongRef tapState = new Ref.LongRef();
            linearLayout.setOnClickListener(new DoubleTapClickListener(activity, tapState, currentContentType, item, beltatorLoader));

            Ref.BooleanRef armed = new Ref.BooleanRef();
            Ref.BooleanRef handled = new Ref.BooleanRef();
            ActionRunnable actionRunnable = new ActionRunnable(armed, handled, activity, currentContentType, item);

            linearLayout.setOnKeyListener(new RemoteKeyListener(activity, armed, handled, actionRunnable, beltatorLoader, 0));
            WebshareUtils.styleButtonFocus(linearLayout);
            ImageView posterView = new ImageView(activity);
            posterView.setTag("xc_poster");
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterView.setBackground(activity.createRoundedBackground(Color.rgb(43, 52, 68), 8, null));
            posterView.setImageResource(android.R.drawable.ic_menu_gallery);
            linearLayout.addView(posterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp((int) (posterWidth * 1.4))));
            // The favorite key is the type, an underscore and the id. For example, type "movies"
            // and id 42 give "movies_42". The label is added only when that key is in the
            // favorites prefs.
            if (activity.posterFavoritesPrefs().contains(currentContentType + "_" + id)) {
                TextView favoriteView = new TextView(activity);
                favoriteView.setText(activity.localized("♥ Obľúbené", "♥ Oblíbené", "♥ Kedvencek"));
                favoriteView.setTextColor(Color.rgb(255, 90, 100));
                favoriteView.setTextSize(11.0f);
                linearLayout.addView(favoriteView);
            }
            String posterUrl = item.optString("poster_url");
            // The tag placed on the poster view is now the poster URL.
            posterView.setTag(posterUrl);
            Intrinsics.checkNotNull(posterUrl);
            // The poster is loaded only when the URL is not blank. Otherwise the
            // gallery placeholder stays.
            if (!StringsKt.isBlank(posterUrl)) {
                activity.loadPoster(posterView, posterUrl);
            }
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(activity.primaryTextColor);
            titleView.setTextSize(13.0f);
            titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            titleView.setMaxLines(2);
            // On screens whose smallest width is under 600dp, every title takes at least two
            // lines, so one-line and two-line titles get equal height. Wider screens get a fixed
            // dp(45) height instead.
            if (titleView.getResources().getConfiguration().smallestScreenWidthDp < 600) {
                titleView.setMinLines(2);
            }
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(activity.dp(2), activity.dp(7), activity.dp(2), 0);
            linearLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getConfiguration().smallestScreenWidthDp < 600 ? ViewGroup.LayoutParams.WRAP_CONTENT : activity.dp(45)));
            TextView yearView = new TextView(activity);
            yearView.setText(year);
            yearView.setTextSize(11.0f);
            yearView.setTextColor(activity.mutedTextColor);
            yearView.setPadding(activity.dp(2), 0, activity.dp(2), 0);
            linearLayout.addView(yearView);
        }
    }

    /**
     * Only a bare container of the card width is built here. viewType is not used, and all content
     * is added in onBindViewHolder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        BeltatorActivity activity = this.activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(activity.dp(activity.posterWidth + 11), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContentViewHolder(linearLayout);
    }

    /**
     * Cancels the holder's pending poster loads and drops its child views, so nothing from the old
     * item stays attached while the holder waits for reuse.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        BeltatorActivity activity = this.activity;
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        LinearLayout view = holder.container;
        BeltatorActivity.cancelPosterLoads(activity, view);
        holder.container.removeAllViews();
    }
}
