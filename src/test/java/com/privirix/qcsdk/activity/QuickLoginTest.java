/*
 * Checks one-tap login with the device's number. Real name is made optional in Backend's config,
 * and a login request opens the quick login screen for the number set by the "phone" command. The
 * test covers the other-login route and a login through /v3/login/aurora once the agreement is
 * ticked. It then covers a second login where the default data subscription changed after the
 * screen opened, which must be confirmed before the request goes out.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    @Test
    public void oneTapLoginWithTheDeviceNumber() throws Exception {
        // real name optional, so the login is reported as soon as the user info is in
        Backend.setConfig("is_identify", false);
        Start app = LoginSteps.launch();
        List<String> calls = LoginSteps.callbacks;
        // Subscription 1 is the default data SIM when the screen opens; the second login is
        // compared against it.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        app.run("phone 13800138000", "RequestLogin", "wait");
        assertTrue(app.top() instanceof QuickLoginAuthActivity);
        // The number is masked, keeping the first three and last four digits, and the agreement
        // box starts unticked.
        assertTrue(app.texts().toString(), app.shows("[title] 138****8000") && app.shows("[tv_tip] 中国移动提供认证服务")
                && app.shows("[check_box_protocol] [ ]"));

        // "other login" opens the account screen on top
        app.run("click btn_OtherLogin", "wait");
        assertTrue(app.top() instanceof NormalLoginDialogActivity);
        app.run("click dialog_img_back", "wait");
        assertTrue(app.top() instanceof QuickLoginAuthActivity);

        // agreement ticked and confirmed: the carrier's token logs in through /v3/login/aurora
        app.run("click layout_check_box_protocol", "click btn_submit", "wait 3");
        assertEquals(1, LoginSteps.requests("POST", "/v3/login/aurora"));
        String login = calls.get(calls.size() - 1);
        assertTrue(login, login.startsWith("2 0 ") && login.contains("\"type\":\"account\""));
        assertEquals(1, LoginSteps.sent("OnLoginCallback").size());

        // the data SIM changed (to one with mobile data off) since the screen opened: it asks first
        app.run("RequestLogout", "wait", "RequestLogin", "wait");
        assertTrue(app.top() instanceof QuickLoginAuthActivity);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Subscription 2 is backed by the same TelephonyManager, now with mobile data off, so only
        // the default data subscription id changes.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, telephony);
        shadowOf(telephony).setDataEnabled(false);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        app.run("click layout_check_box_protocol", "click btn_submit", "wait");
        assertTrue(app.texts().toString(), app.shows("检测到上网卡已切换，是否继续使用当前号码登录？"));
        // Still one request: the dialog holds the login until it is answered.
        assertEquals(1, LoginSteps.requests("POST", "/v3/login/aurora"));
        app.run("click 直接登录", "wait 3");
        assertEquals(2, LoginSteps.requests("POST", "/v3/login/aurora"));
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("2 0 "));
        // One game login message per successful login, two in all.
        assertEquals(2, LoginSteps.sent("OnLoginCallback").size());
    }
}
