/*
 * Serves as the click handler for many unrelated dialogs, choosing the action by kind and reading
 * three untyped fields whose roles depend on that kind. Kinds 0-5 (guide) and 7-10 (player) manage
 * switch timers, channel unlocking and channel folders. Kind 6 and the default save a server URL
 * and an encrypted token, kind 11 loads an entry picked from a JSON list, and kind 12 checks
 * FastShare credentials on a new thread. Some branches open follow-up dialogs whose buttons are
 * new instances of this class or sibling listeners. Every field is cast on use, so a wrong
 * combination fails with ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import app.webshare.WebshareUtils;
import app.beltator.BeltatorUtils;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;
import eu.belvavo.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.security.SecureRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared dialog button handler; the kind selects the dialog and how the three values are used.
 */
public final class SharedDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * What first, second and third hold depends on kind and on which constructor built the
     * listener.
     */
    public final int kind;
    /**
     * Holds the activity when the GuideActivity constructor is used; otherwise the second argument
     * as given.
     */
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * Puts the activity into second while first and third keep their argument slots, which is the
     * layout kinds 0 to 5 read.
     */
    public SharedDialogClickListener(GuideActivity activity, Object first, Object third, int kind) {
        this.kind = kind;
        this.second = activity;
        this.first = first;
        this.third = third;
    }

    /**
     * which is the button or list index reported by the dialog; only kinds 0, 4, 8 and 11 read it.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                {
                    // which indexes the SwitchTimer list in first, and third is the
                    // SimpleDateFormat used for the start time.
                    SwitchTimer entry = (SwitchTimer) ((List) first).get(which);
                    GuideActivity activity = (GuideActivity) second;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(entry.programTitle);
                    long startMs = entry.start;
                    Date date = new Date(startMs);
                    String time = ((SimpleDateFormat) third).format(date);
                    // The message joins channel name and formatted start with a bullet, e.g. "News
                    // •  20:15" for a format showing hours and minutes.
                    builder.setMessage(entry.channelName + "  \u2022  " + time)
                            .setPositiveButton(activity.getString(R.string.timer_remove), new TimerDialogClickListener(activity, entry, 1))
                            .setNegativeButton(activity.getString(R.string.timer_close), null).show();
                    return;
                }
            case 1:
                {
                    ((Ref.BooleanRef) first).element = true;
                    SwitchTimer entry = (SwitchTimer) third;
                    WebshareUtils.removeTimerById((GuideActivity) second, entry.id);
                    return;
                }
            case 2:
                {
                    GuideActivity activity = (GuideActivity) second;
                    String category = activity.selectedCategory;
                    Program program = (Program) third;
                    Channel channel = (Channel) first;
                    // The channel, the guide's selected category and a kind 1 GuideChannelTask
                    // built for this channel and program all go to requestChannelUnlock.
                    BeltatorUtils.requestChannelUnlock(activity, channel, category, new GuideChannelTask(activity, channel, program, 1));
                    return;
                }
            case 3:
                {
                    // third is the input field and first the folder name. On failure a toast is
                    // shown and the buttons are not rebuilt.
                    String input = ((EditText) third).getText().toString();
                    String key = (String) first;
                    GuideActivity activity = (GuideActivity) second;
                    if (BeltatorUtils.renameFolder(activity, key, input)) {
                        activity.showFolderButtons();
                    } else {
                        String toastText = activity.getString(R.string.folder_name_invalid);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(activity, toastText, 0).show();
                    }
                    return;
                }
            case 4:
                {
                    List list = (List) first;
                    int size = list.size();
                    Context context = (GuideActivity) second;
                    Channel channel = (Channel) third;
                    // Indices below size choose an existing folder, and the index equal to size is
                    // the extra entry after them, e.g. with three folders which 3 opens the
                    // new-folder prompt.
                    if (which < size) {
                        BeltatorUtils.addChannelToFolder(context, (String) list.get(which), channel);
                        // The toast text has the chosen folder name formatted in.
                        String toastText = context.getString(R.string.folder_channel_added, list.get(which));
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(context, toastText, 0).show();
                    } else {
                        // Last entry: ask for a new folder name
                        TextView view = new EditText(context);
                        view.setHint(context.getString(R.string.folder_name_hint));
                        view.setSingleLine(true);
                        // The nested kind-5 listener gets the EditText as first, so the name is
                        // read only when confirmed.
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.folder_new_title)).setView(view)
                                .setNegativeButton(context.getString(R.string.action_cancel_guide), null)
                                .setPositiveButton(context.getString(R.string.folder_create), new SharedDialogClickListener(view, context, channel, 5)).show();
                    }
                    return;
                }
            case 5:
                {
                    // Surrounding whitespace is removed first, so "  News " creates "News". When
                    // createFolder refuses the name, nothing is added and no message appears.
                    String name = StringsKt.trim((CharSequence) ((EditText) first).getText().toString()).toString();
                    Context context = (GuideActivity) second;
                    if (BeltatorUtils.createFolder(context, name)) {
                        BeltatorUtils.addChannelToFolder(context, name, (Channel) third);
                        String toastText = context.getString(R.string.folder_created_added, name);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(context, toastText, 0).show();
                    }
                    return;
                }
            case 6:
                {
                    String url = StringsKt.trimEnd(StringsKt.trim((CharSequence) ((EditText) first).getText().toString()).toString(), new char[]{'/'});
                    String token = StringsKt.trim((CharSequence) ((EditText) second).getText().toString()).toString();
                    boolean https = StringsKt.startsWith(url, "https://", false);
                    KinoActivity activity = (KinoActivity) third;
                    if (!https && !StringsKt.startsWith(url, "http://", false)) {
                        TextView view = activity.statusView;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        view.setText(activity.getString(R.string.plex_invalid_url));
                    } else {
                        // The server URL is stored as entered, while the token goes through
                        // encryptString before saving; apply writes the preferences
                        // asynchronously.
                        activity.serverUrl = url;
                        activity.plexToken = token;
                        SharedPreferences.Editor editor = ((SharedPreferences) activity.serverPrefs.getValue()).edit()
                                .putString("server", activity.serverUrl);
                        SecureRandom random = SecureStorageKt.random;
                        editor.putString("token", SecureStorageKt.encryptString(activity, activity.plexToken)).apply();
                        // Plain HTTP needs a confirmation first
                        if (StringsKt.startsWith(activity.serverUrl, "http://", false)) {
                            // The continue and change buttons go to kinds 0 and 1 of
                            // KinoDialogClickListener.
                            new AlertDialog.Builder(activity).setTitle(R.string.plex_http_title).setMessage(R.string.plex_http_message)
                                    .setPositiveButton(R.string.plex_http_continue, new KinoDialogClickListener(activity, 0))
                                    .setNegativeButton(R.string.plex_http_change, new KinoDialogClickListener(activity, 1)).show();
                        } else {
                            activity.openRoot();
                        }
                    }
                    return;
                }
            case 7:
                {
                    ((Ref.BooleanRef) first).element = true;
                    SwitchTimer entry = (SwitchTimer) third;
                    WebshareUtils.removeTimerById((PlayerActivity) second, entry.id);
                    return;
                }
            case 8:
                {
                    List list = (List) first;
                    int size = list.size();
                    Context context = (PlayerActivity) second;
                    Channel channel = (Channel) third;
                    // Same as kind 4 for PlayerActivity. Its new-folder prompt uses kind 10.
                    if (which < size) {
                        BeltatorUtils.addChannelToFolder(context, (String) list.get(which), channel);
                        String toastText = context.getString(R.string.folder_channel_added, list.get(which));
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(context, toastText, 0).show();
                    } else {
                        // Builds the same new-folder prompt as kind 4, with the PlayerActivity as
                        // context.
                        TextView view = new EditText(context);
                        view.setHint(context.getString(R.string.folder_name_hint));
                        view.setSingleLine(true);
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.folder_new_title)).setView(view)
                                .setNegativeButton(context.getString(R.string.action_cancel_guide), null)
                                .setPositiveButton(context.getString(R.string.folder_create), new SharedDialogClickListener(view, context, channel, 10)).show();
                    }
                    return;
                }
            case 9:
                {
                    // The field roles differ from kind 3: first is the activity, second the key,
                    // third the input.
                    String input = ((EditText) third).getText().toString();
                    String key = (String) second;
                    PlayerActivity activity = (PlayerActivity) first;
                    if (BeltatorUtils.renameFolder(activity, key, input)) {
                        // Only a successful rename rebuilds the sidebar; a rejected name leaves it
                        // as is and shows a toast.
                        activity.populateSidebar();
                    } else {
                        BeltatorUtils.makeStyledToast(activity, activity.getString(R.string.folder_name_invalid), 0).show();
                    }
                    return;
                }
            case 10:
                {
                    // Trimmed as in kind 5; when createFolder fails, nothing is added or shown.
                    String name = StringsKt.trim((CharSequence) ((EditText) first).getText().toString()).toString();
                    Context context = (PlayerActivity) second;
                    if (BeltatorUtils.createFolder(context, name)) {
                        BeltatorUtils.addChannelToFolder(context, name, (Channel) third);
                        String toastText = context.getString(R.string.folder_created_added, name);
                        Intrinsics.checkNotNullExpressionValue(toastText, "getString(...)");
                        BeltatorUtils.makeStyledToast(context, toastText, 0).show();
                    }
                    return;
                }
            case 11:
                {
                    // optJSONObject gives null for an index outside the array or for a non-object
                    // element, and then nothing happens.
                    JSONObject object = ((JSONArray) first).optJSONObject(which);
                    if (object != null) {
                        JSONArray files = object.optJSONArray("files");
                        // Missing keys fall back to org.json defaults: "" for imdb_id, 0 for
                        // season and episode, and null for files.
                        String imdbId = object.optString("imdb_id");
                        Intrinsics.checkNotNullExpressionValue(imdbId, "optString(...)");
                        int season = object.optInt("season");
                        int episode = object.optInt("episode");
                        // third must be a String and second the BeltatorActivity.
                        BeltatorActivity.loadWithDefaults((BeltatorActivity) second, (String) third, files, imdbId, season, episode, 0, 32);
                    }
                    return;
                }
            case 12:
                {
                    EditText nameField = (EditText) first;
                    EditText passwordField = (EditText) second;
                    BeltatorActivity activity = (BeltatorActivity) third;
                    try {
                        Editable nameText = nameField.getText();
                        Intrinsics.checkNotNullExpressionValue(nameText, "getText(...)");
                        // isBlank treats whitespace-only input as empty, so a name made of spaces
                        // fails the check.
                        if (!StringsKt.isBlank(nameText)) {
                            Editable passwordText = passwordField.getText();
                            Intrinsics.checkNotNullExpressionValue(passwordText, "getText(...)");
                            if (!StringsKt.isBlank(passwordText)) {
                                // The name is trimmed, but the password is kept exactly as typed.
                                String name = StringsKt.trim((CharSequence) nameField.getText().toString()).toString();
                                String password = passwordField.getText().toString();
                                Account credentials = new Account(name, password);
                                TextView view = activity.status;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("status");
                                    throw null;
                                }
                                view.setText(activity.getString(R.string.ui_fs_verifying));
                                // Verification runs on a new thread with a kind 2 AuthCheckTask,
                                // so the dialog click returns without waiting for it.
                                AuthCheckTask task = new AuthCheckTask(credentials, activity, 2);
                                new Thread(task).start();
                                // The password field is cleared only after the Account holding the
                                // typed password has been built.
                                passwordField.getText().clear();
                                return;
                            }
                        }
                        // Blank name or password: report it through the status line below
                        String message = activity.localized("Zadaj meno a heslo", "Zadej jm\u00e9no a heslo",
                                "Adja meg a felhaszn\u00e1l\u00f3nevet \u00e9s a jelsz\u00f3t");
                        throw new Exception(message);
                    } catch (Exception e) {
                        TextView view = activity.status;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        view.setText("FastShare: " + e.getMessage());
                    }
                    return;
                }
            default:
                {
                    // Same flow as kind 6 for BeltatorPlayerActivity. HTTPS opens the library
                    // instead of the root.
                    String url = StringsKt.trimEnd(StringsKt.trim((CharSequence) ((EditText) first).getText().toString()).toString(), new char[]{'/'});
                    String token = StringsKt.trim((CharSequence) ((EditText) second).getText().toString()).toString();
                    boolean https = StringsKt.startsWith(url, "https://", false);
                    BeltatorPlayerActivity activity = (BeltatorPlayerActivity) third;
                    if (!https && !StringsKt.startsWith(url, "http://", false)) {
                        TextView view = activity.statusView;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        view.setText(activity.getString(R.string.plex_invalid_url));
                    } else {
                        activity.serverUrl = url;
                        activity.plexToken = token;
                        // Saved as in kind 6, through serverPrefsLazy: the token is encrypted, the
                        // URL is not.
                        SharedPreferences.Editor editor = ((SharedPreferences) activity.serverPrefsLazy.getValue()).edit()
                                .putString("server", activity.serverUrl);
                        SecureRandom random = SecureStorageKt.random;
                        editor.putString("token", SecureStorageKt.encryptString(activity, activity.plexToken)).apply();
                        if (StringsKt.startsWith(activity.serverUrl, "http://", false)) {
                            // The continue and change buttons go to kinds 0 and 1 of
                            // DialogActionListener.
                            new AlertDialog.Builder(activity).setTitle(R.string.plex_http_title).setMessage(R.string.plex_http_message)
                                    .setPositiveButton(R.string.plex_http_continue, new DialogActionListener(activity, 0))
                                    .setNegativeButton(R.string.plex_http_change, new DialogActionListener(activity, 1)).show();
                        } else {
                            activity.openLibrary();
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Arguments are stored in declared order. Kinds built this way read the fields by these
     * positions.
     */
    public SharedDialogClickListener(Object first, Object second, Object third, int kind) {
        // The nested kind 5 and 10 prompts use this constructor, with the name field as first, the
        // activity as second and the channel as third.
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
