package app.ui;

import eu.belvavo.app.PlayerActivity;

/**
 * Re-posted focus request. The constructor takes its arguments in a different order from the
 * fields: (attempt, activity, position, kind).
 */
public final class FocusRetryTask implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final int position;
    public final int attempt;

    public FocusRetryTask(int attempt, PlayerActivity activity, int position, int kind) {
        this.kind = kind;
        this.attempt = attempt;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Passes attempt plus one, so a task built with 2 calls the focus method with 3.
                PlayerActivity.requestFocusLater(this.position, this.attempt + 1, this.activity);
                break;
            case 1:
                PlayerActivity.requestFocusHorizontal(this.position, this.attempt + 1, this.activity);
                break;
            default:
                PlayerActivity.requestFocusVertical(this.position, this.attempt + 1, this.activity);
                break;
        }
    }
}
