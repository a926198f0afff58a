/*
 * Holds the views of one section card plus mutable loading state kept per card: the current poster
 * path, the poster and screenshot coroutine jobs, and the screenshot list with an index into it.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlinx.coroutines.Job;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout root;
    public final ImageView poster;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView overlay;
    public String posterPath;
    public Job posterJob;
    public Job screenshotJob;
    /**
     * Not set in the constructor, so it starts at 0.
     */
    public int screenshotIndex;
    public List screenshots;

    public SectionViewHolder(LinearLayout root, ImageView poster, TextView title, TextView subtitle, ImageView overlay) {
        super(root);
        this.root = root;
        this.poster = poster;
        this.title = title;
        this.subtitle = subtitle;
        this.overlay = overlay;
        // posterPath and screenshots get initial values here. posterJob and screenshotJob stay null
        // until set.
        this.posterPath = "";
        this.screenshots = EmptyList.INSTANCE;
    }
}
