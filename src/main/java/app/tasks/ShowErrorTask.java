/*
 * Posted to the UI thread when a catalogue load fails. It compares its generation with the
 * activity's current requestGeneration so that a superseded request's failure leaves the screen
 * untouched.
 */
package app.tasks;

import eu.belvavo.app.BeltatorActivity;

/** Reports a failed catalogue page on the UI thread, unless a newer request replaced it. */
public final class ShowErrorTask implements Runnable {
    public final int generation;
    public final BeltatorActivity activity;
    public final Exception error;

    public ShowErrorTask(int generation, BeltatorActivity activity, Exception error) {
        this.generation = generation;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        BeltatorActivity activity = this.activity;
        if (generation != activity.requestGeneration) {
            return;
        }
        // Clears the loading flag and re-enables the more button so the user can try again. The
        // status shows a localized prefix followed by the exception message.
        activity.loading = false;
        activity.moreButton.setEnabled(true);
        activity.status.setText(activity.localized("Chyba: ", "Chyba: ", "Hiba: ") + error.getMessage());
    }
}
