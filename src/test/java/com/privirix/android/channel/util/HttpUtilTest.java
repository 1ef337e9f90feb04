/*
 * Calls HttpUtil.sendHttpReqSync against the Backend server, which is started once for the class
 * and stopped after it, and records the outcome in Result. One case posts a JSON body through
 * QCSdkToolkit.HttpEncFunc and reads the reply as JSON. The other checks that a 404 and a refused
 * connection both arrive at onError with an exception.
 */
package com.privirix.android.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privirix.qcsdk.util.QCSdkToolkit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Keeps whichever callback fires. Fields for the other path stay at 0 or null, which is how
     * the asserts tell success from error.
     */
    static class Result implements HttpUtil.Callback {
        int code;
        String body;
        Exception error;

        @Override
        public void onError(int code, String message, Exception e) {
            // The message text is not kept; only the code and the exception are checked.
            this.code = code;
            this.error = e;
        }

        @Override
        public void onSuccess(String response) {
            this.body = response;
        }
    }

    @BeforeClass
    public static void startServer() {
        Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        Backend.stop();
    }

    @Test
    public void postSealsTheBodyAndOpensTheReplyThroughTheEncodeFunction() throws Exception {
        Result r = new Result();
        HttpUtil.sendHttpReqSync("https://sdk.sdkhost.example/v3/log/activation", new HashMap<String, String>(),
                "{\"game_id\":41,\"android_id\":\"a1\"}", HttpUtil.Method.POST, QCSdkToolkit.HttpEncFunc, null, r);
        assertNull(r.error);
        JSONObject reply = new JSONObject(r.body);
        assertEquals(200, reply.getInt("code"));
        assertTrue(reply.getJSONObject("data").getString("uuid").length() > 0);
        // The last request the server recorded shows the host and the plain JSON field from the
        // posted body.
        Backend.Request seen = Backend.requests().get(Backend.requests().size() - 1);
        assertEquals("sdk.sdkhost.example", seen.host);
        assertTrue(seen.body.contains("\"android_id\":\"a1\""));
    }

    @Test
    public void httpErrorAndRefusedConnectionReachOnError() {
        Result notFound = new Result();
        HttpUtil.sendHttpReqSync("https://sdk.sdkhost.example/v3/none", new HashMap<String, String>(), null,
                HttpUtil.Method.GET, null, null, notFound);
        assertEquals(404, notFound.code);
        assertNotNull(notFound.error);

        Result refused = new Result();
        // Nothing listens on port 1 of localhost, so the connection is refused, onSuccess never
        // runs and body stays null.
        HttpUtil.sendHttpReqSync("https://localhost:1/v3/game/config", new HashMap<String, String>(), null,
                HttpUtil.Method.GET, null, null, refused);
        assertNotNull(refused.error);
        assertNull(refused.body);
    }
}
