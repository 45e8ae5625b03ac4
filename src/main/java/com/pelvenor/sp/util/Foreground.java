/*
 * Keeps one process-wide instance that is registered for the application's activity lifecycle
 * callbacks. Only the started and stopped callbacks change anything: they raise and lower a
 * counter that isForeground reads. Every get goes through init, so whichever call comes first
 * creates the instance and registers it.
 */
package com.pelvenor.sp.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks whether any of the app's activities is on screen, counting started and stopped
 * activities. MyApplication registers it with init(this).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    /**
     * Counts activities between onStart and onStop. When one activity opens another, the new one
     * starts before the old one stops, so the count stays above zero during the switch.
     */
    private int startedActivities;

    public static synchronized Foreground init(Application application) {
        // Because the method is synchronized, only one instance is ever registered; later calls
        // return it even when they pass a different application.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        return init(application);
    }

    public static Foreground get(Context context) {
        // Taking the application context lets an activity or service context be passed here; the
        // cast fails if that context is not an Application.
        return init((Application) context.getApplicationContext());
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
