/*
 * Finishes a carousel card's screenshot slide or restores a saved list position, chosen by kind,
 * when run as a Runnable. The first constructor packs a view holder, bitmap, screenshot index and
 * overlay image into the generic fields; the second packs a RecyclerView, screen request, request
 * id and entry list into those same fields. run casts them back by kind: 1 means
 * SectionViewHolder, 5 means restore and focus, and any other kind means CardViewHolder. Every
 * kind except 5 then hides and resets the overlay.
 */
package tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CardViewHolder;
import app.ui.CataloguePlace;
import app.ui.FocusItemRunnable;
import app.ui.ScreenInfo;
import app.ui.SectionViewHolder;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.List;

/**
 * Kinds 1 (KinoActivity) and 4 (BeltatorPlayerActivity) end a screenshot slide of a carousel card:
 * the slid-in bitmap becomes the poster and the overlay is reset. Kind 5 restores the saved list
 * place of a freshly loaded BeltatorPlayerActivity screen and focuses that item.
 */
public final class CarouselTask implements Runnable {
    /**
     * Must match the constructor used, because run casts the fields by kind and a mismatch throws
     * ClassCastException.
     */
    public final int kind;
    /**
     * Holder is a view holder or the RecyclerView, value a Bitmap or ScreenInfo, index a
     * screenshot index or request id, and extra the overlay or the entry list.
     */
    public final Object holder;
    public final AppCompatActivity activity;
    public final Object value;
    public final int index;
    public final Object extra;

    public CarouselTask(RecyclerView.ViewHolder holder, AppCompatActivity activity, Bitmap bitmap, int index, ImageView overlay, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
        this.value = bitmap;
        this.index = index;
        this.extra = overlay;
    }

    public CarouselTask(int requestId, BeltatorPlayerActivity activity, RecyclerView recyclerView, ScreenInfo request, List entries, int kind) {
        this.kind = kind;
        this.holder = recyclerView;
        this.activity = activity;
        this.value = request;
        this.index = requestId;
        this.extra = entries;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                SectionViewHolder card = (SectionViewHolder) this.holder;
                card.poster.setImageBitmap((Bitmap) this.value);
                card.poster.setTranslationX(0f);
                card.screenshotIndex = this.index;
                break;
            }
            case 5: {
                BeltatorPlayerActivity activity = (BeltatorPlayerActivity) this.activity;
                RecyclerView recyclerView = (RecyclerView) this.holder;
                // Null when no place was saved under this screen's key, which leads to position 0
                // and no layout restore.
                CataloguePlace place = activity.listPositions.get(BeltatorPlayerActivity.keyOf((ScreenInfo) this.value));
                if (place != null && place.layoutState != null && recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(place.layoutState);
                }
                // Clamped into the entry list: a saved position of 7 with 5 entries gives min(7,
                // 4) = 4, and an empty list gives max(0, -1) = 0.
                int position = place == null ? 0 : Math.max(0, Math.min(place.position, ((List) this.extra).size() - 1));
                activity.focusedIndex = position;
                // Runs at once on the current thread, passing the request id through as
                // FocusItemRunnable's first argument.
                new FocusItemRunnable(this.index, activity, recyclerView, position, 0).run();
                // Returns so the overlay reset below is skipped, since extra holds a List here and
                // the ImageView cast would fail.
                return;
            }
            default: {
                CardViewHolder card = (CardViewHolder) this.holder;
                card.poster.setImageBitmap((Bitmap) this.value);
                card.poster.setTranslationX(0f);
                card.screenshotIndex = this.index;
                break;
            }
        }
        ImageView overlay = (ImageView) this.extra;
        overlay.setVisibility(View.INVISIBLE);
        overlay.setTranslationX(0f);
    }
}
