/*
 * One Runnable serves three jobs through three constructors that fill the same three Object
 * fields. The mode passed in must therefore match the constructor used, or the casts in run throw
 * ClassCastException. Mode 2 runs off the UI thread and posts a mode 1 task with the fetched
 * details, or a StatusTextUpdater on failure. Mode 1 builds the details dialog on the UI thread.
 * Any other mode is the delayed single-tap check.
 */
package app.tasks;

import android.app.AlertDialog;

import app.ui.BeltatorLoader;
import app.ui.DialogClickListener;
import app.ui.DismissHandler;
import app.ui.StatusTextUpdater;
import app.webshare.WebshareUtils;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.R;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Mode 2 fetches a title's details off the UI thread and mode 1 shows them with a play button.
 * Mode 3 is the delayed single tap: it runs the loader unless a second tap came in between.
 */
public final class ModeTask implements Runnable {
    public final int mode;
    /**
     * Per constructor, target is the activity or the tap state, value is the type string or the
     * tap time, and extra is the id, the details or the loader.
     */
    public final Object target;
    public final Object value;
    public final Object extra;

    public ModeTask(BeltatorActivity activity, String type, long id, int mode) {
        this.mode = mode;
        this.target = activity;
        this.value = type;
        this.extra = id;
    }

    public ModeTask(BeltatorActivity activity, String type, JSONObject details, int mode) {
        this.mode = mode;
        this.target = activity;
        this.value = type;
        this.extra = details;
    }

    public ModeTask(Ref.LongRef tapState, long tapTime, BeltatorLoader fallback, int mode) {
        this.mode = mode;
        this.target = tapState;
        this.value = tapTime;
        this.extra = fallback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                BeltatorActivity activity = (BeltatorActivity) target;
                JSONObject details = (JSONObject) extra;
                activity.status.setText("");
                String title = details.optString("title");
                String year = details.optString("year");
                // Example: year "2001" puts "2001" and a newline before the description. An empty
                // year, or the literal "null" that optString returns for a JSON null, is left out.
                String text = (year.isEmpty() || year.equals("null") ? "" : year + "\n") + details.optString("description");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                        .setPositiveButton(activity.localized("Prehrať", "Přehrát", "Lejátszás"), new DialogClickListener(activity, title, details, (String) value))
                        .setNegativeButton(activity.getString(R.string.ui_close), null)
                        .setOnDismissListener(new DismissHandler(activity, 1));
                WebshareUtils.showStyledDialog(builder);
                return;
            }
            case 2: {
                BeltatorActivity activity = (BeltatorActivity) target;
                String type = (String) value;
                try {
                    // Example: type "movies" and id 42 request /api/v1/movies/42. Here extra is a
                    // boxed Long and is concatenated as its decimal digits.
                    JSONObject details = activity.fetchJson("/api/v1/" + type + "/" + extra);
                    activity.runOnUiThread(new ModeTask(activity, type, details, 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new StatusTextUpdater(6, activity, e));
                }
                return;
            }
            default: {
                Ref.LongRef tapState = (Ref.LongRef) target;
                // tapState still equals the scheduled tap's time only if no newer tap or double
                // tap has replaced or zeroed it, so only the latest single tap runs the loader.
                // Zeroing it first stops a second run.
                if (tapState.element == (Long) value) {
                    tapState.element = 0L;
                    ((BeltatorLoader) extra).invoke();
                }
            }
        }
    }
}
