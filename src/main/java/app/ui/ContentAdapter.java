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
import app.core.UiRunnable;
import app.webshare.WebshareUtils;

import eu.belvavo.app.BeltatorActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

/**
 * Each row shows one JSONObject from the activity's displayedItems. It is either a favorite-file
 * card or a catalogue card with a poster.
 */
public final class ContentAdapter extends RecyclerView.Adapter {

    public final BeltatorActivity activity;

    public ContentAdapter(BeltatorActivity beltatorActivity) {
        this.activity = beltatorActivity;
    }

    @Override
    public final int getItemCount() {
        return ((List) this.activity.displayedItems).size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RecyclerView.ViewHolder viewHolder2 = viewHolder;
        BeltatorActivity activity = this.activity;
        JSONObject item = (JSONObject) ((List) activity.displayedItems).get(i);
        LinearLayout linearLayout = ((HeaderViewHolder) viewHolder2).container;
        // Views are recycled, so pending poster loads for this container are cancelled before its
        // children are removed.
        BeltatorActivity.cancelPosterLoads(activity, linearLayout);
        linearLayout.removeAllViews();
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        RecyclerView.LayoutParams recyclerLayoutParams = layoutParams instanceof RecyclerView.LayoutParams ? (RecyclerView.LayoutParams) layoutParams : null;
        if (recyclerLayoutParams == null) {
            recyclerLayoutParams = new RecyclerView.LayoutParams(activity.dp(activity.posterWidth + 11), -2);
        }
        // The width is set again on every bind, so a recycled view never keeps a stale width. With
        // posterWidth 100 it becomes dp(111).
        recyclerLayoutParams.width = activity.dp(activity.posterWidth + 11);

        int i3 = 2;
        linearLayout.setLayoutParams(recyclerLayoutParams);
        // Favorite files have no poster. They show a play icon and the provider in upper case, and
        // open through MediaOpenAction.
        if (item.optBoolean("_favorite_file")) {
            int i4 = activity.posterWidth;
            String nm = item.optString("name");
            String provider = item.optString("provider");
            linearLayout.setOrientation(1);
            linearLayout.setFocusable(true);
            linearLayout.setClickable(true);
            linearLayout.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(7));
            linearLayout.setBackground(activity.createRoundedBackground(activity.cardColor, 12, null));
            WebshareUtils.styleButtonFocus(linearLayout);
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.ic_media_play);
            imageView.setBackground(activity.createRoundedBackground(Color.rgb(43, 52, 68), 8, null));
            // The image height is 1.4 times the poster width. With posterWidth 100 it is dp(140).
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(-1, activity.dp((int) (i4 * 1.4))));
            TextView textView = new TextView(activity);
            textView.setText(nm);
            textView.setTextColor(activity.primaryTextColor);
            textView.setTextSize(13.0f);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(textView);
            TextView textView2 = new TextView(activity);
            Intrinsics.checkNotNull(provider);
            String upperCase = provider.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            textView2.setText(upperCase);
            textView2.setTextColor(activity.mutedTextColor);
            textView2.setTextSize(11.0f);
            linearLayout.addView(textView2);
            MediaOpenAction mediaOpenAction = new MediaOpenAction(activity, provider, item, nm);

            Ref.BooleanRef holder1 = new Ref.BooleanRef();
            Ref.BooleanRef holder2 = new Ref.BooleanRef();
            UiRunnable uiRunnable = new UiRunnable(holder1, holder2, mediaOpenAction, 9);
            linearLayout.setOnKeyListener(new RemoteKeyListener(activity, holder1, holder2, uiRunnable, item, 1));

            Ref.LongRef holder = new Ref.LongRef();
            linearLayout.setOnClickListener(new ItemClickListener(activity, holder, mediaOpenAction, item, 5));
        } else {
            int i5 = activity.posterWidth;
            long optLong = item.optLong("id");
            String optString = item.optString("title");
            String optString2 = item.optString("year");
            // org.json's optString returns the text "null" for a JSON null. That value, like a
            // missing year, is shown as an empty string.
            if (Intrinsics.areEqual(optString2, "null")) {
                optString2 = null;
            }
            if (optString2 == null) {
                optString2 = "";
            }
            // The favorites list mixes content types. Each item's own "_favorite_kind" is used
            // instead, and "movies" is used when it is absent.
            String currentContentType = Intrinsics.areEqual(activity.currentType, "favorites")
                    ? item.optString("_favorite_kind", "movies")
                    : activity.currentType;
            
            linearLayout.setOrientation(1);
            linearLayout.setFocusable(true);
            linearLayout.setClickable(true);
            linearLayout.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(7));
            linearLayout.setBackground(activity.createRoundedBackground(activity.cardColor, 12, null));
            BeltatorLoader beltatorLoader = new BeltatorLoader(optLong, activity, currentContentType);
            Ref.LongRef clickHolder = new Ref.LongRef();
            linearLayout.setOnClickListener(new DoubleTapClickListener(activity, clickHolder, currentContentType, item, beltatorLoader));

            Ref.BooleanRef holder3 = new Ref.BooleanRef();
            Ref.BooleanRef holder4 = new Ref.BooleanRef();
            ActionRunnable actionRunnable = new ActionRunnable(holder3, holder4, activity, currentContentType, item);

            linearLayout.setOnKeyListener(new RemoteKeyListener(activity, holder3, holder4, actionRunnable, beltatorLoader, 0));
            WebshareUtils.styleButtonFocus(linearLayout);
            ImageView imageView2 = new ImageView(activity);
            imageView2.setTag("xc_poster");
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView2.setBackground(activity.createRoundedBackground(Color.rgb(43, 52, 68), 8, null));
            imageView2.setImageResource(android.R.drawable.ic_menu_gallery);
            linearLayout.addView(imageView2, new LinearLayout.LayoutParams(-1, activity.dp((int) (i5 * 1.4))));
            // The badge appears when the favorite prefs hold a key of the form type_id, for
            // example "movies_42".
            if (activity.posterFavoritesPrefs().contains(currentContentType + "_" + optLong)) {
                TextView textView3 = new TextView(activity);
                textView3.setText(activity.localized("♥ Obľúbené", "♥ Oblíbené", "♥ Kedvencek"));
                textView3.setTextColor(Color.rgb(255, 90, 100));
                textView3.setTextSize(11.0f);
                linearLayout.addView(textView3);
            }
            String str5 = item.optString("poster_url");
            // The tag set above is replaced by the poster URL.
            imageView2.setTag(str5);
            Intrinsics.checkNotNull(str5);
            // The poster is loaded only when the URL is not blank. Otherwise the
            // gallery placeholder stays.
            if (!StringsKt.isBlank(str5)) {
                activity.loadPoster(imageView2, str5);
            }
            TextView textView4 = new TextView(activity);
            textView4.setText(optString);
            textView4.setTextColor(activity.primaryTextColor);
            textView4.setTextSize(13.0f);
            textView4.setTypeface(Typeface.create("sans-serif-medium", 0));
            textView4.setMaxLines(i3);
            // On screens whose smallest width is under 600 dp the title always takes two lines. On
            // larger screens its height is fixed at dp(45). Either way the cards line up.
            if (textView4.getResources().getConfiguration().smallestScreenWidthDp < 600) {
                textView4.setMinLines(i3);
            }
            textView4.setEllipsize(TextUtils.TruncateAt.END);
            textView4.setPadding(activity.dp(2), activity.dp(7), activity.dp(2), 0);
            linearLayout.addView(textView4, new LinearLayout.LayoutParams(-1, activity.getResources().getConfiguration().smallestScreenWidthDp < 600 ? -2 : activity.dp(45)));
            TextView textView5 = new TextView(activity);
            String str6 = optString2;
            textView5.setText(str6);
            textView5.setTextSize(11.0f);
            textView5.setTextColor(activity.mutedTextColor);
            textView5.setPadding(activity.dp(2), 0, activity.dp(2), 0);
            linearLayout.addView(textView5);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        BeltatorActivity activity = this.activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        // Sets the same width as bind, so the row is sized before the first bind.
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(activity.dp(activity.posterWidth + 11), -2));
        return new HeaderViewHolder(linearLayout);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        RecyclerView.ViewHolder viewHolder2 = viewHolder;
        Intrinsics.checkNotNullParameter(viewHolder2, "holder");
        BeltatorActivity activity = this.activity;
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder2;
        LinearLayout view = headerViewHolder.container;
        // Runs when a view is recycled. It cancels pending poster loads and clears the children,
        // so a late load cannot fill a reused card.
        BeltatorActivity.cancelPosterLoads(activity, view);
        headerViewHolder.container.removeAllViews();
    }
}
