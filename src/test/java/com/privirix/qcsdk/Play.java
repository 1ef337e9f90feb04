/*
 * Shared static steps for the game and the player. register goes through the login screen,
 * registers with a fixed password and real-names the account at age 36. idle advances the
 * main-looper clock and then waits briefly. started captures the intent of the next activity start
 * that a call causes. requests filters the recorded server requests by path alone, whatever the
 * method, and returns the requests themselves instead of a count.
 */
package com.privirix.qcsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

/** Test helper: steps of the game and the player that the service, page, heartbeat and report tests share. */
public final class Play {
    /**
     * Never instantiated; every member is static.
     */
    private Play() {
    }

    /** Registers the number from the login screen and real-names it, aged 36: the game gets OnLoginCallback. */
    public static void register(Start app, String mobile) throws Exception {
        app.run("RequestLogin");
        LoginSteps.onTop(app, NormalLoginDialogActivity.class);
        LoginSteps.register(app, mobile, "secret123");
        LoginSteps.realName(app, 36);
    }

    /** Lets app time pass on the main looper (timers), then the replies it started. */
    public static void idle(Start app, int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.run("wait 0.5");
    }

    /** Makes the call, then waits for the activity it starts (an app's outside too): its intent, or null. */
    public static Intent started(Runnable call) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Clearing the queue first means an activity start from earlier steps cannot be mistaken
        // for one this call caused.
        shadowOf(application).clearNextStartedActivities();
        call.run();
        // Polls up to 100 times, sleeping 50 ms between tries, so it gives up after about 5 s plus
        // idle time and returns null.
        for (int i = 0; i < 100; i++) {
            // Each round runs the work already posted to the main looper, so a start posted from
            // another thread can happen.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(application).peekNextStartedActivity();
            if (intent != null) {
                // The queue is left empty for whatever checks come next.
                shadowOf(application).clearNextStartedActivities();
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The requests to the server with this path so far. */
    public static List<Backend.Request> requests(String path) {
        List<Backend.Request> found = new ArrayList<Backend.Request>();
        for (Backend.Request r : Backend.requests()) {
            // The method is ignored, so a GET and a POST to the same path are both returned, in
            // the order they were recorded; the list is empty if none match.
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }
}
