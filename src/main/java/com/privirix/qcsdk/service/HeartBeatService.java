/*
 * Heartbeat service that, starting one minute after each start command and then every minute,
 * moves each timer tick onto the main thread and runs a HeartBeatTask there without a callback.
 */
package com.privirix.qcsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privirix.qcsdk.login.HeartBeatTask;
import com.privirix.qcsdk.util.QCLog;

public class HeartBeatService extends AbsHeartBeatService {
    /**
     * Timer ticks arrive on a background thread; this main-looper handler makes each task start on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        /**
         * Runs the heartbeat task for each received message.
         *
         * @param msg accepts a message
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                QCLog.i("HeartBeatService", "The game is called regularly the heart method，Run heart_beat_task");
                new HeartBeatTask(HeartBeatService.this, "HeartBeatService", null)
                        .run(new HeartBeatTask.Payload());
            } catch (Exception e) {
                e.printStackTrace();
                QCLog.e("HeartBeatService", "The game is called regularly the heart method，Exception:  " + e.getMessage());
            }
        }
    };

    @Override
    public long getInitialDelay() {
        return 60 * 1000L;
    }

    @Override
    public long getPeriod() {
        return 60 * 1000L;
    }

    @Override
    public void onHeartBeat() {
        // handleMessage does not check the what value; any message triggers a run.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onHeartBeatStart() {

    }

    @Override
    public void onHeartBeatStop() {

    }
}
