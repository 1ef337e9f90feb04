/*
 * Checks that with real name required, a code login stops at the real-name screen and reports no
 * login to the game until verification succeeds. Backing out offers to verify or to log out.
 * Logging out sends the game a logout and resets the session's login type. The next login verifies
 * an adult of 30, who reaches the game with no anti-addiction panel.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.qcsdk.misc.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

/** Real name after login when the config requires it (the stand-in's default). */
@RunWith(RobolectricTestRunner.class)
public class RealNameRequiredTest {

    @Test
    public void loginWaitsForTheRealName() throws Exception {
        Start app = LoginSteps.launch();
        LoginSteps.codeLogin(app, "13900000921");
        LoginSteps.onTop(app, RealNameDialogActivity.class);
        // Flows.callbacks is compared as a count; no login success is reported while the screen is
        // up.
        assertEquals("no login before the real name", 0, Flows.callbacks(2, 0));

        // back asks to verify or to log out; verifying stays
        app.run("click dialog_img_back");
        assertTrue(app.shows("未完成实名认证将无法进入游戏，确定退出吗？"));
        app.run("click 去实名");
        // The name field is still shown, so choosing to verify keeps the real-name screen.
        assertTrue(app.shows("[input_name]"));
        app.run("click dialog_img_back", "click 退出登录", "wait");
        assertEquals(1, Flows.callbacks(10, -1));
        assertEquals(1, Flows.callbacks(3, 0));
        assertEquals(1, LoginSteps.sent("OnLogoutCallback").size());
        assertTrue(app.top() instanceof MainActivity);
        // Logging out resets the session's login type to 0.
        assertEquals(0, UserSession.getInstance().getLoginType());

        // the next login asks again; a verified adult gets in
        LoginSteps.codeLogin(app, "13900000921");
        LoginSteps.realName(app, 30);
        assertEquals(1, Flows.callbacks(2, 0));
        assertEquals(1, LoginSteps.sent("OnLoginCallback").size());
        // Age 30 sends no anti-addiction panel, unlike the age 17 login in the password test.
        assertEquals(0, LoginSteps.sent("ShowPanel_FangChenMi").size());
        assertEquals(30, RealNameTest.gameAge());
        assertTrue(app.top() instanceof MainActivity);
    }
}
