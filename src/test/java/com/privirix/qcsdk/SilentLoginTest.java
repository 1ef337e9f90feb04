/*
 * Runs one session through four silent-login cases in a row: a valid token, an expired token that
 * is refreshed, servers that time out during user info or during the refresh, and a revoked token
 * that the server answers with 401. restart clears only the in-memory session, so the encrypted
 * qclogin row and last_login_type survive and RequestLogin takes the silent path. saved and db
 * read and rewrite that row to set up each case. Request, login and callback counts build up
 * through the test, so each step compares against a baseline taken just before it.
 */
package com.privirix.qcsdk;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.codeLogin;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** The next RequestLogin after a login logs in from the saved qclogin row, without a screen. */
@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {

    /** The saved code-login row: {access_token, token_expire}. */
    private static String[] saved() {
        // Code login saves its row under login_type 3. The result of moveToFirst is ignored, so
        // the row must already exist.
        Cursor c = db().rawQuery("SELECT access_token, token_expire FROM qclogin WHERE login_type=?", new Object[]{3});
        c.moveToFirst();
        // Both columns are read as strings; token_expire is parsed later as epoch seconds.
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    private static SQLiteDatabase db() {
        // Opens the same encrypted database the SDK writes, through the app context.
        return EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
    }

    /** The next process: no session in memory; the saved row and the last login type stay. */
    private static void restart() {
        UserSession.getInstance().reset();
    }

    private static int logins() {
        // Counts OnLoginCallback messages since launch, so this is 1 after the first login.
        return sent("OnLoginCallback").size();
    }

    @Test
    public void savedSessionLogsInAgainRefreshingAnExpiredTokenAndA401LogsOut() throws Exception {
        Start app = LoginSteps.launch();
        codeLogin(app, "13900139004");
        realName(app, 30);
        // "3" is the code-login type, which makes restart fall back to the row that saved reads.
        assertEquals("3", EncryptedPrefs.getInstance().getValue("last_login_type"));

        // token still valid: user info only
        restart();
        // Taken as a baseline because the first login already fetched user info.
        int info = requests("GET", "/v3/account/userinfo");
        app.run("RequestLogin");
        until(app, "silent login", () -> logins() == 2);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(info + 1, requests("GET", "/v3/account/userinfo"));
        assertEquals(0, requests("POST", "/v3/login/refresh"));
        // Still only the first login's SMS request.
        assertEquals(1, requests("POST", "/v3/login/sms"));

        // token expired: refreshed first, the new one saved
        restart();
        String old = saved()[0];
        // Expiry is set to 60 s ago in epoch seconds, for example now/1000 - 60, so the SDK must
        // refresh before it fetches user info.
        db().execSQL("UPDATE qclogin SET token_expire=? WHERE login_type=?", new Object[]{System.currentTimeMillis() / 1000 - 60, 3});
        app.run("RequestLogin");
        until(app, "silent login after refresh", () -> logins() == 3);
        assertEquals(1, requests("POST", "/v3/login/refresh"));
        // The refreshed login still fetches user info, which makes two fetches after the baseline.
        assertEquals(info + 2, requests("GET", "/v3/account/userinfo"));
        String[] row = saved();
        assertNotEquals(old, row[0]);
        // The new expiry is later than now, in seconds.
        assertTrue(Long.parseLong(row[1]) > System.currentTimeMillis() / 1000);
        String session = callbacks.get(callbacks.size() - 1);
        // substring(4) drops the "2 0 " prefix of the last callback, leaving its JSON, so the game
        // received the refreshed token that was also saved.
        assertEquals(row[0], new JSONObject(session.substring(4)).getString("access_token"));

        // the servers keep timing out: each of the three hosts is asked twice, then 2 -2 (user info, then the refresh)
        HttpUtil.READ_TIME_OUT = 500;
        String[][] stalls = {{"GET", "/v3/account/userinfo"}, {"POST", "/v3/login/refresh"}};
        for (String[] stall : stalls) {
            restart();
            if (stall[1].equals("/v3/login/refresh")) {
                // Only the refresh case needs an expired token, so that the refresh request is the
                // one that stalls.
                db().execSQL("UPDATE qclogin SET token_expire=? WHERE login_type=?", new Object[]{System.currentTimeMillis() / 1000 - 60, 3});
            }
            int asked = requests(stall[0], stall[1]);
            int told = callbacks.size();
            // The delay applies to this path only and is removed after the case, so later steps
            // answer normally.
            Backend.setConfig("delay " + stall[1], 1500);
            app.run("RequestLogin");
            until(app, "given up", () -> callbacks.size() > told);
            // The give-up is reported as 2 -2 with empty data.
            assertEquals("2 -2 {}", callbacks.get(callbacks.size() - 1));
            assertEquals(asked + 6, requests(stall[0], stall[1]));
            Backend.setConfig("delay " + stall[1], null);
        }
        // READ_TIME_OUT is a static field, so it is restored before the next case.
        HttpUtil.READ_TIME_OUT = 10000;

        // a saved token the server no longer accepts: its message, then logged out (3) and 2 -2 with the 401
        restart();
        // A token that has not expired, since its expiry is an hour ahead, skips the refresh, so
        // the server's 401 comes from the user-info request itself.
        db().execSQL("UPDATE qclogin SET access_token=?, token_expire=? WHERE login_type=?",
                new Object[]{"revoked", System.currentTimeMillis() / 1000 + 3600, 3});
        app.run("RequestLogin");
        showing(app, "登录已失效，请重新登录");
        // button1 is the positive button of the message dialog.
        app.run("click button1");
        until(app, "logged out", () -> sent("OnLogoutCallback").size() == 1);
        // The logout callback 3 0 comes just before the final 2 -2.
        assertEquals("3 0 {}", callbacks.get(callbacks.size() - 2));
        // substring(5) drops the "2 -2 " prefix of the last callback, leaving the error JSON.
        JSONObject error = new JSONObject(callbacks.get(callbacks.size() - 1).substring(5));
        assertEquals(401, error.getInt("code"));
        assertEquals("6", EncryptedPrefs.getInstance().getValue("last_login_type"));
        // Still three logins: neither the timed-out attempts nor the 401 reached the game.
        assertEquals(3, logins());
    }
}
