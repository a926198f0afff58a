package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import app.channels.ChannelRegistry;
import app.databinding.GuideBinding;
import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;

/**
 * Key handler on the channel list while a channel is moved inside folder path. UP and DOWN shift
 * it one slot, while BACK and ENTER end the move. mode 0 drives GuideActivity and any other value
 * drives PlayerActivity.
 */
public final class KeyNavigationListener2 implements View.OnKeyListener {
    public final int mode;
    public final G1.l_2 counter;
    public final h.k_2 activity;
    public final String path;
    public final int position;
    /**
     * counter is shared with the caller and holds the moving channel's current index. position is
     * used only by BACK.
     */
    public KeyNavigationListener2(G1.l_2 idx, h.k_2 host, String str, int position, int mode) {
        this.mode = mode;
        this.counter = idx;
        this.activity = host;
        this.path = str;
        this.position = position;
    }
    /**
     * GuideActivity variant. It follows the same rules as the player branch but refilters from
     * channelData.channels.
     */
    private final boolean onKey(int keyCode, KeyEvent event) {
        int position = this.position;
        h.k_2 host = activity;
        String str = path;
        G1.l_2 idx = counter;

        // ensures the activity class is initialised
        int classInit = GuideActivity.DEFAULT_INDEX;
        // Only ACTION_DOWN acts, so one press moves one slot. Key-up events are still consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            GuideActivity guideActivity = (GuideActivity) host;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK moves the channel from counter.g to the index U.e.q computes from position
                // and the visible list. It then refilters and detaches this listener.
                BeltatorUtils.moveChannelInFolder(guideActivity, str, idx.g, U.e.q(position, 0, v1.j_2.d0(guideActivity.visibleChannels)));
                guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, str, guideActivity.channelData.channels);
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    guideBinding.channelList.setOnKeyListener(null);
                    GuideActivity.onStreamLoaded(guideActivity, idx);
                } else {
                    G1.g_2.g("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // ENTER or CENTER leaves the channel where it is now, detaches the listener and
                // shows a toast.
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    guideBinding.channelList.setOnKeyListener(null);
                    BeltatorUtils.makeStyledToast(guideActivity, guideActivity.getString(2131755251), Toast.LENGTH_SHORT).show();
                } else {
                    G1.g_2.g("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                G1.l_2 counter = this.counter;
                int current = counter.g;
                // Index 0 is the top, so UP there does nothing.
                if (current > 0) {
                    // The move is saved before refiltering so the rebuilt list reflects it. The
                    // counter changes before onStreamLoaded so that call sees the new index.
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.path, current, current - 1);
                    counter.g--;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.path, guideActivity.channelData.channels);
                    GuideActivity.onStreamLoaded(guideActivity, counter);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                G1.l_2 counter = this.counter;
                // DOWN stops at the bound v1.j_2.d0 gives for visibleChannels.
                if (counter.g < v1.j_2.d0(guideActivity.visibleChannels)) {
                    int current = counter.g;
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.path, current, current + 1);
                    counter.g++;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.path, guideActivity.channelData.channels);
                    GuideActivity.onStreamLoaded(guideActivity, counter);
                }
            }
        }
        // Every key is consumed, including keys with no branch, so normal list navigation is
        // blocked while this listener is attached.
        return true;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int position = this.position;
        h.k_2 host = activity;
        String str = path;
        G1.l_2 idx = counter;
        // A mode other than 0 casts the host to PlayerActivity, which throws ClassCastException
        // for any other host type.
        switch (this.mode) {
            case 0:
                return onKey(keyCode, event);
            default:
                // ensures the activity class is initialised
                int classInit = PlayerActivity.DEFAULT_INDEX;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    PlayerActivity playerActivity = (PlayerActivity) host;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        BeltatorUtils.moveChannelInFolder(playerActivity, str, idx.g, U.e.q(position, 0, v1.j_2.d0(playerActivity.channels)));
                        // The player refilters from ChannelRegistry.channels rather than from an
                        // activity field.
                        playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, str, ChannelRegistry.channels);
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            playerBinding.channelList.setOnKeyListener(null);
                            PlayerActivity.onStreamLoaded(playerActivity, idx);
                        } else {
                            G1.g_2.g("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            playerBinding.channelList.setOnKeyListener(null);
                            BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(2131755251), Toast.LENGTH_SHORT).show();
                        } else {
                            G1.g_2.g("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        G1.l_2 counter = this.counter;
                        int current = counter.g;
                        // Same bounds as the guide: no move above index 0 or past the bound
                        // v1.j_2.d0 gives for channels.
                        if (current > 0) {
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.path, current, current - 1);
                            counter.g--;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.path, ChannelRegistry.channels);
                            PlayerActivity.onStreamLoaded(playerActivity, counter);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        G1.l_2 counter = this.counter;
                        if (counter.g < v1.j_2.d0(playerActivity.channels)) {
                            int current = counter.g;
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.path, current, current + 1);
                            counter.g++;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.path, ChannelRegistry.channels);
                            PlayerActivity.onStreamLoaded(playerActivity, counter);
                        }
                    }
                }
                // Consumes every key, as in the guide variant.
                return true;
        }
    }
}
