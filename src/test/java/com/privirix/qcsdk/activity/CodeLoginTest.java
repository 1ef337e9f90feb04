/*
 * Walks the login screen's code tab through each check in turn: no number entered, the SMS send
 * and its resend countdown, the six-digit rule, a wrong code, an unreachable server, and finally a
 * correct code completed by real-naming at age 12. Each failed attempt must end with callback 2 -2
 * before the next one starts. The success checks the login body, the callback data, the age-band
 * panel and the welcome toast.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.logged;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.smsCode;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

/** SMS-code login on the login screen's code tab. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    @Test
    public void codeTabLogsInWithTheSmsCode() throws Exception {
        Start app = LoginSteps.launch();
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click btn_switch_code_login");

        // no number yet: a toast, nothing sent
        assertFalse(logged("ToastUtils", "请输入手机号"));
        app.run("click btn_request_security_code");
        assertTrue(logged("ToastUtils", "请输入手机号"));
        assertEquals(0, requests("POST", "/v3/send/sms"));

        app.run("type input_account 13900139003");
        String code = smsCode(app, "13900139003");
        assertEquals("login", new JSONObject(last("POST", "/v3/send/sms").body).getString("channel"));
        // Only the leading digit of the countdown is matched, so the exact second does not matter;
        // after 30 more seconds the leading digit is 3.
        assertTrue(app.texts().toString(), app.shows("[btn_request_security_code] (disabled) 重新发送(6"));
        // idleFor advances the paused main-looper clock, so the countdown runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(app.texts().toString(), app.shows("[btn_request_security_code] (disabled) 重新发送(3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After 61 s in total the button is enabled again with its original label.
        assertTrue("60 s later it sends again", app.shows("[btn_request_security_code] 获取验证码"));

        // a code is six digits
        app.run("click layout_check_box_protocol", "type input_secure 12345", "wait 1", "click btn_submit");
        assertTrue(logged("ToastUtils", "请输入6位数字验证码"));
        assertEquals(0, requests("POST", "/v3/login/sms"));

        // a wrong code: the server's word, callback 2 -2
        app.run("type input_secure " + (code.equals("123456") ? "654321" : "123456"), "wait 1", "click btn_submit");
        showing(app, "验证码错误");
        app.run("click button1");
        until(app, "callback 2 -2", () -> callbacks.get(callbacks.size() - 1).equals("2 -2 {}"));

        // the server cannot be reached: the failure, callback 2 -2
        int told = callbacks.size();
        // With the server stopped the login fails; it is started again before the real attempt.
        Backend.stop();
        app.run("type input_secure " + code, "wait 1", "click btn_submit");
        showing(app, "登录失败，请重试");
        app.run("click button1");
        until(app, "callback 2 -2", () -> callbacks.size() > told && callbacks.get(callbacks.size() - 1).equals("2 -2 {}"));
        Backend.start();

        app.run("type input_secure " + code, "wait 1", "click btn_submit");
        // Age 12 falls in the 8-16 band that the panel message is checked for below.
        realName(app, 12);
        JSONObject login = new JSONObject(last("POST", "/v3/login/sms").body);
        assertEquals("13900139003", login.getString("account"));
        assertEquals(Integer.parseInt(code), login.getInt("code"));
        assertEquals(41, login.getInt("game_id"));
        // The success callback's data is JSON that starts with the access token.
        assertTrue(callbacks.toString(), callbacks.get(callbacks.size() - 1).startsWith("2 0 {\"access_token\""));
        // Exactly one login reached the game; none of the failures sent one.
        assertEquals(1, sent("OnLoginCallback").size());
        assertTrue(sent("ShowPanel_FangChenMi").get(0).contains("你的账号认证年龄为8-16周岁"));
        assertTrue(logged("ToastUtils", "13900139003,欢迎回来"));
    }
}
