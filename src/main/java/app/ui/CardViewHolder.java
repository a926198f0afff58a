package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlinx.coroutines.Job;

/**
 * The key starts as "" and items as an empty list, not null, so code can read both before the
 * first bind.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {
  public Job currentItem;
  public int selection;
  public Job pendingItem;
  public final LinearLayout container;
  public final ImageView icon;
  public final TextView titleView;
  public final TextView subtitleView;
  public final ImageView badge;
  public String posterPath;
  public List items;

  public CardViewHolder(LinearLayout linearLayout, ImageView iconView, TextView titleView, TextView subtitleView, ImageView badge) {
    super(linearLayout);
    this.container = linearLayout;
    this.icon = iconView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.badge = badge;
    this.posterPath = "";
    this.items = EmptyList.INSTANCE;
  }
}
