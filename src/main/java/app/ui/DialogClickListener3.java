package app.ui;

import android.content.DialogInterface;

import eu.belvavo.app.GuideActivity;
import app.webshare.WebshareUtils;

/**
 * mode 0 opens the channel menu on any click. Otherwise only item 0 opens it, and any other item
 * calls WebshareUtils.showEditDialog with a scroll back to position.
 */
public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;
    public final GuideActivity activity;
    public final Channel item;
    public final int position;

    public DialogClickListener3(GuideActivity activity, Channel item, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int pos = this.position;
        Channel channel = this.item;
        GuideActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int i = GuideActivity.DEFAULT_INDEX;
                activity.showChannelMenu(channel, pos);
                break;
            }
            default: {
                int i = GuideActivity.DEFAULT_INDEX;
                if (which == 0) {
                    activity.showChannelMenu(channel, pos);
                } else {
                    WebshareUtils.showEditDialog(activity, channel, new ScrollToIndexAction(activity, pos, 0));
                }
            }
        }
    }
}
