package app.ui;

import android.view.View;

import eu.belvavo.app.GuideActivity;

/**
 * Click on a button of the guide's favourites folder list (kind 1): the first entry shows all
 * channels, the last one creates a folder, any other opens that folder as category
 * "Obľúbené / <folder>". The panel closes after a category is chosen.
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final String folder;
    public final String allLabel;
    public final GuideActivity activity;
    public final String addLabel;
    public final int kind;

    public CategoryClickListener(String folder, String allLabel, GuideActivity activity, String addLabel, int kind) {
        this.folder = folder;
        this.allLabel = allLabel;
        this.activity = activity;
        this.addLabel = addLabel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (folder.equals(addLabel)) {
            activity.showNewFolderDialog();
            return;
        }
        activity.setCategory(folder.equals(allLabel) ? "Všetky" : "Obľúbené / " + folder, false);
        activity.hideChannelPanel();
    }
}
