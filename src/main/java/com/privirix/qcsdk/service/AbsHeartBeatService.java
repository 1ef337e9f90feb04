/*
 * Runs as a foreground service that calls the subclass's onHeartBeat on a java.util.Timer thread
 * at a fixed period. onCreate posts the foreground notification and calls onHeartBeatStart. Each
 * onStartCommand throws away the current timer and task and schedules a fresh one from
 * getInitialDelay and getPeriod. onDestroy calls onHeartBeatStop and cancels both. The timer and
 * task fields are the state these callbacks share, and subclasses supply the timing and the work
 * through the abstract methods.
 */
package com.privirix.qcsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.privirix.qcsdk.util.QCLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsHeartBeatService extends Service {
    private Timer timer = new Timer();
    /**
     * A TimerTask can be scheduled only once, so onStartCommand replaces this instance rather than
     * reusing it.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            onHeartBeat();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        QCLog.d("HeartBeatService", "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and up, a service started with startForegroundService must call
        // startForeground soon, so this runs first.
        startForegroundNotification();
        QCLog.d("HeartBeatService", "onCreate()");
        onHeartBeatStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QCLog.i("HeartBeatService", "onDestroy()");
        onHeartBeatStop();

        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundNotification() {
        int mNotificationId = 10;
        Notification notification = null;
        // From API 26 a notification needs a channel, so a channel with id "service" and no
        // importance is created and the notification is built on it; older versions use an empty
        // Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "service";
            NotificationChannel channel =
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setOngoing(true).setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notification = new Notification();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notification = new Notification();
        }
        startForeground(mNotificationId, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QCLog.d("HeartBeatService", "onStartCommand()");
        try {
            // A period of zero or less schedules nothing, so the service then only holds its
            // foreground notification.
            if (getPeriod() > 0) {
                QCLog.d("HeartBeatService", "Start monitoring heartbeat service");
                if (timer != null) {
                    // A cancelled Timer cannot take new tasks, hence a new Timer on each call;
                    // repeated start commands therefore do not stack two schedules.
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                if (timer == null) {
                    timer = new Timer();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        onHeartBeat();
                    }
                };

                // With a subclass returning 60000 for both values, the first onHeartBeat runs one
                // minute after this call and then about every minute, on the timer's background
                // thread.
                timer.schedule(timerTask, getInitialDelay(), getPeriod());

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            QCLog.e("HeartBeatService", "onStartCommand, error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e("HeartBeatService", "onStartCommand, err: " + e.getMessage());
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public abstract long getInitialDelay();

    public abstract long getPeriod();

    /**
     * Called on the Timer thread, not the main thread.
     */
    public abstract void onHeartBeat();

    public abstract void onHeartBeatStart();

    public abstract void onHeartBeatStop();
}
