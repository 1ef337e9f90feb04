package com.privirix.qcsdk.misc;

import android.os.Handler;
import android.widget.Button;

/**
 * Starts a countdown. It enables the owner's button only when seconds is zero or less, stores
 * seconds in the owner, then posts a PostTick.
 */
class Tick implements Runnable {
    final SmsCountdownButton owner;
    final int seconds;
    final String text;

    Tick(SmsCountdownButton owner, int seconds, String text) {
        this.owner = owner;
        this.seconds = seconds;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.button != null) {
            owner.button.setEnabled(seconds <= 0);
        }
        owner.secondsLeft = seconds;
        // new Handler() binds to the calling thread's Looper, so run needs a thread that has one.
        final Handler h = new Handler();
        h.post(new PostTick(this, h));
    }
}
