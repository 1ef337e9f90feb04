/*
 * Registers a new number from the login screen. It asks for a register SMS code, meets the privacy
 * dialog because the agreement is unticked, and checks the register request and the password login
 * that follows, ending with a verified adult in the game. It then logs out and shows that asking
 * for a register code for the same number offers to log in instead.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogActivityTest {

    @Test
    public void registerFromTheLoginScreenThenLoggedInAndTheNumberIsTaken() throws Exception {
        Start app = LoginSteps.launch();
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click btn_submit2");
        onTop(app, RegisterDialogActivity.class);

        app.run("type input_account 13900139001");
        // smsCode returns the code that the register request must carry; afterwards the resend
        // button is disabled and counting down.
        String code = smsCode(app, "13900139001");
        assertEquals("register", new JSONObject(last("POST", "/v3/send/sms").body).getString("channel"));
        assertTrue(app.texts().toString(), app.shows("(disabled) 重新发送("));

        // the agreement box is not ticked: the privacy dialog asks, agreeing registers
        app.run("type input_security_code " + code, "type input_password pass_2024", "click btn_submit");
        showing(app, "请阅读并同意《用户协议》、《隐私政策》、《儿童隐私保护指引》");
        // Nothing is registered before agreeing.
        assertEquals(0, requests("POST", "/v3/register"));
        app.run("click 同意");
        realName(app, 30);
        JSONObject register = new JSONObject(last("POST", "/v3/register").body);
        assertEquals("13900139001", register.getString("account"));
        assertEquals("pass_2024", register.getString("password"));
        // The code is sent as a number, so getInt is compared with the parsed string.
        assertEquals(Integer.parseInt(code), register.getInt("code"));
        // Registration is followed by a password login with the same password.
        assertEquals("pass_2024", new JSONObject(last("POST", "/v3/login/account").body).getString("password"));
        assertTrue(callbacks.toString(), callbacks.get(callbacks.size() - 1).startsWith("2 0 {\"access_token\""));
        assertEquals(1, sent("OnLoginCallback").size());
        assertTrue("adult: no anti-addiction panel", sent("ShowPanel_FangChenMi").isEmpty());

        // the number is taken now: asking for a register code offers to log in instead
        app.run("RequestLogout", "wait", "RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click btn_submit2");
        onTop(app, RegisterDialogActivity.class);
        app.run("type input_account 13900139001", "wait 1", "click btn_request_security_code");
        // The taken number is caught when the code is requested, before any register request.
        showing(app, "该手机号已注册，请直接登录");
        app.run("click 去登录");
        onTop(app, NormalLoginDialogActivity.class);
    }
}
