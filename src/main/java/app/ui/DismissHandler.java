package app.ui;

import android.content.DialogInterface;
import android.view.View;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.BeltatorActivity;
import app.databinding.GuideBinding;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dismiss listener: kind 0 deactivates the guide's anchor view, any other kind clears the
 * Beltator activity's autoplayPending flag.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int kind;
    public final AppCompatActivity host;

    public DismissHandler(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The cast depends on kind. Kind 0 needs a GuideActivity host and any other kind needs an
        // BeltatorActivity host; a mismatched pair fails with ClassCastException on dismiss.
        switch (kind) {
            case 0:
                GuideBinding binding = ((GuideActivity) host).binding;
                // A null binding is reported and the dismiss ends in an exception. A null anchor
                // is simply skipped.
                if (binding == null) { Intrinsics.throwUninitializedPropertyAccessException("b"); throw null; }
                View anchor = binding.anchorView;
                if (anchor != null) anchor.setActivated(false);
                break;
            default:
                ((BeltatorActivity) host).autoplayPending = false;
                break;
        }
    }
}
