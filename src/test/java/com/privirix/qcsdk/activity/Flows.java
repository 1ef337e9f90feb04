/*
 * Helpers for the real-name, user-centre and logout tests, built on LoginSteps. unverifiedLogin
 * performs a code login and waits for both a new 2 0 callback and the real-name screen. callbacks
 * counts the recorded callbacks by code and retCode, and body parses the last matching request's
 * body as JSON.
 */
package com.privirix.qcsdk.activity;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Start;

/** Test helper: the steps the real-name, user-centre and logout tests add to LoginSteps. */
public final class Flows {
    private Flows() {
    }

    /** Code login of this number when unverified accounts may play: logged in (callback 2), the real-name screen offered. */
    public static void unverifiedLogin(Start app, String phone) throws Exception {
        // A baseline, so an earlier login cannot satisfy the wait.
        int logins = callbacks(2, 0);
        LoginSteps.codeLogin(app, phone);
        LoginSteps.until(app, "callback 2 0", () -> callbacks(2, 0) > logins);
        LoginSteps.onTop(app, RealNameDialogActivity.class);
    }

    /** How often the SDK called the game back with (code, retCode) so far. */
    public static int callbacks(int code, int retCode) {
        int n = 0;
        for (String c : LoginSteps.callbacks) {
            // The trailing space keeps codes apart: callbacks(2, 0) matches "2 0 {...}" but not "2
            // -2 {}", and callbacks(1, 0) would not match "10 -2 ...".
            n += c.startsWith(code + " " + retCode + " ") ? 1 : 0;
        }
        return n;
    }

    /** The JSON body of the last request with this method and path. */
    public static JSONObject body(String method, String path) throws JSONException {
        // last gives null when no request matches, so this throws a NullPointerException in that
        // case.
        return new JSONObject(LoginSteps.last(method, path).body);
    }
}
