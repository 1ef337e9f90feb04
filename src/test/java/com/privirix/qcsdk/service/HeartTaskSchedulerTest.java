package com.privirix.qcsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.SdkProperties;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HeartTaskSchedulerTest {
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    static void minute() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // the reply's handling (logout, then stop) runs on the request's thread
        for (int i = 0; i < 60 && !"6".equals(EncryptedPrefs.getInstance().getValue("last_login_type")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBeatAnswered401LogsOutAndStopsTheBeats() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CtxUtil.init(application);
        EncryptedPrefs.getInstance().setContext(application);
        SdkProperties.load(application);
        // a session whose token the server no longer knows
        UserSession.getInstance().setAccessToken("0badc0ffee0badc0ffee0bad", System.currentTimeMillis() / 1000 + 3600);
        UserSession.getInstance().setLoginType(1);

        ServiceHelper.getInstance().startHeartBeat(application);
        minute();
        assertEquals(1, Play.requests("/v3/log/heart").size());
        assertEquals(0, UserSession.getInstance().getLoginType());
        assertTrue(TextUtils.isEmpty(UserSession.getInstance().getAccessToken()));
        assertEquals("6", EncryptedPrefs.getInstance().getValue("last_login_type"));

        minute();
        minute();
        assertEquals(1, Play.requests("/v3/log/heart").size());
    }
}
