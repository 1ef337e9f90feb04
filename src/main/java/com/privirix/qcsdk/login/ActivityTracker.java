/*
 * A singleton that follows resume and pause through the Application's lifecycle callbacks to keep
 * one reference to the activity currently in the foreground; the other callbacks do nothing.
 * register must run before any activity is tracked.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录前台（已 resume 未 pause）的 Activity，供吐司显示在其窗口上。
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Null when no activity is resumed, for instance while the app is in the background.
     */
    private Activity foregroundActivity;
    private boolean registered;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * 只注册一次。
     */
    public void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so a late pause from another activity cannot clear the one that
        // resumed after it.
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
