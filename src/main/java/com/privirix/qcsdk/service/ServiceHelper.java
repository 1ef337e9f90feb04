/*
 * Singleton that starts and stops the heartbeat: from API 21 it uses a HeartTaskScheduler kept in
 * this instance, and below that it starts or stops HeartBeatService. startService and stopService
 * check the running-service list first, so a service already running is not started again and one
 * not running is not stopped.
 */
package com.privirix.qcsdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.privirix.qcsdk.util.QCLog;

import java.util.List;

public class ServiceHelper {
    private static final String TAG = "a";

    private static ServiceHelper instance;

    static {
        // Created eagerly in a static initializer, so getInstance never returns null.
        instance = new ServiceHelper();
    }

    private ActivityManager activityManager = null;
    private HeartTaskScheduler taskScheduler;

    private ServiceHelper() {

    }

    static public ServiceHelper getInstance() {
        return instance;
    }

    public ActivityManager getActivityManager(Context context) {
        // The ActivityManager is fetched once, from the first context passed, and cached.
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    public void startService(Context context, Class<? extends Service> service) {
        // The running check compares against getCanonicalName; for top-level classes this matches
        // the class name the system reports.
        if (context != null && service != null && !isServiceRunning(context, service.getCanonicalName())) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a background app must use startForegroundService; the service
                    // then has to call startForeground, as AbsHeartBeatService does in onCreate.
                    context.startForegroundService(new Intent(context, service));
                    QCLog.d(TAG, "start Service method:startForegroundService");
                } else {
                    context.startService(new Intent(context, service));
                    QCLog.d(TAG, "start Service method:startService");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isServiceRunning(Context context, String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }

        // Integer.MAX_VALUE asks for every running service the ActivityManager will report; on API
        // 26 and up this lists only the caller's own services.
        List<ActivityManager.RunningServiceInfo> infos = getActivityManager(context).getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }

        return false;
    }

    public void startHeartBeat(Context context) {
        QCLog.d(TAG, "startService");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scheduler is created lazily and reused, so a second call while it is running
            // does nothing.
            if (taskScheduler == null) {
                taskScheduler = new HeartTaskScheduler();
            }

            if (!taskScheduler.isRunning()) {
                taskScheduler.start(context);
            }
        } else {
            this.startService(context, HeartBeatService.class);
        }
    }

    public void stopService(Context context, Class<? extends Service> service) {
        if (context != null && service != null && isServiceRunning(context, service.getCanonicalName())) {
            try {
                context.stopService(new Intent(context, service));
                QCLog.d(TAG, "stop Service method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopHeartBeat(Context context) {
        QCLog.d(TAG, "stopService");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no scheduler yet, start was never called and nothing is stopped.
            if (taskScheduler != null && taskScheduler.isRunning()) {
                taskScheduler.stop();
            }
        } else {
            this.stopService(context, HeartBeatService.class);
        }
    }
}
