/*
 * Dispatches a dialog click to one of ten branches chosen by kind, spread across the guide,
 * player, Kino, Beltator and BeltatorPlayer screens. The branches create folders, switch the app
 * language, start playback, pick an audio track, handle a switch timer, unlock or open a channel,
 * or serve the FastShare verify and remove menu. target and payload are stored untyped and cast
 * inside each branch. Every branch runs inside one try block whose catch rethrows the original
 * exception through sneakyThrow.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.databinding.PlayerBinding;
import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;
import eu.belvavo.app.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * One listener serves several dialogs. The kind decides how target and payload are cast, so each
 * kind must be paired with the matching constructor arguments or the cast throws
 * ClassCastException.
 */
public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * extra is accepted but not stored, and value becomes the payload, so this form fits kinds
     * whose payload is a String, such as 2 and the default.
     */
    public MultiActionClickListener(AppCompatActivity activity, String value, String extra, int kind) {
        this.kind = kind;
        this.target = activity;
        this.payload = value;
    }

    public MultiActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind 1, the language picker, with the array of language values as payload.
     */
    public MultiActionClickListener(String[] languages, GuideActivity activity) {
        this.kind = 1;
        this.payload = languages;
        this.target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Object target = this.target;
            Object payload = this.payload;
            switch (kind) {
                case 0: {
                    // Reads the text from the EditText payload at click time, and
                    // BeltatorUtils.createFolder reports as a boolean whether the folder was made.
                    String text = ((EditText) payload).getText().toString();
                    GuideActivity activity = (GuideActivity) target;
                    if (BeltatorUtils.createFolder(activity, text)) {
                        activity.showFolderButtons();
                        String toastText = activity.getString(R.string.folder_created);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(activity, toastText, 0).show();
                    } else {
                        String toastText = activity.getString(R.string.folder_name_invalid);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(activity, toastText, 0).show();
                    }
                    return;
                }
                case 1: {
                    // which indexes the payload array directly, so the array must list the items
                    // in the order the dialog shows them, and an index past its end throws.
                    String lang = ((String[]) payload)[which];
                    GuideActivity activity = (GuideActivity) target;
                    // The new value is saved before recreate() so the rebuilt activity can read
                    // it. Choosing the current language only closes the dialog.
                    if (!Intrinsics.areEqual(lang, BeltatorUtils.getAppLanguage(activity))) {
                        activity.getSharedPreferences("app_language", 0).edit().putString("language", lang).apply();
                        dialog.dismiss();
                        activity.recreate();
                    } else {
                        dialog.dismiss();
                    }
                    return;
                }
                case 2: {
                    String value = (String) payload;
                    ((KinoActivity) target).startPlayback(0L, value);
                    return;
                }
                case 3: {
                    // For this kind the target is the list of audio choices and the payload is the
                    // activity, the reverse of the other kinds.
                    ExoAudioChoice choice = (ExoAudioChoice)
                            ((ArrayList) target).get(which);
                    PlayerActivity activity = (PlayerActivity) payload;
                    ExoPlayer player = activity.exoPlayer;
                    // Without a player instance nothing happens, not even the toast.
                    if (player != null) {
                        PlayerBinding playerBinding = activity.binding;
                        if (playerBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        playerBinding.audioButton.setVisibility(View.GONE);
                        TrackSelectionParameters params = player.getTrackSelectionParameters();
                        TrackSelectionParameters.Builder override = params.buildUpon();
                        // Type 1 is the audio track type in Media3, so all earlier audio overrides
                        // are dropped before the one chosen track is forced.
                        override.clearOverridesOfType(1);
                        Tracks.Group trackGroup = choice.group;
                        int trackIndex = choice.trackIndex;
                        TrackGroup group = trackGroup.getMediaTrackGroup();
                        override.addOverride(new TrackSelectionOverride(group, trackIndex));
                        player.setTrackSelectionParameters(override.build());
                        Channel currentChannel = activity.currentChannel;
                        String title = choice.title;
                        if (currentChannel != null) {
                            Intrinsics.checkNotNullParameter(title, "rawName");
                            // The saved JSON mirrors AudioPreference: engine is "exo", index is
                            // the dialog position which rather than trackIndex, and both names are
                            // the choice's title.
                            JSONObject json = new JSONObject().put("engine", "exo").put("index", which).put("rawName", title).put("displayName", title);
                            SharedPreferences sharedPrefs = activity.getSharedPreferences("ui_state", 0);
                            // commit() writes synchronously. The preference is saved only when a
                            // current channel is known, under the key ChannelPrefs.audioKey builds
                            // for that channel.
                            sharedPrefs.edit().putString(ChannelPrefs.audioKey(currentChannel), json.toString()).commit();
                        }
                        BeltatorUtils.makeStyledToast(activity, "Audio: " + title, 0).show();
                    }
                    return;
                }
                case 4: {
                    ((PlayerActivity) target).handleSwitchTimer((SwitchTimer) payload);
                    return;
                }
                case 5: {
                    PlayerActivity activity = (PlayerActivity) target;
                    Channel channel = activity.selectedChannel;
                    // With no selected channel no unlock request is made. Otherwise
                    // GuideChannelListener kind 2, holding the channel and the chosen program, is
                    // passed as the callback to requestChannelUnlock.
                    if (channel != null) {
                        String category = activity.selectedCategory;
                        Program option = (Program) payload;
                        BeltatorUtils.requestChannelUnlock(activity, channel, category, new GuideChannelListener(activity, channel, option, 2));
                    }
                    return;
                }
                case 6:
                    PlayerActivity.openChannel((PlayerActivity) target, (Channel) payload);
                    return;
                case 7: {
                    String text = ((EditText) payload).getText().toString();
                    PlayerActivity activity = (PlayerActivity) target;
                    // Same flow as kind 0, but it refreshes the player's sidebar instead of the
                    // guide's folder buttons.
                    if (BeltatorUtils.createFolder(activity, text)) {
                        activity.populateSidebar();
                        String toastText = activity.getString(R.string.folder_created);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(activity, toastText, 0).show();
                    } else {
                        BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.folder_name_invalid), 0).show();
                    }
                    return;
                }
                case 8: {
                    BeltatorActivity activity = (BeltatorActivity) target;
                    if (which == 0) {
                        TextView status = activity.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        // The status text is set first, on the click thread. The check itself runs
                        // on a new thread through AuthCheckTask mode 1, which posts its result
                        // back with runOnUiThread.
                        status.setText("Overujem FastShare...");
                        Account credentials = (Account) payload;
                        AuthCheckTask task = new AuthCheckTask(credentials, activity, 1);
                        new Thread(task).start();
                    } else {
                        // Any other item asks for confirmation before the login is removed.
                        // BeltatorClickListener mode 1 handles the positive button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.ui_fs_remove_title))
                                .setPositiveButton(activity.getString(R.string.ui_remove), new BeltatorClickListener(activity, 1))
                                .setNegativeButton(activity.getString(R.string.ui_cancel), null);
                        Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builder);
                    }
                    return;
                }
                default: {
                    String value = (String) payload;
                    ((BeltatorPlayerActivity) target).startPlayback(0L, value);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // The same exception object leaves onClick, so a ClassCastException from a mismatched
            // kind reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (e.g. from JSONObject.put) unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, and the call site infers E as RuntimeException, so
        // no throws clause is needed and the method never returns normally.
        throw (E) thrown;
    }
}
