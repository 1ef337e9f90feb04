/*
 * Registers and real-names one account, then changes its password three times from three entry
 * points: the user centre, the login screen's change button and QCPlatform.changePassword. Each
 * change goes through the change helper, which checks the SMS channel, the PUT /v3/account body,
 * the success dialog and the logout that its button triggers. Finally the previous password is
 * refused and the newest one logs in.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.register;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.smsCode;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;

import com.jalvevel.aresvirus2.MainActivity;
import com.privirix.qcsdk.QCPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogActivityTest {

    /** Changes the password on the screen on top; the success dialog's button logs out (callback 3). */
    private static void change(Start app, String password) throws Exception {
        // Each entry point opens the screen asynchronously, so this waits for it.
        onTop(app, ChangePasswordDialogActivity.class);
        // A baseline, so the wait below needs exactly one new logout.
        int logouts = sent("OnLogoutCallback").size();
        app.run("type input_account 13900139005");
        String code = smsCode(app, "13900139005");
        // The code request for a password change is sent with channel "password".
        assertEquals("password", new JSONObject(last("POST", "/v3/send/sms").body).getString("channel"));
        app.run("type input_security_code " + code, "type input_password " + password, "wait 1", "click btn_submit");
        showing(app, "密码修改成功，请重新登录");
        JSONObject put = new JSONObject(last("PUT", "/v3/account").body);
        assertEquals(password, put.getString("password"));
        // The code travels as a number; parseInt compares it numerically with the string read from
        // the backend.
        assertEquals(Integer.parseInt(code), put.getInt("code"));
        app.run("click button1");
        until(app, "logged out", () -> sent("OnLogoutCallback").size() == logouts + 1);
        // The last callback is exactly the logout, with no data.
        assertEquals("3 0 {}", callbacks.get(callbacks.size() - 1));
        onTop(app, MainActivity.class);
    }

    @Test
    public void passwordChangedFromTheUserCentreTheLoginScreenAndTheGame() throws Exception {
        Start app = LoginSteps.launch();
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        register(app, "13900139005", "pass_0001");
        realName(app, 30);

        app.run("RequestShowUserCenter");
        onTop(app, UserCenterDialogActivity.class);
        app.run("click 修改密码");
        change(app, "pass_0002");

        // Nobody is logged in after the change, so RequestLogin shows the login screen again.
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click btn_chg_pwd");
        change(app, "pass_0003");

        QCPlatform.getInstance().changePassword();
        change(app, "pass_0004");

        // the old password no longer logs in, the new one does
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        // pass_0003 was valid before the last change, so the server must now refuse it.
        app.run("click layout_check_box_protocol", "type input_secure pass_0003", "wait 1", "click btn_submit");
        showing(app, "账号或密码错误");
        app.run("click button1", "type input_secure pass_0004", "wait 1", "click btn_submit");
        // Two logins in total: one from registration and real-naming, one here; the change logouts
        // add none.
        until(app, "logged in", () -> sent("OnLoginCallback").size() == 2);
    }
}
