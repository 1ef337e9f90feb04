package com.privirix.qcsdk.activity;

import android.content.pm.ApplicationInfo;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Start;

/** The steps the job tests share: launch as a debug build (so the SDK logs its callbacks), log in, read results. */
public final class Flows {
    private Flows() {
    }

    /** Launches, agrees to the consent and lets initSDK finish. */
    public static Start launch() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return new Start().open().run("wait", "click btn_welcome_ok", "wait");
    }

    /** RequestLogin (unless the login screen is up), then code login of this number (a new number gets an account). */
    public static void codeLogin(Start app, String phone) throws Exception {
        if (!(app.top() instanceof NormalLoginDialogActivity)) {
            app.run("RequestLogin", "wait");
        }
        showing(app, "btn_switch_code_login");
        app.run("click btn_switch_code_login", "type input_account " + phone, "click btn_request_security_code", "wait");
        app.run("type input_secure " + Backend.lastSmsCode(phone), "click check_box_protocol", "click btn_submit", "wait 3");
    }

    /** Code login of a new number, then its real name as the required screen asks: logged in, callback 2. */
    public static void verifiedLogin(Start app, String phone, int age) throws Exception {
        codeLogin(app, phone);
        settle(app).run("type input_name 赵六", "type input_id_card " + idNumber(age), "click btn_submit", "wait 3");
    }

    /** Waits (up to 10 s) until a toast on top has gone and this view is on the top window. */
    public static void showing(Start app, String id) throws Exception {
        for (int i = 0; i < 10 && app.find(Start.topWindow(), id) == null; i++) {
            app.run("wait 1");
        }
    }

    /** Waits (up to 10 s) until no toast (a window that takes no touch) lies on top. */
    public static Start settle(Start app) throws Exception {
        for (int i = 0; i < 10 && (((WindowManager.LayoutParams) Start.topWindow().getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0; i++) {
            app.run("wait 1");
        }
        return app;
    }

    /** How often the SDK called back the game with (request, result) so far. */
    public static int callbacks(int request, int result) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCPlatEx")) {
            n += item.msg.startsWith("callback: request = " + request + ", result = " + result + ",") ? 1 : 0;
        }
        return n;
    }

    /** The args of the messages sent to Unity's method so far. */
    public static List<String> unity(String method) {
        List<String> args = new ArrayList<String>();
        for (UnityPlayer.SentMessage m : UnityPlayer.getSentMessages()) {
            if (m.methodName.equals(method)) {
                args.add(m.arg);
            }
        }
        return args;
    }

    /** A well-formed ID number (GB 11643 check digit) of someone this old today. */
    public static String idNumber(int age) {
        String body = "110101" + LocalDate.now(ZoneId.of("Asia/Shanghai")).minusYears(age).minusMonths(1)
                .format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The JSON body of the last of these requests. */
    public static JSONObject body(List<Backend.Request> requests) throws JSONException {
        return new JSONObject(requests.get(requests.size() - 1).body);
    }

    /** The requests to this path so far. */
    public static List<Backend.Request> requests(String method, String path) {
        List<Backend.Request> found = new ArrayList<Backend.Request>();
        for (Backend.Request r : Backend.requests()) {
            if (r.method.equals(method) && r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }
}
