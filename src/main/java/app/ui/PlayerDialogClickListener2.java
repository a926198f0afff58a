package app.ui;

import android.content.DialogInterface;

import app.webshare.WebshareUtils;

import eu.belvavo.app.PlayerActivity;

/**
 * Action 0 always switches to the channel. Any other action picks by item: item 0 switches, any
 * other item opens the edit dialog.
 */
public final class PlayerDialogClickListener2 implements DialogInterface.OnClickListener {
  public final int action;
  public final PlayerActivity activity;
  public final Channel channel;
  public final int index;

  public PlayerDialogClickListener2(PlayerActivity playerActivity, Channel channel, int i, int i2) {
    this.action = i2;
    this.activity = playerActivity;
    this.channel = channel;
    this.index = i;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    int i2 = this.index;
    Channel channel = this.channel;
    PlayerActivity playerActivity = this.activity;
    switch (this.action) {
      case 0:
        int i3 = PlayerActivity.DEFAULT_INDEX;
        // Ignores the clicked item; for this action the dialog only confirms.
        playerActivity.showChannelMenu(channel, i2);
        return;
      default:
        int i4 = PlayerActivity.DEFAULT_INDEX;
        if (i == 0) {
          playerActivity.showChannelMenu(channel, i2);
        } else {
          // The callback gets the same index, so the list can return to this channel's row after
          // editing.
          WebshareUtils.showEditDialog(playerActivity, channel, new RefreshRowAction(playerActivity, i2, 1));
        }
        return;
    }
  }
}
