/*
 * Routes a click in the guide's channel options dialog either to the guide's channel menu or to
 * the edit dialog. The fields are set once at construction, and each click reads them.
 */
package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.GuideActivity;
import app.webshare.WebshareUtils;

/**
 * kind 0 opens the channel menu on any click. Otherwise only item 0 opens it, and any other item
 * calls WebshareUtils.showEditDialog with a row redraw at position.
 */
public final class GuideChannelOptionsClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GuideActivity activity;
    public final Channel item;
    public final int position;

    public GuideChannelOptionsClickListener(GuideActivity activity, Channel item, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int pos = this.position;
        Channel channel = this.item;
        GuideActivity activity = this.activity;
        // The guide builds kind 0 for its one-item list, shown when parental control is off, so
        // which is always 0 there. Kind 1 goes with the two-item list.
        switch (kind) {
            case 0: {
                activity.showChannelMenu(channel, pos);
                break;
            }
            default: {
                if (which == 0) {
                    activity.showChannelMenu(channel, pos);
                } else {
                    // The guide passes variant 0 here. The player's listener passes 1.
                    WebshareUtils.showEditDialog(activity, channel, new RefreshRowAction(activity, pos, 0));
                }
            }
        }
    }
}
