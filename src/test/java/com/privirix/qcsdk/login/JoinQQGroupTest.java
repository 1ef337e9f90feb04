/*
 * Tests joining the QQ group from the game. The SDK asks /v3/game/qq-group for a key, sending the
 * game id and the channel read from manifest metadata, then starts an mqqopensdkapi view intent
 * that ends in the key. With no activity to take that intent, a not-installed dialog appears; once
 * a matching activity is registered, the intent starts it. A reply without its data still calls
 * the fetchAndroidKey callback, with null.
 */
package com.privirix.qcsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvevel.game.IUnityMethodReceiver;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.activity.LoginSteps;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class JoinQQGroupTest {

    @Test
    public void joinQQGroupFetchesTheKeyOfGameAndChannelThenOpensQQOrSaysItIsMissing() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // a channel package: its manifest names the channel
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("QCChannelMark", "qc_m7_live");
        // This is the key the Backend returns, checked later at the end of the join URL.
        Backend.setConfig("android_key", "k5Gq0R");
        // Launch comes after the metadata and key are set, so the first fetch already sees this
        // channel and key.
        Start app = LoginSteps.launch();
        // the device: an intent that no installed app takes fails to start
        shadowOf(application).checkActivities(true);

        // No QQ activity is registered yet, so with activity checks on the start fails and the
        // dialog shows.
        app.run("JoinQQGroup", "wait");
        String query = Play.requests("/v3/game/qq-group").get(0).query;
        // The game id and the channel from the metadata travel as query parameters.
        assertTrue(query, query.contains("game_id=41") && query.contains("channel=qc_m7_live"));
        assertTrue(app.texts().toString(), app.shows("未安装该应用，请安装后重试"));
        app.run("click 确定");

        // with QQ installed the join intent goes to it, carrying the key
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // The filter matches a VIEW intent with the default category and the mqqopensdkapi scheme,
        // which is what the join intent carries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(qq, filter);
        // The join is called on the current Unity activity through IUnityMethodReceiver, as the
        // game would, and Play.started returns the intent it starts.
        Intent join = Play.started(() -> ((IUnityMethodReceiver) UnityPlayer.currentActivity).JoinQQGroup());
        // The key ends the data string URL-encoded, as k%3D followed by the key.
        assertTrue(String.valueOf(join), join != null && join.getDataString().startsWith("mqqopensdkapi:")
                && join.getDataString().endsWith("k%3Dk5Gq0R"));
        app.run("wait");
        assertFalse(app.texts().toString(), app.shows("未安装该应用，请安装后重试"));

        // a reply without its data: the key fetch still answers, with no key
        Backend.setConfig("reply /v3/game/qq-group", "{\"code\":200,\"message\":\"ok\"}");
        // keys::add is the callback, so every answer is collected and the number of calls shows
        // too.
        final List<String> keys = new ArrayList<String>();
        ConfigManager.getInstance().fetchAndroidKey(app.top(), keys::add);
        app.run("wait");
        // A single null means the callback ran once, with no key.
        assertEquals(Arrays.asList((String) null), keys);
    }
}
