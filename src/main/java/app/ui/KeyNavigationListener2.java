package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import app.databinding.GuideBinding;
import app.databinding.PlayerBinding;
import app.beltator.BeltatorUtils;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * Key handler on the channel list while a channel is moved inside folder path. UP and DOWN shift
 * it one slot, while BACK and ENTER end the move. mode 0 drives GuideActivity and any other value
 * drives PlayerActivity.
 */
public final class KeyNavigationListener2 implements View.OnKeyListener {
    public final int mode;
    public final Ref.IntRef counter;
    public final AppCompatActivity activity;
    public final String path;
    public final int position;
    /**
     * counter is shared with the caller and holds the moving channel's current index. position is
     * used only by BACK.
     */
    public KeyNavigationListener2(Ref.IntRef idx, AppCompatActivity host, String str, int position, int mode) {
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
        AppCompatActivity host = activity;
        String str = path;
        Ref.IntRef idx = counter;

        // ensures the activity class is initialised
        int classInit = GuideActivity.DEFAULT_INDEX;
        // Only ACTION_DOWN acts, so one press moves one slot. Key-up events are still consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            GuideActivity guideActivity = (GuideActivity) host;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK moves the channel from counter.element to the index coerceIn computes from position
                // and the visible list. It then refilters and detaches this listener.
                BeltatorUtils.moveChannelInFolder(guideActivity, str, idx.element, RangesKt.coerceIn(position, 0, CollectionsKt.getLastIndex(guideActivity.visibleChannels)));
                idx.element = RangesKt.coerceIn(position, 0, CollectionsKt.getLastIndex(guideActivity.visibleChannels));
                guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, str, guideActivity.channelData.channels);
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    guideBinding.channelList.setOnKeyListener(null);
                    guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    GuideActivity.onDataChanged(guideActivity, idx);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // ENTER or CENTER leaves the channel where it is now, detaches the listener and
                // shows a toast.
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    guideBinding.channelList.setOnKeyListener(null);
                    guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    guideActivity.scrollToChannel(idx.element);
                    BeltatorUtils.makeStyledToast(guideActivity, guideActivity.getString(2131755251), Toast.LENGTH_SHORT).show();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                Ref.IntRef counter = this.counter;
                int current = counter.element;
                // Index 0 is the top, so UP there does nothing.
                if (current > 0) {
                    // The move is saved before refiltering so the rebuilt list reflects it. The
                    // counter changes before onDataChanged so that call sees the new index.
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.path, current, current - 1);
                    counter.element--;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.path, guideActivity.channelData.channels);
                    GuideActivity.onDataChanged(guideActivity, counter);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                Ref.IntRef counter = this.counter;
                // DOWN stops at the last index of visibleChannels.
                if (counter.element < CollectionsKt.getLastIndex(guideActivity.visibleChannels)) {
                    int current = counter.element;
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.path, current, current + 1);
                    counter.element++;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.path, guideActivity.channelData.channels);
                    GuideActivity.onDataChanged(guideActivity, counter);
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
        AppCompatActivity host = activity;
        String str = path;
        Ref.IntRef idx = counter;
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
                        BeltatorUtils.moveChannelInFolder(playerActivity, str, idx.element, RangesKt.coerceIn(position, 0, CollectionsKt.getLastIndex(playerActivity.channels)));
                        idx.element = RangesKt.coerceIn(position, 0, CollectionsKt.getLastIndex(playerActivity.channels));
                        // The player refilters from PlaylistDefaults.emptyResult.channels rather than from an
                        // activity field.
                        playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, str, PlaylistDefaults.emptyResult.channels);
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            playerBinding.channelList.setOnKeyListener(null);
                            PlayerActivity.refreshChannelList(playerActivity, idx);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            playerBinding.channelList.setOnKeyListener(null);
                            BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(2131755251), Toast.LENGTH_SHORT).show();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        Ref.IntRef counter = this.counter;
                        int current = counter.element;
                        // Same bounds as the guide: no move above index 0 or past the last
                        // index of channels.
                        if (current > 0) {
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.path, current, current - 1);
                            counter.element--;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.path, PlaylistDefaults.emptyResult.channels);
                            PlayerActivity.refreshChannelList(playerActivity, counter);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        Ref.IntRef counter = this.counter;
                        if (counter.element < CollectionsKt.getLastIndex(playerActivity.channels)) {
                            int current = counter.element;
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.path, current, current + 1);
                            counter.element++;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.path, PlaylistDefaults.emptyResult.channels);
                            PlayerActivity.refreshChannelList(playerActivity, counter);
                        }
                    }
                }
                // Consumes every key, as in the guide variant.
                return true;
        }
    }
}
