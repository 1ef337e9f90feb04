/*
 * The only way to create the helper is register, which attaches a new instance to the application.
 * From then on it counts onActivityStarted and onActivityStopped across all activities. Switching
 * from activity A to B starts B before A stops, so the count goes 1→2→1 and no background event
 * fires. The activity passed to the listener is the one that moved the count to one or down to
 * zero.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 按已 start 的 Activity 数判断应用进入前台（0→1）和退到后台（1→0）。
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    private final ForegroundListener listener;
    private int startedCount;

    private ActivityLifecycleHelper(ForegroundListener listener) {
        this.listener = listener;
    }

    public static void register(Application application, ForegroundListener listener) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleHelper(listener));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Ignores a stop with no counted start, such as an activity started before registration,
        // so the count never drops below zero.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            listener.onBackground(activity);
        }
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
