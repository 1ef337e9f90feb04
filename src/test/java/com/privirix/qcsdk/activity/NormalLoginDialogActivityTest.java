/*
 * Runs password login on the account screen. First an account is registered, verified with age 17
 * and logged out, and the reopened screen must show it filled in. With the agreement ticked, a
 * table of malformed numbers and passwords is each refused on screen, and the request count shows
 * none reached the server. A wrong password then gets the server's refusal. The right password
 * with the box unticked goes through the privacy dialog into the game, and back on a reopened
 * screen cancels. Callbacks and game messages accumulate in LoginSteps' shared lists, so each
 * check reads the newest entries.
 */
package com.privirix.qcsdk.activity;

import static com.privirix.qcsdk.activity.LoginSteps.callbacks;
import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.logged;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.register;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.sent;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.LoginSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvevel.aresvirus2.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class NormalLoginDialogActivityTest {

    @Test
    public void passwordLoginReachesTheGameAfterTheChecksOfTheLoginScreen() throws Exception {
        Start app = LoginSteps.launch();
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        register(app, "13900139002", "pass_2024");
        realName(app, 17);
        app.run("RequestLogout", "wait", "RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        // the saved account is filled in
        assertTrue(app.texts().toString(), app.shows("[input_account] edit: 13900139002"));
        // Masked to nine characters, the saved password's length.
        assertTrue(app.shows("[input_secure] edit: *********"));

        // what the screen turns down before asking the server, with the box ticked
        app.run("click layout_check_box_protocol", "type input_account  ");
        assertTrue("no account: login disabled", app.shows("[btn_submit] (disabled) 登录"));
        // Each row holds account, password and expected message. The rows cover a letter or dashes
        // in the number, and passwords of 5 characters, with a space, or of 21 characters, so only
        // 6 to 20 characters without spaces pass.
        String[][] refused = {
                {"1380013800a", "pass_2024", "请输入正确的手机号"},
                {"139-0013-9002", "pass_2024", "请输入正确的手机号"},
                {"13900139002", "pass1", "密码为6-20位字母、数字或符号"},
                {"13900139002", "pass 2024", "密码为6-20位字母、数字或符号"},
                {"13900139002", "pass_2024_pass_2024_x", "密码为6-20位字母、数字或符号"},
        };
        for (String[] input : refused) {
            app.run("type input_account " + input[0], "type input_secure " + input[1], "wait 1", "click btn_submit");
            showing(app, input[2]);
            // button1 is the dialog's positive button; it closes each message before the next row.
            app.run("click button1");
        }
        // The count stays at the one request made before the table, so no refused row reached the
        // server.
        assertEquals(1, requests("POST", "/v3/login/account"));

        // a wrong password passes the checks (spaces around the number trimmed, symbols allowed): the server's word, callback 2 -2
        ((EditText) app.find(Start.topWindow(), "input_account")).setText(" 13900139002 ");
        app.run("type input_secure +_/!@#:{}|%;^&*-", "wait 1", "click btn_submit");
        showing(app, "账号或密码错误");
        assertEquals("13900139002", new JSONObject(last("POST", "/v3/login/account").body).getString("account"));
        app.run("click button1");
        // Callback strings are code, result and JSON. Only the newest is checked, since the
        // earlier login is still in the list.
        until(app, "callback 2 -2", () -> callbacks.get(callbacks.size() - 1).equals("2 -2 {}"));

        // the right password, box not ticked: the privacy dialog, agreeing logs in
        app.run("click layout_check_box_protocol", "type input_secure pass_2024", "wait 1", "click btn_submit");
        showing(app, "请阅读并同意");
        app.run("click 同意");
        // Two messages: one from the login after registration and one from this login.
        until(app, "OnLoginCallback", () -> sent("OnLoginCallback").size() == 2);
        assertTrue(app.top() instanceof MainActivity);
        String session = callbacks.get(callbacks.size() - 1);
        assertTrue(session, session.startsWith("2 0 "));
        // substring(4) drops the leading "2 0 " and leaves the session JSON.
        String token = new JSONObject(session.substring(4)).getString("access_token");
        assertEquals("the game's user id", sent("OnLoginCallback").get(0), sent("OnLoginCallback").get(1));
        List<String> panels = sent("ShowPanel_FangChenMi");
        assertEquals(2, panels.size());
        // The second panel follows the age 17 given to realName, hence the 16-18 text.
        assertTrue(panels.get(1), panels.get(1).contains("你的账号认证年龄为16-18周岁"));
        until(app, "welcome toast", () -> LoginSteps.toastShows("13900139002,欢迎回来"));
        assertTrue("heartbeat", logged("HeartJobTask", "onStart"));
        // Matched by this login's token, since earlier reports also went to /v3/loginout.
        until(app, "login report", () -> last("POST", "/v3/loginout") != null
                && last("POST", "/v3/loginout").body.contains("token=" + token + "&"));
        assertTrue(last("POST", "/v3/loginout").body.endsWith("&type=login"));

        // back on the login screen cancels the login
        app.run("RequestLogout", "wait", "RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        app.run("click dialog_img_back");
        onTop(app, MainActivity.class);
        // Back gives -1, distinct from the -2 of the wrong password.
        assertEquals("2 -1 {}", callbacks.get(callbacks.size() - 1));
    }
}
