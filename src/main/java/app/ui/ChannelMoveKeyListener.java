/*
 * Runs reorder mode on a channel list from D-pad keys. The public onKey picks the host by kind: it
 * sends kind 0 to the private guide handler and handles the player inline with the same four keys.
 * Every move follows one order: moveChannelInFolder saves it, movingIndex.element is updated, the
 * host's channel list is rebuilt with filterChannelsByFolder, and the host redraws with the shared
 * IntRef. BACK and ENTER detach this listener from channelList, so a new move needs a new
 * registration. Every event returns true, so while the listener is attached no key reaches the
 * list's normal handling.
 */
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
import eu.belvavo.app.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/**
 * Key handler on the channel list while a channel is moved inside that folder. UP and DOWN shift
 * it one slot, while BACK and ENTER end the move. kind 0 drives GuideActivity and any other value
 * drives PlayerActivity.
 */
public final class ChannelMoveKeyListener implements View.OnKeyListener {
    public final int kind;
    /**
     * Mutated in place on every move, so whoever holds the same IntRef sees the live position. The
     * same object is passed to onDataChanged and refreshChannelList.
     */
    public final Ref.IntRef movingIndex;
    public final AppCompatActivity activity;
    /**
     * Passed to both moveChannelInFolder and filterChannelsByFolder, so saved moves and the
     * rebuilt list refer to the same folder.
     */
    public final String folder;
    public final int startIndex;
    /**
     * movingIndex is shared with the caller and holds the moving channel's current index. startIndex is
     * used only by BACK.
     */
    public ChannelMoveKeyListener(Ref.IntRef movingIndex, AppCompatActivity activity, String folder, int startIndex, int kind) {
        this.kind = kind;
        this.movingIndex = movingIndex;
        this.activity = activity;
        this.folder = folder;
        this.startIndex = startIndex;
    }
    /**
     * Guide-side handler, reached only for kind 0. It acts on key-down alone and returns true for
     * everything else too, so ACTION_UP and keys such as LEFT or RIGHT are swallowed without
     * effect.
     */
    private final boolean onKey(int keyCode, KeyEvent event) {
        int startIndex = this.startIndex;
        AppCompatActivity host = activity;
        String folder = this.folder;
        Ref.IntRef movingIndex = this.movingIndex;

        // Auto-repeat also arrives as ACTION_DOWN, so holding UP or DOWN moves the channel one
        // slot per repeat.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The cast runs before the key is checked, so any key-down with a host that is not a
            // GuideActivity throws here.
            GuideActivity guideActivity = (GuideActivity) host;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK moves the channel from movingIndex.element to the index coerceIn computes from startIndex
                // and the visible list. It then refilters and detaches this listener.
                BeltatorUtils.moveChannelInFolder(guideActivity, folder, movingIndex.element, RangesKt.coerceIn(startIndex, 0, CollectionsKt.getLastIndex(guideActivity.visibleChannels)));
                // The clamp uses visibleChannels before refiltering. Example: startIndex 7 with 5
                // visible channels gives lastIndex 4, so the channel goes to 4 and the index
                // becomes 4. With an empty list lastIndex is -1, and coerceIn(startIndex, 0, -1)
                // throws IllegalArgumentException because the range is empty.
                movingIndex.element = RangesKt.coerceIn(startIndex, 0, CollectionsKt.getLastIndex(guideActivity.visibleChannels));
                // Refiltering after the saved move makes visibleChannels match the new stored
                // order. It reads channelData.channels as the source.
                guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, folder, guideActivity.channelData.channels);
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    // Removing the listener ends move mode. Setting FOCUS_AFTER_DESCENDANTS again
                    // lets the rows take focus.
                    guideBinding.channelList.setOnKeyListener(null);
                    guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    GuideActivity.onDataChanged(guideActivity, movingIndex);
                } else {
                    // A null binding raises Kotlin's uninitialized-lateinit error for the property
                    // "b".
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                GuideBinding guideBinding = guideActivity.binding;
                if (guideBinding != null) {
                    guideBinding.channelList.setOnKeyListener(null);
                    guideBinding.channelList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    // ENTER saves nothing itself because each UP or DOWN step was already written
                    // by moveChannelInFolder. It only leaves move mode, scrolls to the final index
                    // and confirms with a toast.
                    guideActivity.scrollToChannel(movingIndex.element);
                    BeltatorUtils.makeStyledToast(guideActivity, guideActivity.getString(R.string.position_saved), Toast.LENGTH_SHORT).show();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                int current = movingIndex.element;
                // At index 0 UP changes nothing, but the event is still consumed.
                if (current > 0) {
                    // The move is saved before refiltering so the rebuilt list reflects it. The
                    // movingIndex changes before onDataChanged so that call sees the new index.
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.folder, current, current - 1);
                    movingIndex.element--;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.folder, guideActivity.channelData.channels);
                    GuideActivity.onDataChanged(guideActivity, movingIndex);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // DOWN stops at the last index of visibleChannels.
                if (movingIndex.element < CollectionsKt.getLastIndex(guideActivity.visibleChannels)) {
                    // Example: with 5 visible channels the last index is 4, so a channel at 4
                    // stays put and one at 3 moves to 4.
                    int current = movingIndex.element;
                    BeltatorUtils.moveChannelInFolder(guideActivity, this.folder, current, current + 1);
                    movingIndex.element++;
                    guideActivity.visibleChannels = BeltatorUtils.filterChannelsByFolder(guideActivity, this.folder, guideActivity.channelData.channels);
                    GuideActivity.onDataChanged(guideActivity, movingIndex);
                }
            }
        }
        return true;
    }
    /**
     * Entry point registered on channelList. It dispatches by kind and repeats the guide's steps
     * against PlayerActivity.channels and PlayerActivity.refreshChannelList.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int startIndex = this.startIndex;
        AppCompatActivity host = activity;
        String folder = this.folder;
        Ref.IntRef movingIndex = this.movingIndex;
        // A kind other than 0 casts the host to PlayerActivity, which throws ClassCastException
        // for any other host type.
        switch (this.kind) {
            case 0:
                return onKey(keyCode, event);
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    PlayerActivity playerActivity = (PlayerActivity) host;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The clamp here is bounded by playerActivity.channels as it was before
                        // refiltering. An empty list throws in coerceIn, just as in the guide
                        // branch.
                        BeltatorUtils.moveChannelInFolder(playerActivity, folder, movingIndex.element, RangesKt.coerceIn(startIndex, 0, CollectionsKt.getLastIndex(playerActivity.channels)));
                        movingIndex.element = RangesKt.coerceIn(startIndex, 0, CollectionsKt.getLastIndex(playerActivity.channels));
                        // The player refilters from PlaylistStore.playlist.channels rather than from an
                        // activity field.
                        playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, folder, PlaylistStore.playlist.channels);
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            // Only the listener is removed here. Descendant focusability is left
                            // as it is, unlike in the guide branch.
                            playerBinding.channelList.setOnKeyListener(null);
                            PlayerActivity.refreshChannelList(playerActivity, movingIndex);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The player's ENTER does not scroll. It detaches the listener and shows
                        // the toast.
                        PlayerBinding playerBinding = playerActivity.binding;
                        if (playerBinding != null) {
                            playerBinding.channelList.setOnKeyListener(null);
                            BeltatorUtils.makeStyledToast(playerActivity, playerActivity.getString(R.string.position_saved), Toast.LENGTH_SHORT).show();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        int current = movingIndex.element;
                        // Same bounds as the guide: no move above index 0 or past the last
                        // index of channels.
                        if (current > 0) {
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.folder, current, current - 1);
                            movingIndex.element--;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.folder, PlaylistStore.playlist.channels);
                            PlayerActivity.refreshChannelList(playerActivity, movingIndex);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Example: with 5 channels, a channel at index 4 cannot move down and one
                        // at 3 moves to 4.
                        if (movingIndex.element < CollectionsKt.getLastIndex(playerActivity.channels)) {
                            int current = movingIndex.element;
                            BeltatorUtils.moveChannelInFolder(playerActivity, this.folder, current, current + 1);
                            movingIndex.element++;
                            playerActivity.channels = BeltatorUtils.filterChannelsByFolder(playerActivity, this.folder, PlaylistStore.playlist.channels);
                            PlayerActivity.refreshChannelList(playerActivity, movingIndex);
                        }
                    }
                }
                // The player branch also consumes every event, handled or not.
                return true;
        }
    }
}
