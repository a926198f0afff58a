/*
 * Keeps the device screen awake while any of the app's activities is in the foreground. The
 * application registers itself for activity lifecycle callbacks, and only the resume and pause
 * callbacks do anything; the rest are empty.
 */
package eu.belvavo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

public final class BelvaVoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityPaused(Activity activity) {
        // Clearing the flag on pause lets the display time out again once the activity leaves the
        // foreground.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Keep the screen on while an activity is in the foreground
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below would run, so no activity would
        // get the keep-screen-on flag.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
