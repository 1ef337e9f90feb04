/*
 * Follows one device through an app update, activation, logins, player events and a crash.
 * ANDROID_ID, a catching default exception handler and accounts in the old prefs keys are all set
 * before launch, so the SDK finds them when it starts. Each later step counts Backend requests by
 * path before and after an action and asserts the difference. The steps must run in order, because
 * each relies on the login state the one before left behind.
 */
package com.jalvevel.aresvirus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.jalvevel.game.IUnityMethodReceiver;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.service.HeartBeatCallback;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.unity3d.player.UnityPlayer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportsTest {

    /**
     * Counts recorded requests for path that went to the given host; requests for the same path to
     * other hosts are left out.
     */
    static int count(String host, String path) {
        int n = 0;
        for (Backend.Request r : Play.requests(path)) {
            n += r.host.equals(host) ? 1 : 0;
        }
        return n;
    }

    /**
     * The latest recorded request for path; the lookup fails the test if none was made.
     */
    static Backend.Request last(String path) {
        List<Backend.Request> found = Play.requests(path);
        return found.get(found.size() - 1);
    }

    @Test
    public void activationDeviceIdReportsHolidayCrashAndUpgradeMigration() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before launch so that it is the handler already in place when the SDK sets its
        // own. The crash step checks that the SDK passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        // an update over a version that kept its accounts in the prefs
        EncryptedPrefs.getInstance().setContext(application);
        // Written before the package-replaced broadcast so that the upgrade handling finds one
        // account in the old keys. The last step checks that this account reaches the login
        // screen.
        EncryptedPrefs.getInstance().putValue("cache_account_count", "1");
        EncryptedPrefs.getInstance().putValue("cache_account_0", "13900139000");
        EncryptedPrefs.getInstance().putValue("cache_password_0", "oldpass1");
        application.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        Start app = LoginSteps.launch();
        Play.idle(app, 5);
        // activation: the uuid is the device id of every later request
        int activations = Play.requests("/v3/log/activation").size();
        assertTrue(activations > 0);
        assertTrue(last("/v3/log/activation").body.contains("\"android_id\":\"a1b2c3d4e5f60718\""));
        String deviceId = EncryptedPrefs.getInstance().getValue("device_id");
        assertNotNull(deviceId);
        // The id stored in prefs and the one DeviceInfo reports must agree, since requests carry
        // the latter as X-Device-Id.
        assertEquals(deviceId, DeviceInfo.getInstance().getDevId());
        Play.register(app, "13800138003");
        assertEquals(deviceId, last("/v3/send/sms").headers.getFirst("X-Device-Id"));
        assertEquals(activations, Play.requests("/v3/log/activation").size());

        // pause while logged in reports the logout, resume the login and refreshes the holiday flag
        Backend.setConfig("holidays", LocalDate.now(ZoneId.of("Asia/Shanghai")).toString());
        int reports = count("sdk.privirix.com", "/v3/loginout");
        int holidays = count("sdk.privirix.com", "/v3/holiday");
        // Opening the user centre pauses the game and closing it resumes it. This must add exactly
        // two loginout reports, logout then login, and one holiday request.
        app.run("RequestShowUserCenter", "wait", "click dialog_img_back", "wait");
        assertEquals(reports + 2, count("sdk.privirix.com", "/v3/loginout"));
        List<Backend.Request> loginouts = Play.requests("/v3/loginout");
        assertTrue(loginouts.get(loginouts.size() - 2).body.contains("type=logout"));
        assertTrue(last("/v3/loginout").body.contains("type=login"));
        assertEquals(holidays + 1, count("sdk.privirix.com", "/v3/holiday"));
        assertTrue(((IUnityMethodReceiver) UnityPlayer.currentActivity).IsHoliday());

        // the player events of the SDK
        final List<Object> events = new ArrayList<Object>();
        HeartBeatCallback callback = new HeartBeatCallback() {
            @Override
            public void onSuccess(Object data) {
                events.add(data);
            }

            @Override
            public void onFailure(int code, String msg, Exception exception) {
                events.add(code);
            }
        };
        // Each report adds one event through the callback. The second event is the logout response
        // string, whose code must be 200.
        QCPlatformEx.getInstance().reportLogin(app.top(), callback);
        app.run("wait");
        QCPlatformEx.getInstance().reportLogout(app.top(), callback);
        app.run("wait");
        assertEquals(2, events.size());
        assertEquals(200, new JSONObject((String) events.get(1)).getInt("code"));
        assertEquals("logout", new JSONObject(last("/v3/loginout").body).getString("type"));
        // These direct reports go to a different host than the pause and resume reports counted by
        // host above.
        assertEquals("sdk.sdkhost.example", last("/v3/loginout").host);

        // a crash: the stack goes to the server, then on to the handler that was there before
        IllegalStateException crash = new IllegalStateException("boom 41");
        // Calls the SDK's handler, now the default, directly instead of throwing on a thread. The
        // wait lets the bugly request go out.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        app.run("wait");
        assertEquals(1, Play.requests("/v3/log/bugly").size());
        JSONObject bugly = new JSONObject(last("/v3/log/bugly").body);
        assertEquals("error", bugly.getString("level"));
        assertTrue(bugly.getString("context").startsWith("java.lang.IllegalStateException: boom 41"));
        // Exactly one hand-on, of the very same object, shows that the SDK neither swallows the
        // crash nor wraps it.
        assertEquals(1, handedOn.size());
        assertEquals(crash, handedOn.get(0));

        // the account of the old version is among the saved ones of the login screen
        app.run("RequestLogout", "wait", "RequestLogin");
        LoginSteps.onTop(app, NormalLoginDialogActivity.class);
        app.run("click account_spinner", "wait");
        assertTrue(app.texts().toString(), app.shows("13900139000"));
    }
}
