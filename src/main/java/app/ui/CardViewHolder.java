package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlinx.coroutines.Job;

/**
 * The poster path starts as "" and the screenshots as an empty list, not null, so code can read
 * both before the first bind.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {
  public Job screenshotJob;
  public int screenshotIndex;
  public Job posterJob;
  public final LinearLayout container;
  public final ImageView poster;
  public final TextView titleView;
  public final TextView subtitleView;
  public final ImageView overlay;
  public String posterPath;
  public List screenshots;

  public CardViewHolder(LinearLayout container, ImageView poster, TextView titleView, TextView subtitleView, ImageView overlay) {
    super(container);
    this.container = container;
    this.poster = poster;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.overlay = overlay;
    this.posterPath = "";
    this.screenshots = EmptyList.INSTANCE;
  }
}
