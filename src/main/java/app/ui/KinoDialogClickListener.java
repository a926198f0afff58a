package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import eu.belvavo.app.KinoActivity;

/**
 * Dispatches on action. Actions 0 and 1 cast the activity to KinoActivity, so they need one; any
 * other value loads the playlist.
 */
public final class KinoDialogClickListener implements DialogInterface.OnClickListener {
  public final int action;
  public final AppCompatActivity activity;

  public KinoDialogClickListener(AppCompatActivity activity, int i) {
    this.action = i;
    this.activity = activity;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (this.action) {
      case 0:
        KinoActivity kinoActivity = (KinoActivity) this.activity;
        int i2 = KinoActivity.ZERO;
        kinoActivity.openRoot();
        return;
      case 1:
        KinoActivity kinoActivity2 = (KinoActivity) this.activity;
        int i3 = KinoActivity.ZERO;
        kinoActivity2.showServerDialog();
        return;
      default:
        // Runs UpdateChecker in the activity's lifecycle scope, so the load is cancelled when the
        // activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UpdateChecker(this.activity).load(continuation));
        return;
    }
  }
}
