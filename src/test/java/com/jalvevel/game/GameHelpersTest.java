/*
 * Checks one launched session from the game's side: the version, device id, channel and uptime
 * getters, the toast and clipboard helpers, asset loading, a custom UI colour, age and channel
 * after registering, calls that send nothing, and the fail callback while the server is down. The
 * steps run in order on one shared session.
 */
package com.jalvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.jalvevel.util.AssetUtil;
import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.privirix.qcsdk.config.QCSdkUIConfig;
import com.privirix.qcsdk.misc.HttpReqFailCb;
import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {

    @Test
    public void gettersHelpersAndSdkCallsAnswerTheGame() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Start app = LoginSteps.launch();
        IUnityMethodReceiver game = (IUnityMethodReceiver) UnityPlayer.currentActivity;

        assertEquals("1.0.0", game.GetBuildVersionName());
        assertEquals(1, game.GetBuildVersionCode());
        // GetIMEI should be the MD5 of ANDROID_ID followed by Build.SERIAL, as 32 lowercase hex
        // digits; %032x keeps the leading zeros that BigInteger would drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("a1b2c3d4e5f60718" + Build.SERIAL).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), game.GetIMEI());
        assertEquals(111, game.GetChannelID());
        // Whole seconds since boot, by integer division. The equality holds only if the clock does
        // not pass a second boundary between the two reads.
        assertEquals(SystemClock.elapsedRealtime() / 1000, game.GetTimeSincePhoneLaunch());
        app.run("ShowToast 体力已回满", "CopyTextToClipboard ROOM-7731");
        assertEquals("体力已回满", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("ROOM-7731", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the game's asset files, read whole; one the package lacks gives null
        assertEquals("kGameId=41", new String(AssetUtil.LoadFile("qcsdk.properties"), StandardCharsets.UTF_8).trim());
        assertNull(AssetUtil.LoadFile("none.bin"));

        // the SDK's screens take the game's colours
        QCPlatform.getInstance().setCustomUIWithConfig(new QCSdkUIConfig.Builder()
                .setSdkChartServiceBtnTextColor(0xFF2E7D32, 0xFFC62828).build());
        app.run("RequestLogin");
        LoginSteps.onTop(app, NormalLoginDialogActivity.class);
        TextView service = (TextView) app.find(Start.topWindow(), "btmWidget");
        assertEquals(0xFFC62828, service.getCurrentTextColor());
        app.run("click dialog_img_back", "wait");

        Play.register(app, "13800138004");
        assertEquals(36, game.GetAge());
        assertEquals(36, QCPlatform.getInstance().getAge());
        // the official channel: no channel mark, no plugin
        assertEquals(0, QCPlatform.getInstance().getUserChannelMark());
        assertFalse(QCPlatform.getInstance().isInner());
        // The request count is taken before the two calls below, so the test can show that they
        // send nothing.
        int requests = Backend.requests().size();
        QCPlatform.getInstance().logCustomEvent("{\"event\":\"level_up\"}");
        QCPlatform.getInstance().playVideoAd("ad_7");
        app.run("wait");
        assertEquals(requests, Backend.requests().size());

        // the server is down: the game's fail callback hears each host tried, with its code
        final List<String> failures = new ArrayList<String>();
        QCPlatform.getInstance().setHttpReqFailCb(new HttpReqFailCb() {
            @Override
            public void onFail(String url, int code, Exception e) {
                // Only the part before /v3/ is kept, so each failure is recorded as its base url
                // and code.
                failures.add(url.substring(0, url.indexOf("/v3/")) + " " + code);
            }
        });
        Backend.stop();
        // With the server stopped, each host tried fails with -1. The list shows the order, base
        // then tertiary then quaternary, and the game is shown the init failure text.
        app.run("JoinQQGroup", "wait 3");
        // The server is restarted before the asserts, so it runs again even if one of them fails.
        Backend.start();
        assertEquals(Arrays.asList(UrlConfig.baseUrl + " -1", UrlConfig.tertiaryUrl + " -1", UrlConfig.quaternaryUrl + " -1"),
                failures);
        assertTrue(app.texts().toString(), app.shows("初始化失败，请检查网络后重试"));
    }
}
