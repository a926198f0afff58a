package app.ui;

import android.content.DialogInterface;

import app.webshare.WebshareUtils;

import eu.belvavo.app.PlayerActivity;

/**
 * Kind 0 always switches to the channel. Any other kind picks by item: item 0 switches, any
 * other item opens the edit dialog.
 */
public final class PlayerChannelOptionsClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final PlayerActivity activity;
  public final Channel channel;
  public final int index;

  public PlayerChannelOptionsClickListener(PlayerActivity playerActivity, Channel channel, int index, int kind) {
    this.kind = kind;
    this.activity = playerActivity;
    this.channel = channel;
    this.index = index;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    int index = this.index;
    Channel channel = this.channel;
    PlayerActivity playerActivity = this.activity;
    switch (this.kind) {
      case 0:
        // Ignores the clicked item; for this kind the dialog only confirms.
        playerActivity.showChannelMenu(channel, index);
        return;
      default:
        if (which == 0) {
          playerActivity.showChannelMenu(channel, index);
        } else {
          // The callback gets the same index, so the list can return to this channel's row after
          // editing.
          WebshareUtils.showEditDialog(playerActivity, channel, new RefreshRowAction(playerActivity, index, 1));
        }
        return;
    }
  }
}
