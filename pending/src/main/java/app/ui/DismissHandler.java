package app.ui;

import android.content.DialogInterface;
import android.view.View;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.BeltatorActivity;
import databinding.GuideBinding;

/**
 * Dismiss listener: mode 0 deactivates the guide's anchor view, any other mode clears the
 * Beltator activity's autoplayPending flag.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int mode;
    public final h.k_2 host;

    public DismissHandler(h.k_2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The cast depends on mode. Mode 0 needs a GuideActivity host and any other mode needs an
        // BeltatorActivity host; a mismatched pair fails with ClassCastException on dismiss.
        switch (mode) {
            case 0:
                GuideBinding b = ((GuideActivity) host).binding;
                // A null binding is reported and the dismiss ends in an exception. A null anchor
                // is simply skipped.
                if (b == null) { G1.g_2.g("b"); throw null; }
                View anchor = b.anchorView;
                if (anchor != null) anchor.setActivated(false);
                break;
            default:
                ((BeltatorActivity) host).autoplayPending = false;
                break;
        }
    }
}
