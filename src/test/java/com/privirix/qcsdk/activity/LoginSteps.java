/*
 * Steps shared by the login tests, driven through the Start console. launch replaces QCSdkMain's
 * private sdkCallback through reflection with a wrapper that records each callback in callbacks
 * and then forwards it to the game. until polls by running short waits, and onTop, showing,
 * smsCode, register and realName build on it. requests, last and sent read what the server and
 * Unity recorded, and logged and toastShows read the log and the windows. This class never clears
 * callbacks, so callers compare against counts taken before an action.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.privirix.qcsdk.QCSdkMain;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Start;

/** Steps the login tests share, each as a person or the game does it through the start console. */
public final class LoginSteps {
    /** What the SDK told the game (QCSDKCallback), as "code retCode data", oldest first. */
    public static final List<String> callbacks = new CopyOnWriteArrayList<String>();

    private LoginSteps() {
    }

    /** Launches the game, agrees to the consent and lets initSDK finish; callbacks are heard from then on. */
    public static Start launch() throws Exception {
        // Callbacks sent during launch itself happen before the wrapper is installed and are not
        // recorded.
        Start app = new Start().open().run("wait", "click btn_welcome_ok", "wait");
        Field field = QCSdkMain.class.getDeclaredField("sdkCallback");
        field.setAccessible(true);
        // The original callback is kept so the game still receives every call.
        final QCSDKCallback game = (QCSDKCallback) field.get(QCSdkMain.getInstance());
        field.set(QCSdkMain.getInstance(), new QCSDKCallback() {
            @Override
            public void callback(int code, int retCode, String data) {
                // The entry is recorded before forwarding, in the form "code retCode data", for
                // example "2 -2 {}"; the copy-on-write list lets callbacks arrive while a test
                // iterates it.
                callbacks.add(code + " " + retCode + " " + data);
                game.callback(code, retCode, data);
            }
        });
        return app;
    }

    /** Runs the app until done holds (at most 10 s). */
    public static void until(Start app, String what, BooleanSupplier done) throws Exception {
        // At most 50 rounds of 0.2 s, which is 10 s of app time, ending early once done holds.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            app.run("wait 0.2");
        }
        // Checked once more after the loop, so a condition met in the last round still passes; the
        // failure message names what was awaited.
        assertTrue(what, done.getAsBoolean());
    }

    /** Runs the app until an activity of this class is on top. */
    public static void onTop(Start app, Class<?> activity) throws Exception {
        until(app, activity.getSimpleName() + " on top", () -> activity.isInstance(app.top()));
    }

    /** Runs the app until the top window shows this text. */
    public static void showing(Start app, String text) throws Exception {
        until(app, "shows " + text, () -> app.shows(text));
    }

    /** Requests to the backend stand-in with this method and path so far. */
    public static int requests(String method, String path) {
        int n = 0;
        for (Backend.Request r : Backend.requests()) {
            // Both method and path must match exactly; returns 0 when none do.
            n += r.method.equals(method) && r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** The last request with this method and path. */
    public static Backend.Request last(String method, String path) {
        Backend.Request last = null;
        for (Backend.Request r : Backend.requests()) {
            // Keeps overwriting, so the newest match wins; null if none match.
            last = r.method.equals(method) && r.path.equals(path) ? r : last;
        }
        return last;
    }

    /** The arguments of the Unity messages to this method so far. */
    public static List<String> sent(String method) {
        List<String> args = new ArrayList<String>();
        for (UnityPlayer.SentMessage m : UnityPlayer.getSentMessages()) {
            if (m.methodName.equals(method)) {
                args.add(m.arg);
            }
        }
        return args;
    }

    /** Whether the app logged this text under this tag (toasts log under ToastUtils). */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so the text may be part of a longer message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a toast window (one that takes no touches) shows this text. */
    public static boolean toastShows(String text) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The cast expects window-level layout params; a window that takes no touches is taken
            // to be a toast.
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            if (root.isShown() && (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0 && holds(root, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        // Depth-first search that stops at the first TextView containing the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test in the loop condition makes a plain view skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the request-code button of the top screen and reads the code the person got by SMS. */
    public static String smsCode(Start app, String phone) throws Exception {
        // A baseline, so only a request caused by this tap counts.
        int before = requests("POST", "/v3/send/sms");
        app.run("wait 1", "click btn_request_security_code");
        until(app, "SMS code sent", () -> requests("POST", "/v3/send/sms") > before);
        // Gives the reply time to arrive before the code is read.
        app.run("wait 0.2");
        return Backend.lastSmsCode(phone);
    }

    /** Registers from the login screen with the agreement box ticked; the new account logs in. */
    public static void register(Start app, String phone, String password) throws Exception {
        // btn_submit2 on the login screen opens the registration screen.
        app.run("click btn_submit2");
        onTop(app, RegisterDialogActivity.class);
        app.run("type input_account " + phone);
        app.run("type input_security_code " + smsCode(app, phone), "type input_password " + password,
                "click layout_check_box_protocol", "wait 1", "click btn_submit");
        // Counts any register request since launch, so in a later registration only leaving the
        // screen shows progress.
        until(app, "registered", () -> requests("POST", "/v3/register") > 0 && !(app.top() instanceof RegisterDialogActivity));
    }

    /** Logs in with an SMS code on the login screen's code tab, agreement box ticked. */
    public static void codeLogin(Start app, String phone) throws Exception {
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click btn_switch_code_login", "type input_account " + phone);
        // Does not wait for the result; callers wait for the callback or screen they expect.
        app.run("type input_secure " + smsCode(app, phone), "click layout_check_box_protocol", "wait 1", "click btn_submit");
    }

    /** Fills the real-name screen with an ID number of this age; the login then reaches the game. */
    public static void realName(Start app, int age) throws Exception {
        onTop(app, RealNameDialogActivity.class);
        // A baseline, so only the login that follows this submit counts.
        int logins = sent("OnLoginCallback").size();
        app.run("type input_name 张三", "type input_id_card " + idCard(age), "wait 1", "click btn_submit");
        until(app, "OnLoginCallback", () -> sent("OnLoginCallback").size() > logins);
    }

    /** An 18-digit ID number (GB 11643 check digit) of someone this many years old. */
    public static String idCard(int age) {
        // 17 digits: a 6-digit prefix, the 8-digit birth date and a 3-digit sequence. The birth
        // date lies the given age plus one month back, so that age has already been reached.
        String base = "110101" + LocalDate.now().minusYears(age).minusMonths(1).toString().replace("-", "") + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        // The weighted sum modulo 11 picks the check character: remainder 0 gives '1', 2 gives 'X'
        // and 10 gives '2'.
        return base + "10X98765432".charAt(sum % 11);
    }
}
