package com.privirix.qcsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.HttpReqFailCb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpWrapperTest {
    final List<String> failed = new ArrayList<String>();
    final CountDownLatch done = new CountDownLatch(1);
    String reply;
    int errorCode;

    final HttpUtil.Callback callback = new HttpUtil.Callback() {
        @Override
        public void onSuccess(String response) {
            reply = response;
            done.countDown();
        }

        @Override
        public void onError(int code, String errorMsg, Exception e) {
            errorCode = code;
            done.countDown();
        }
    };

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void setUp() {
        CtxUtil.init(RuntimeEnvironment.getApplication());
        HttpWrapper.failCallback = new HttpReqFailCb() {
            @Override
            public void onFail(String url, int code, Exception e) {
                failed.add(url + " " + code);
            }
        };
    }

    @Test
    public void aTransportOrHttpErrorGoesOnToTheNextHost() throws Exception {
        String refused = "https://sdk.sdkhost.example:1/v3/game/agreement";
        String missing = UrlConfig.baseUrl + "/v3/game/none";
        new HttpWrapper().sendPlain(new String[]{refused, missing, UrlConfig.tertiaryUrl + "/v3/game/agreement"},
                null, null, HttpUtil.Method.GET, callback);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(200, new JSONObject(reply).getInt("code"));
        assertEquals(Arrays.asList(refused + " -1", missing + " 404"), failed);
        Backend.Request last = Backend.requests().get(Backend.requests().size() - 1);
        assertEquals("sdk.sdkhost3.example/v3/game/agreement", last.host + last.path);
    }

    @Test
    public void withoutANetworkTheFirstErrorEndsTheRequest() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String refused = "https://sdk.sdkhost.example:1/v3/game/agreement";
        new HttpWrapper().sendPlain(new String[]{refused, UrlConfig.tertiaryUrl + "/v3/game/agreement"},
                null, null, HttpUtil.Method.GET, callback);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNull(reply);
        assertEquals(-1, errorCode);
        assertEquals(Arrays.asList(refused + " -1"), failed);
    }
}
