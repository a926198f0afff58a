/*
 * Runs one of several small jobs, chosen by kind, from a single Runnable. The constructor used
 * sets kind and fills the six shared fields with different types. Kinds 0 and 1 open a
 * rename/delete menu for a favourites folder in the guide or the player. Kind 2 opens a
 * favourite's menu once. Kind 3 calls back when a list row is still selected. Any other kind logs
 * into Webshare and saves the credentials. Shared Ref objects carry flags between the code that
 * posts the runnable and the runnable itself, so both sides see the same values.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import app.common.WebshareLoginResult;
import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;

import java.io.Serializable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import eu.belvavo.app.R;

/**
 * Each field holds a different type depending on kind, so run casts it again in every branch.
 * Constructor and kind must match, or a cast fails with ClassCastException.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Fixed to 2, 3 or 4 by the first three constructors; the six-argument constructor takes it
     * from the caller.
     */
    public final int kind;
    /**
     * Holds the armed or active flag (kinds 2 and 3), the password EditText (kind 4), or the flag
     * raised when a folder menu opens.
     */
    public final Object state;
    /**
     * Declared Serializable so it can hold the Kotlin Ref holders, the password or the second
     * reserved folder name.
     */
    public final Serializable value;
    public final Object target;
    public final Object subject;
    public final Object extra;

    /**
     * Kind 2: armed decides whether the menu may open, and handled makes sure it opens at most
     * once.
     */
    public ActionRunnable(Ref.BooleanRef armed, Ref.BooleanRef handled, BeltatorActivity activity, String key, JSONObject file) {
        this.kind = 2;
        this.state = armed;
        this.value = handled;
        this.target = activity;
        this.subject = key;
        this.extra = file;
    }

    /**
     * Kind 3: result receives the callback's Boolean, and the callback gets the recorded position.
     */
    public ActionRunnable(Ref.BooleanRef active, ListView list, Ref.IntRef position, Ref.BooleanRef result, Function1 callback) {
        this.kind = 3;
        this.state = active;
        this.subject = list;
        this.value = position;
        this.target = result;
        this.extra = callback;
    }

    /**
     * Kind 4: the password lands in value and the EditText in state.
     */
    public ActionRunnable(BeltatorActivity activity, String username, String password, EditText input, ImageButton button) {
        this.kind = 4;
        this.target = activity;
        this.subject = username;
        this.value = password;
        this.state = input;
        this.extra = button;
    }

    /**
     * Used for kinds 0 and 1. folder is the folder acted on, and otherFolder and altFolder are two
     * names that never get a menu.
     */
    public ActionRunnable(String folder, String otherFolder, String altFolder, Ref.BooleanRef handled, AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.subject = folder;
        this.value = otherFolder;
        this.target = altFolder;
        this.state = handled;
        this.extra = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object extra = this.extra;
        Object state = this.state;
        Serializable value = this.value;
        Object subject = this.subject;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                String otherFolder = (String) value;
                String folder = (String) subject;
                // The menu opens only when folder differs from both reserved names. For either
                // reserved name nothing happens and the handled flag stays false.
                if (!Intrinsics.areEqual(folder, otherFolder) && !Intrinsics.areEqual(folder, (String) target)) {
                    ((Ref.BooleanRef) state).element = true;
                    String[] items = new String[2];
                    GuideActivity activity = (GuideActivity) extra;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.folder_menu_title, folder));
                    items[0] = activity.getString(R.string.folder_menu_rename);
                    items[1] = activity.getString(R.string.folder_menu_delete);
                    // The chosen item index (0 rename, 1 delete, by the items order) goes to a
                    // ChannelDialogListener built for this folder.
                    builder.setItems(items, new ChannelDialogListener(activity, folder, 0)).show();
                }
                return;
            }
            case 1: {
                String otherFolder = (String) value;
                String folder = (String) subject;
                if (!Intrinsics.areEqual(folder, otherFolder) && !Intrinsics.areEqual(folder, (String) target)) {
                    ((Ref.BooleanRef) state).element = true;
                    String[] items = new String[2];
                    PlayerActivity activity = (PlayerActivity) extra;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.folder_menu_title, folder));
                    items[0] = activity.getString(R.string.folder_menu_rename);
                    items[1] = activity.getString(R.string.folder_menu_delete);
                    // Same as kind 0, but for the player activity, with a FolderDialogListener
                    // handling the choice.
                    builder.setItems(items, new FolderDialogListener(activity, folder, 0)).show();
                }
                return;
            }
            case 2: {
                // Acts only if armed is still true when the runnable fires. Setting handled before
                // the call keeps a second posting from opening the menu again.
                if (((Ref.BooleanRef) state).element) {
                    Ref.BooleanRef handled = (Ref.BooleanRef) value;
                    if (!handled.element) {
                        handled.element = true;
                        String key = (String) subject;
                        // A null key throws here, before the menu call.
                        Intrinsics.checkNotNull(key);
                        ((BeltatorActivity) target).showFavoriteMenu(key, (JSONObject) extra);
                    }
                }
                return;
            }
            case 3: {
                if (((Ref.BooleanRef) state).element) {
                    ListView list = (ListView) subject;
                    if (list.hasFocus()) {
                        Ref.IntRef positionRef = (Ref.IntRef) value;
                        int position = positionRef.element;
                        // A negative position means no row was recorded. A change of selection
                        // since recording also skips the callback. Example: recorded 3, selected 3
                        // calls callback(3); selected 4 leaves result untouched.
                        if (position >= 0 && position == list.getSelectedItemPosition()) {
                            Integer index = positionRef.element;
                            // The callback must return a Boolean; a null return would fail on
                            // unboxing.
                            boolean result = (Boolean) ((Function1) extra).invoke(index);
                            ((Ref.BooleanRef) target).element = result;
                        }
                    }
                }
                return;
            }
            default: {
                BeltatorActivity activity = (BeltatorActivity) target;
                String username = (String) subject;
                String password = (String) value;
                EditText input = (EditText) state;
                ImageButton button = (ImageButton) extra;
                try {
                    // Login and saving run on whatever thread runs this. Only the outcome is
                    // handed to the UI thread through runOnUiThread.
                    String token = WebshareUtils.loginForToken(activity, username, password);
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // Stores the username, the returned token and the password together, only
                    // after login has succeeded.
                    WebshareUtils.saveCredentials(applicationContext, username, token, password);
                    activity.runOnUiThread(new WebshareLoginResult(input, activity, button, 4));
                } catch (Exception e) {
                    activity.runOnUiThread(new WebshareLoginResult(input, activity, e, 5));
                }
                return;
            }
        }
    }
}
