/*
 * Drives a named, repeating 30 s QCTimer on Robolectric's main looper. idleFor advances time, and
 * ticks are counted through pause, resume and cancel.
 */
package com.privirix.android.channel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QCTimerTest {
    @Test
    public void namedTimerRepeatsPausesResumesAndCancels() {
        final AtomicInteger ticks = new AtomicInteger();
        QCTimer.registerTimer("addiction", 30000L, true, new Runnable() {
            @Override
            public void run() {
                ticks.incrementAndGet();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s covers the ticks at 30 s and 60 s: 2.
        assertEquals(2, ticks.get());

        QCTimer.pauseTimer("addiction");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // 90 s paused would hold three ticks, yet none arrive.
        assertEquals(2, ticks.get());

        QCTimer.resumeTimer("addiction");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Within 31 s after resuming, exactly one more tick arrives.
        assertEquals(3, ticks.get());

        QCTimer.cancelTimer("addiction");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // After cancelling, 90 s pass with no tick.
        assertEquals(3, ticks.get());
    }
}
