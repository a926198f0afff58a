/*
 * Gathers the guide screen's views into final fields that are set once in the constructor and
 * never change. It performs no lookups itself, so the caller must find each view and pass them in
 * the constructor's order. The alias fields add no views of their own; they share the objects of
 * the fields they copy.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import eu.belvavo.app.R;

/**
 * Views of the guide layout (R.layout.activity_guide), written by hand as there is no view-binding generator.
 * Some helpers reach a view under a second name: timersButton and anchorView are remindersButton,
 * epgStatusText and message are statusText, title is countLabel, categoryList is reloadPlaylistButton and
 * categoriesTop is remindersButton (the next button to the right); categoriesTopOverride has no view in
 * this layout.
 */
public final class GuideBinding {
    public final FrameLayout root;
    public final TextView dateLabel;
    public final Button nextDayButton;
    public final Button prevDayButton;
    public final LinearLayout categoryContainer;
    public final Button categoriesButton;
    public final Button closePanelButton;
    public final LinearLayout channelPanel;
    public final TextView channelNameLabel;
    public final RecyclerView channelList;
    public final TextView categoryTitle;
    public final LinearLayout contentPanel;
    public final Button optionsButton;
    public final TextView statusText;
    public final RecyclerView programList;
    public final Button refreshEpgButton;
    public final Button reloadPlaylistButton;
    public final Button channelsButton;
    public final Button nowButton;
    public final Button remindersButton;
    public final TextView countLabel;
    public final LinearLayout categoryStrip;
    public final Button timersButton;
    public final View anchorView;
    public final TextView epgStatusText;
    public final TextView message;
    public final TextView title;
    public final View categoryList;
    public final View categoriesTop;
    /**
     * This field is always null, so any code reading it must handle null.
     */
    public final View categoriesTopOverride = null;

    /**
     * Many neighbouring parameters share a type (Button, TextView, LinearLayout). Swapping two of
     * them still compiles but binds the wrong view, so keep the order in step with every caller.
     */
    public GuideBinding(FrameLayout root, TextView dateLabel, Button nextDayButton, Button prevDayButton,
            LinearLayout categoryContainer, Button categoriesButton, Button closePanelButton, LinearLayout channelPanel,
            TextView channelNameLabel, RecyclerView channelList, TextView categoryTitle, LinearLayout contentPanel,
            Button optionsButton, TextView statusText, RecyclerView programList, Button refreshEpgButton,
            Button reloadPlaylistButton, Button channelsButton, Button nowButton, Button remindersButton, TextView countLabel,
            LinearLayout categoryStrip) {
        this.root = root;
        this.dateLabel = dateLabel;
        this.nextDayButton = nextDayButton;
        this.prevDayButton = prevDayButton;
        this.categoryContainer = categoryContainer;
        this.categoriesButton = categoriesButton;
        this.closePanelButton = closePanelButton;
        this.channelPanel = channelPanel;
        this.channelNameLabel = channelNameLabel;
        this.channelList = channelList;
        this.categoryTitle = categoryTitle;
        this.contentPanel = contentPanel;
        this.optionsButton = optionsButton;
        this.statusText = statusText;
        this.programList = programList;
        this.refreshEpgButton = refreshEpgButton;
        this.reloadPlaylistButton = reloadPlaylistButton;
        this.channelsButton = channelsButton;
        this.nowButton = nowButton;
        this.remindersButton = remindersButton;
        this.countLabel = countLabel;
        this.categoryStrip = categoryStrip;
        // Each alias holds the same object as its source parameter, not a copy. Changing the
        // visibility, text or listener through timersButton, anchorView or categoriesTop therefore
        // changes remindersButton as well.
        this.timersButton = remindersButton;
        this.anchorView = remindersButton;
        this.epgStatusText = statusText;
        this.message = statusText;
        this.title = countLabel;
        // categoryList and categoriesTop are typed View even though their sources are Buttons.
        // Code using them gets only View methods unless it casts.
        this.categoryList = reloadPlaylistButton;
        this.categoriesTop = remindersButton;
    }
}
