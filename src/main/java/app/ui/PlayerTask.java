package app.ui;

import eu.belvavo.app.PlayerActivity;

/**
 * Re-posted focus request. The constructor takes its arguments in a different order from the
 * fields: (f$2, activity, f$1, id).
 */
public final class PlayerTask implements Runnable {
    public final int $r8$classId;
    public final PlayerActivity f$0;
    public final int f$1;
    public final int f$2;

    public PlayerTask(int i, PlayerActivity playerActivity, int i2, int i3) {
        this.$r8$classId = i3;
        this.f$2 = i;
        this.f$0 = playerActivity;
        this.f$1 = i2;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                // Passes f$2 plus one, so a task built with 2 calls the focus method with 3.
                int i = this.f$2 + 1;
                PlayerActivity.requestFocusLater(this.f$1, i, this.f$0);
                break;
            case 1:
                int i2 = this.f$2 + 1;
                PlayerActivity.requestFocusHorizontal(this.f$1, i2, this.f$0);
                break;
            default:
                int i3 = this.f$2 + 1;
                PlayerActivity.requestFocusVertical(this.f$1, i3, this.f$0);
                break;
        }
    }
}
