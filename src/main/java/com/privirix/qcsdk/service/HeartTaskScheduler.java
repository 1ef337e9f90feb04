/*
 * Repeats a HeartBeatTask every minute on the main looper while running, as a handler-based
 * alternative to the services. start stores the context and queues the first run one minute later.
 * Each run reposts itself, and stop removes pending posts and clears the running flag.
 */
package com.privirix.qcsdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privirix.qcsdk.login.HeartBeatTask;
import com.privirix.qcsdk.util.QCLog;

public class HeartTaskScheduler {
    private Handler handler;

    private boolean running = false;

    private Context context;

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    public void start(Context context) {
        QCLog.i("HeartJobTask", "onStart");
        this.context = context;

        this.running = true;
        getHandler().removeCallbacks(heartRunnable);
        // Clearing the handler's whole queue drops any earlier chain, so repeated start calls keep
        // a single one-minute loop.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().postDelayed(heartRunnable, 60 * 1000);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        QCLog.i("HeartJobTask", "onDestroy");
        getHandler().removeCallbacks(heartRunnable);
        getHandler().removeCallbacksAndMessages(null);

        this.running = false;
    }

    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                new HeartBeatTask(context, "HeartJobTask", null).run(new HeartBeatTask.Payload());

                // Reposting itself is what makes the run repeat; stop() removes the pending post.
                getHandler().postDelayed(this, 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                QCLog.e("HeartJobTask", "The game is called regularly the heart method，Exception:  " + e.getMessage());
            }
        }
    };
}
