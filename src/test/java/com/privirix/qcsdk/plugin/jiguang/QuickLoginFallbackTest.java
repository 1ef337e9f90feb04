/*
 * Runs one-tap login into three failures and checks where each ends. With no phone number it falls
 * back to the account login dialog with a toast; a number removed after preLogin gets no token and
 * falls back too. A token the server rejects gives a message, then a failed login. Start's phone
 * command sets or clears the device's number before each attempt, and last reads the newest
 * callback string.
 */
package com.privirix.qcsdk.plugin.jiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginFallbackTest {

    static String last(List<String> calls) {
        // Returns null rather than throwing when nothing has been reported yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void eachOneTapFailureEndsAtAccountLoginOrAFailedLogin() throws Exception {
        Start app = LoginSteps.launch();
        List<String> calls = LoginSteps.callbacks;

        // 2006: the device reports no line number, so one-tap is not supported
        app.run("RequestLogin", "wait");
        assertTrue(LoginSteps.toastShows("一键登录当前网络环境不支持一键登录"));
        assertTrue(app.top() instanceof NormalLoginDialogActivity);
        app.run("click dialog_img_back", "wait");
        // Backing out of the fallback dialog reports the login with code -1.
        assertEquals("2 -1 {}", last(calls));

        // 6001: the number went away after preLogin, so the carrier gives no token
        app.run("phone 13800138000", "RequestLogin", "wait");
        assertTrue(app.top() instanceof QuickLoginAuthActivity);
        // Phone with nothing after it clears the number between preLogin and the tap on submit.
        app.run("phone ", "click layout_check_box_protocol", "click btn_submit", "wait");
        assertTrue(LoginSteps.toastShows("一键登录获取登录凭证失败"));
        assertTrue(app.top() instanceof NormalLoginDialogActivity);
        app.run("click dialog_img_back", "wait");
        assertEquals("2 -1 {}", last(calls));

        // the server cannot verify the carrier's token: its message, then a failed login
        app.run("phone 12345", "RequestLogin", "wait", "click layout_check_box_protocol", "click btn_submit", "wait");
        assertTrue(app.texts().toString(), app.shows("一键登录校验失败，请使用其他方式登录"));
        app.run("click 确定", "wait");
        // A rejected token reports -2, unlike the -1 of a closed screen.
        assertEquals("2 -2 {}", last(calls));

        // closing the one-tap screen cancels the login
        assertTrue(app.top() instanceof QuickLoginAuthActivity);
        app.run("click dialog_img_back", "wait");
        assertEquals("2 -1 {}", last(calls));
        // Only the third attempt reached the server, so the aurora login endpoint was called once.
        assertEquals(1, LoginSteps.requests("POST", "/v3/login/aurora"));
    }
}
