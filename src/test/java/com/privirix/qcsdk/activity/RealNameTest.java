/*
 * Checks real-name verification that the game asks for through QCPlatform.realNameAuth() after a
 * login that did not need it. @BeforeClass turns is_identify off in Backend's config first. Three
 * bad ID numbers are refused, and the third offers manual certification, which is cancelled. A
 * number from LoginSteps.idCard(16) then verifies, sets the session age to 16 and makes the game
 * fetch user info again. gameAge() reads the age from the game's MainActivity, so the checks see
 * what the game sees, not only the session.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.misc.UserSession;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** Real name asked for by the game (QCPlatform.realNameAuth), with a config that lets unverified accounts play. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Runs once before the test, so the config is in place before launch().
     */
    @BeforeClass
    public static void configureBackend() {
        Backend.setConfig("is_identify", false);
    }

    @Test
    public void realNameFromTheGameRefreshesTheAge() throws Exception {
        Start app = LoginSteps.launch();
        // not required: the login is reported at once, and the screen is offered all the same
        Flows.unverifiedLogin(app, "13900000911");
        LoginSteps.until(app, "OnLoginCallback", () -> LoginSteps.sent("OnLoginCallback").size() == 1);
        // The game sees age 0 before verification.
        assertEquals(0, gameAge());

        QCPlatform.getInstance().realNameAuth();
        app.run("wait");
        assertTrue(app.top() instanceof RealNameDialogActivity);
        assertTrue(app.shows("[btn_submit] (disabled) 确定"));
        app.run("type input_name 张三");
        assertTrue("submit waits for both fields", app.shows("[btn_submit] (disabled) 确定"));

        // rejected numbers: the server's message; the third rejection offers manual certification
        String[] rejected = {"11010119900101123", "1101011990010112X3", LoginSteps.idCard(-1)};
        for (int i = 0; i < rejected.length; i++) {
            app.run("type input_id_card " + rejected[i], "wait 1", "click btn_submit", "wait");
            assertTrue(app.texts().toString(), app.shows("身份证号码不正确"));
            // i == 2 makes the manual certification hint expected only on the third refusal.
            assertEquals(i == 2, app.shows("多次认证失败，可申请人工认证。"));
            // On the third refusal the dialog's button opens manual certification instead of
            // closing.
            app.run("click " + (i < 2 ? "确定" : "去人工认证"), "wait");
            // One -2 callback per refusal: 1, 2, 3 over the loop.
            assertEquals(i + 1, Flows.callbacks(10, -2));
            assertEquals(i < 2 ? RealNameDialogActivity.class : ArtificialCertificationDialogActivity.class, app.top().getClass());
        }
        app.run("click btn_cancel", "wait");
        assertTrue(app.top() instanceof RealNameDialogActivity);
        assertFalse(UserSession.getInstance().isRealNamed());

        // a well-formed number of a 16-year-old: user info refreshes, callback 10 0, the game refetches the age
        app.run("type input_id_card " + LoginSteps.idCard(16), "wait 1", "click btn_submit", "wait");
        JSONObject sent = Flows.body("PUT", "/v3/account");
        assertEquals("张三", sent.getString("real_name"));
        assertEquals(LoginSteps.idCard(16), sent.getString("card_no"));
        assertTrue(app.shows("实名认证成功"));
        assertTrue(UserSession.getInstance().isRealNamed());
        assertEquals(16, UserSession.getInstance().getAge());
        // Taken before the confirm tap, because the refetch happens after it.
        int refetches = LoginSteps.requests("POST", "/v3/game/userinfo");
        app.run("click 确定", "wait");
        assertEquals(1, Flows.callbacks(10, 0));
        assertTrue("every SDK screen closed", app.top() instanceof MainActivity);
        assertEquals(refetches + 1, LoginSteps.requests("POST", "/v3/game/userinfo"));
        assertEquals(16, gameAge());

        // already verified: told so, no screen
        QCPlatform.getInstance().realNameAuth();
        app.run("wait");
        assertTrue(app.shows("已完成实名认证"));
        assertTrue(app.top() instanceof MainActivity);
    }

    static int gameAge() {
        // UnityPlayer.currentActivity must be the game's MainActivity, or the cast fails.
        return ((MainActivity) UnityPlayer.currentActivity).GetAge();
    }
}
