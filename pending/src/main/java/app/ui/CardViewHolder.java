package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * The key starts as "" and items as an empty list, not null, so code can read both before the
 * first bind.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {
  public L1.e0_2 secondJob;
  public int index;
  public L1.e0_2 job;
  public final LinearLayout root;
  public final ImageView iconView;
  public final TextView titleView;
  public final TextView subtitleView;
  public final ImageView badge;
  public String key;
  public List items;

  public CardViewHolder(LinearLayout linearLayout, ImageView iconView, TextView titleView, TextView subtitleView, ImageView badge) {
    super(linearLayout);
    this.root = linearLayout;
    this.iconView = iconView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.badge = badge;
    this.key = "";
    this.items = EmptyList.INSTANCE;
  }
}
