/*
 * Keeps named periodic or one-shot tasks in a static registry guarded by the class lock. Each task
 * is driven by postDelayed on its own main-looper Handler, so every task runs on the main thread.
 * tick checks the registry and the paused flag again before running and before re-posting, so a
 * cancel, pause or replacement wins even when it happens during the task. For example, a repeating
 * 1000 ms timer registered at time 0 runs at 1000 and 2000; if it is paused at 2500 and resumed at
 * 4000, it next runs at 5000.
 */
package com.privirix.android.channel.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Named timers on the main looper. A task first runs one period after it is registered (or
 * resumed) and, when repeating, every period after that. Registering a name again replaces the
 * earlier timer of that name.
 */
public class QCTimer {
    private static final HashMap<String, QCTimer> sTimers = new HashMap<>();

    private final String name;
    private final long periodMs;
    private final boolean repeat;
    private final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean paused = false;
    /**
     * One Runnable instance per timer, so removeCallbacks(ticker) can find and drop the pending
     * post.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private QCTimer(String name, long periodMs, boolean repeat, Runnable task) {
        this.name = name;
        this.periodMs = periodMs;
        this.repeat = repeat;
        this.task = task;
    }

    public static synchronized void registerTimer(String name, long periodMs, boolean repeat, Runnable task) {
        cancelTimer(name);
        QCTimer timer = new QCTimer(name, periodMs, repeat, task);
        sTimers.put(name, timer);
        timer.handler.postDelayed(timer.ticker, periodMs);
    }

    public static synchronized void pauseTimer(String name) {
        QCTimer timer = sTimers.get(name);
        if (timer != null) {
            timer.paused = true;
            timer.handler.removeCallbacks(timer.ticker);
        }
    }

    /**
     * Restarts a paused timer with a full period; a timer that is not paused is left alone.
     */
    public static synchronized void resumeTimer(String name) {
        QCTimer timer = sTimers.get(name);
        if (timer != null && timer.paused) {
            timer.paused = false;
            timer.handler.postDelayed(timer.ticker, timer.periodMs);
        }
    }

    public static synchronized void cancelTimer(String name) {
        QCTimer timer = sTimers.remove(name);
        if (timer != null) {
            timer.handler.removeCallbacks(timer.ticker);
        }
    }

    private void tick() {
        synchronized (QCTimer.class) {
            if (sTimers.get(name) != this || paused) {
                return;
            }
            // A one-shot timer leaves the registry before its task runs, so the task can register
            // a new timer under the same name.
            if (!repeat) {
                sTimers.remove(name);
            }
        }
        // Runs outside the lock, so other threads calling the static methods are not held up for
        // the length of the task.
        task.run();
        synchronized (QCTimer.class) {
            // The task may have cancelled, paused or replaced this timer.
            if (repeat && sTimers.get(name) == this && !paused) {
                handler.postDelayed(ticker, periodMs);
            }
        }
    }
}
