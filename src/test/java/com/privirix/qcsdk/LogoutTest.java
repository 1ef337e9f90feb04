/*
 * Tests three ways a session ends: the game's RequestLogout, QCPlatform.silentLogout, and a 401
 * that arrives after the token expires while the real-name screen is open. loggedOut checks every
 * ending the same way: login type 0, the game activity on top, callback 3 0 and OnLogoutCallback
 * counted, and the heartbeat count unchanged after another minute. configureBackend turns
 * identification off before any test runs, so unverified code logins reach the game. All counts
 * run from launch and are never reset, so the expected logout total passed to loggedOut rises 1, 2
 * and then 4.
 */
package com.privirix.qcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.qcsdk.activity.Flows;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.misc.UserSession;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/**
 * Logout from the game (RequestLogout), silent logout, and the logout a 401 brings. Unverified accounts
 * may play here, so each login ends with the real-name screen open: an SDK screen for the logout to close.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @BeforeClass
    public static void configureBackend() {
        Backend.setConfig("is_identify", false);
    }

    /** The heartbeats sent after a minute more. */
    static int beatsAfterAMinute(Start app) throws Exception {
        // Moving the paused main-looper clock 61 s, just past a minute, lets every timer due in
        // that minute fire; "wait" then lets the requests they started finish before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.run("wait");
        // This is the running total since launch, not the beats of this minute alone, so callers
        // compare totals.
        return LoginSteps.requests("POST", "/v3/log/heart");
    }

    /** The session is over: no login type, SDK screens closed, the heartbeat stopped, the game told. */
    static void loggedOut(Start app, int logouts) throws Exception {
        assertEquals(0, UserSession.getInstance().getLoginType());
        assertTrue(app.top() instanceof MainActivity);
        // Both counts are cumulative, so logouts must include every earlier logout in the test.
        assertEquals(logouts, Flows.callbacks(3, 0));
        assertEquals(logouts, LoginSteps.sent("OnLogoutCallback").size());
        // If the total before the extra minute equals the total after it, no heartbeat was sent,
        // which means the timer stopped.
        int beats = LoginSteps.requests("POST", "/v3/log/heart");
        assertEquals(beats, beatsAfterAMinute(app));
    }

    /** The game's last /v3/loginout report (a form). */
    static String lastReport() {
        return LoginSteps.last("POST", "/v3/loginout").body;
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Start app = LoginSteps.launch();
        Flows.unverifiedLogin(app, "13900000951");
        // The token is read while still logged in, because the report checked below must carry
        // this session's token.
        String token = UserSession.getInstance().getAccessToken();
        // One minute after login gives exactly one heartbeat in total.
        assertEquals(1, beatsAfterAMinute(app));

        app.run("RequestLogout", "wait");
        loggedOut(app, 1);
        // The form must hold game_id 41, this session's token, a numeric time and type=logout, in
        // that order.
        assertTrue(lastReport(), lastReport().matches("game_id=41&token=" + token + "&time=\\d+&type=logout"));
        // a logout the person chose: the next login asks (the login screen)
        Flows.unverifiedLogin(app, "13900000951");
        // Two successful logins in total, so the second login went through the login screen and
        // completed.
        assertEquals(2, Flows.callbacks(2, 0));

        // silent logout ends the session the same way (the code reports it with callback 3 too), but keeps
        // the saved login, so the next RequestLogin logs in without a screen
        QCPlatform.getInstance().silentLogout();
        app.run("wait");
        loggedOut(app, 2);
        app.run("RequestLogin");
        // The third login callback arrives with no screen shown.
        LoginSteps.until(app, "silent login", () -> Flows.callbacks(2, 0) == 3);
        // The SMS login count stays at 2, so the silent login never used the SMS endpoint.
        assertTrue(LoginSteps.requests("POST", "/v3/login/sms") == 2);
        assertEquals(1, UserSession.getInstance().getLoginType());

        // a 401: the token ran out while the real-name screen was open
        app.run("RequestLogout", "wait");
        // The token lifetime of 3 is outlasted by the "wait 3" below, so the real-name submit runs
        // with an expired token.
        Backend.setConfig("token_ttl", 3);
        Flows.unverifiedLogin(app, "13900000952");
        app.run("wait 3", "type input_name 钱七", "type input_id_card " + LoginSteps.idCard(40), "click btn_submit", "wait");
        assertTrue(app.texts().toString(), app.shows("登录已失效，请重新登录"));
        app.run("click 确定", "wait");
        // The 401 reaches the game once, as callback 10 -2.
        assertEquals(1, Flows.callbacks(10, -2));
        // Four logouts so far: two checked earlier, the RequestLogout above, and this forced one.
        loggedOut(app, 4);
        // Even the forced logout is reported with type=logout.
        assertTrue(lastReport(), lastReport().endsWith("&type=logout"));
    }
}
