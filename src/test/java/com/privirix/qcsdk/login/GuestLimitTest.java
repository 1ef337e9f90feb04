/*
 * Follows a guest session through the addiction timer. The time left counts down in 30 s ticks
 * from the Backend's guest_threshold, a notification is posted partway through, and at zero a
 * dialog offers bind or logout. Along the way a guest payment is refused with a bind prompt. play
 * advances Robolectric's main looper by whole ticks, and lastUnity and LoginSteps.callbacks record
 * what the game has been told, so each section reads their newest entries.
 */
package com.privirix.qcsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GuestLimitTest {
    /**
     * Sent as a whole command through Start.run; only the outcome of the payment is checked, not
     * its fields.
     */
    static final String PAY = "RequestPay {\"productId\":\"p1\",\"productDesc\":\"60 gems\",\"price\":\"6\",\"gameOrderId\":\"g1\","
            + "\"notifyUrl\":\"\",\"extra\":\"\",\"account\":\"r1\"} 600";

    /** Play on for ticks of the addiction timer, 30 s each. */
    static void play(Start app, int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            // idleFor moves the main looper's clock by 30 s so the timer fires, and the
            // half-second wait after it gives the tick's work time to land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            app.run("wait 0.5");
        }
    }

    static String lastUnity() {
        List<UnityPlayer.SentMessage> sent = UnityPlayer.getSentMessages();
        // The newest message is read from the end of the list; this throws if nothing has been
        // sent, so it is only called after a callback is expected.
        return sent.get(sent.size() - 1).toString();
    }

    @Test
    public void guestTimeIsCountedWarnedAndLimitedToBindOrLogout() throws Exception {
        // the config's cap (150 s) is below the game's own guest_threshold (3600 s); the game warns at 60 s
        Backend.setConfig("guest_threshold", 150);
        Start app = LoginSteps.launch();
        List<String> calls = LoginSteps.callbacks;
        QCPlatform.getInstance().login("{\"guest_mode\":2}");
        // button1 is the dialog's positive button, which confirms the guest login.
        app.run("wait", "click button1", "wait");
        assertTrue(calls.toString(), calls.get(calls.size() - 1).contains("\"type\":\"guest\""));
        // Until the first tick, the time left is the cap itself.
        assertEquals(150, QCPlatform.getInstance().getGuestTimeLeft());

        // the first tick starts the guest_timer row, each later one adds 30 s; at 60 s the notice is posted
        play(app, 2);
        // Over 2 ticks, the first starts the row and the second adds 30 s, so 150 − 30 = 120.
        assertEquals(120, QCPlatform.getInstance().getGuestTimeLeft());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // There is no notice yet with 120 s left.
        assertEquals(0, shadowOf(manager).size());
        play(app, 1);
        // The third tick adds another 30 s: 150 − 60 = 90, and the notice is now posted.
        assertEquals(90, QCPlatform.getInstance().getGuestTimeLeft());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("游客提示", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("游客试玩剩余1分钟，请尽快绑定手机号", notice.extras.getString(Notification.EXTRA_TEXT));
        // Sending the notification's PendingIntent, as a tap would, opens the bind screen.
        notice.contentIntent.send();
        app.run("wait");
        assertTrue(app.top() instanceof RegisterBindDialogActivity);
        app.run("click dialog_img_back", "wait");
        assertFalse(app.top() instanceof RegisterBindDialogActivity);

        // a guest cannot pay: cancelling the bind prompt cancels the payment, binding opens the bind screen
        app.run(PAY, "wait");
        assertTrue(app.texts().toString(), app.shows("游客账号无法充值，请先绑定手机号"));
        app.run("click 取消", "wait");
        // Cancelling reports type 4 with code -1 to the callback, and the game's OnSDKPayCallback
        // receives 2.
        assertTrue(calls.get(calls.size() - 1), calls.get(calls.size() - 1).startsWith("4 -1 "));
        assertEquals("UnitySendMessage UnityMethodReceiver.OnSDKPayCallback(2)", lastUnity());
        app.run(PAY, "wait", "click 绑定", "wait");
        assertTrue(app.top() instanceof RegisterBindDialogActivity);
        app.run("click dialog_img_back", "wait");

        // at the limit the notice offers bind or logout; leaving the bind screen then asks again
        play(app, 3);
        // Three more ticks use up the last 90 s: 90 − 3 × 30 = 0.
        assertEquals(0, QCPlatform.getInstance().getGuestTimeLeft());
        assertTrue(app.texts().toString(), app.shows("游客账号的游戏数据可能丢失，建议尽快绑定手机号。") && app.shows("退出登录"));
        // After the limit, leaving the bind screen brings back a time-up dialog instead of
        // returning to the game.
        app.run("click 绑定", "wait", "click dialog_img_back", "wait");
        assertTrue(app.texts().toString(), app.shows("游客试玩时间已到，请绑定手机号后继续游戏。"));
        app.run("click 去绑定", "wait", "click dialog_img_back", "wait", "click 退出登录", "wait");
        // The logout is reported in two callbacks in this order: 11 with -1, then 3 with 0, and
        // the game gets OnLogoutCallback.
        assertEquals("11 -1 {}", calls.get(calls.size() - 2));
        assertEquals("3 0 {}", calls.get(calls.size() - 1));
        assertEquals("UnitySendMessage UnityMethodReceiver.OnLogoutCallback()", lastUnity());
        assertFalse(app.top() instanceof RegisterBindDialogActivity);
    }
}
