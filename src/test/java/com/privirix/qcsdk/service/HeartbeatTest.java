package com.privirix.qcsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.misc.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    static String lastCallback(int code) {
        for (int i = LoginSteps.callbacks.size() - 1; i >= 0; i--) {
            if (LoginSteps.callbacks.get(i).startsWith(code + " ")) {
                return LoginSteps.callbacks.get(i);
            }
        }
        return null;
    }

    @Test
    public void aBeatEveryMinuteAfterLoginUntilLogout() throws Exception {
        Start app = LoginSteps.launch();
        Play.register(app, "13800138002");
        assertEquals(0, Play.requests("/v3/log/heart").size());

        Play.idle(app, 60);
        Backend.Request beat = Play.requests("/v3/log/heart").get(0);
        assertEquals("sdk2.sdkhost.example", beat.host);
        assertEquals("Bearer " + UserSession.getInstance().getAccessToken(), beat.headers.getFirst("Authorization"));
        String callback = lastCallback(26);
        assertTrue(callback, callback.startsWith("26 0 "));
        assertTrue(callback, new JSONObject(callback.substring(5)).has("play_duration"));

        Play.idle(app, 60);
        assertEquals(2, Play.requests("/v3/log/heart").size());

        app.run("RequestLogout", "wait");
        assertEquals("3 0 {}", lastCallback(3));
        Play.idle(app, 120);
        assertEquals(2, Play.requests("/v3/log/heart").size());
    }
}
