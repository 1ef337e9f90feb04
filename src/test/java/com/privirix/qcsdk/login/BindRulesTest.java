/*
 * Checks that binding depends on the session's login type, with 2 treated as a guest. bindAccount
 * opens RegisterBindDialogActivity only for type 2, and a GuestBind task dispatched through
 * TaskDispatcher reaches /v3/account/bind only for type 2. The SDK is set up by hand instead of by
 * launching the game: context, encrypted preferences, SDK properties and a session token valid for
 * an hour. The Backend is started once for the class and stopped after it, and binds polls its
 * request log.
 */
package com.privirix.qcsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.SdkProperties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BindRulesTest {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Polls up to 40 times at 50 ms, about 2 s in all, draining the main looper each round, and
     * stops as soon as a bind request appears. It counts over the Backend's whole request log, so
     * a later call also sees earlier binds, and a result of 0 always takes the full 2 s.
     */
    static int binds() throws InterruptedException {
        int n = 0;
        for (int i = 0; i < 40 && n == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Backend.Request r : Backend.requests()) {
                n += r.path.equals("/v3/account/bind") ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void onlyAGuestSessionIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CtxUtil.init(app);
        EncryptedPrefs.getInstance().setContext(app);
        SdkProperties.load(activity);
        BindAccountTask.BindAccountParams params = new BindAccountTask.BindAccountParams();
        params.account = "13800138001";
        params.password = "secret1";
        // The expiry is in epoch seconds, one hour ahead, so the token stays valid for the whole
        // test.
        UserSession.getInstance().setAccessToken("guest-token", System.currentTimeMillis() / 1000 + 3600);

        // an account's bind entry says it is bound already, a guest's opens the bind screen
        UserSession.getInstance().setLoginType(1);
        QCPlatformEx.getInstance().bindAccount(activity);
        // Draining the main looper makes anything the first call posted run before checking that
        // no activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        UserSession.getInstance().setLoginType(2);
        QCPlatformEx.getInstance().bindAccount(activity);
        assertEquals(RegisterBindDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the bind itself is sent for a guest session only
        for (int type : new int[]{0, 1}) {
            // Types 0 and 1 are both dispatched before counting, so one poll covers both and must
            // find none.
            UserSession.getInstance().setLoginType(type);
            TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.GuestBind, params, BaseTask.TaskType.GuestBind);
        }
        assertEquals(0, binds());
        UserSession.getInstance().setLoginType(2);
        TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.GuestBind, params, BaseTask.TaskType.GuestBind);
        // The count is 1 because the earlier dispatches added nothing to the log.
        assertEquals(1, binds());
    }
}
