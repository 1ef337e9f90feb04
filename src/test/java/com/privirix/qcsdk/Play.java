package com.privirix.qcsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privirix.qcsdk.misc.QCSDKCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

/** Test helper: the steps of the game and the player that several job tests share. */
public final class Play {
    /** The SDK's callbacks to the game since launch, "code retCode data", oldest first. */
    public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    /** Launches the app, agrees to the consent and lets initSDK finish; records the callbacks from then on. */
    public static Start launch() throws Exception {
        Start app = new Start().open().run("wait", "click btn_welcome_ok", "wait");
        Field field = QCSdkMain.class.getDeclaredField("sdkCallback");
        field.setAccessible(true);
        final QCSDKCallback game = (QCSDKCallback) field.get(QCSdkMain.getInstance());
        field.set(QCSdkMain.getInstance(), new QCSDKCallback() {
            @Override
            public void callback(int code, int retCode, String data) {
                callbacks.add(code + " " + retCode + " " + data);
                game.callback(code, retCode, data);
            }
        });
        return app;
    }

    /** Registers the number on the login screen with the server's SMS code and real-names it (aged 36). */
    public static void register(Start app, String mobile) throws Exception {
        app.run("RequestLogin", "wait");
        // the one-tap login's "not supported" toast lies over the login screen for a while
        idle(app, 9);
        app.run("click btn_submit2", "type input_account " + mobile, "click btn_request_security_code", "wait");
        app.run("type input_security_code " + Backend.lastSmsCode(mobile), "type input_password secret123",
                "click check_box_protocol", "click btn_submit", "wait",
                "type input_name 张三", "type input_id_card 110105199003071239", "click btn_submit", "wait");
        // the welcome toast
        idle(app, 9);
    }

    /** Lets app time pass on the main looper (timers, toasts), then the replies it started. */
    public static void idle(Start app, int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.run("wait 0.5");
    }

    /** Makes the call, then waits for the activity it starts (an app's outside too): its intent, or null. */
    public static Intent started(Runnable call) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).clearNextStartedActivities();
        call.run();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(application).peekNextStartedActivity();
            if (intent != null) {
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
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }
}
