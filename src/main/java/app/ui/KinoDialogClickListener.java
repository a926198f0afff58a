package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import eu.belvavo.app.KinoActivity;

/**
 * Dispatches on kind. Kinds 0 and 1 cast the activity to KinoActivity, so they need one; any
 * other value checks for updates.
 */
public final class KinoDialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final AppCompatActivity activity;

  public KinoDialogClickListener(AppCompatActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.kind) {
      case 0:
        KinoActivity kinoActivity = (KinoActivity) this.activity;
        kinoActivity.openRoot();
        return;
      case 1:
        KinoActivity kinoActivity2 = (KinoActivity) this.activity;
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
