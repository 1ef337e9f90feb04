/*
 * Exercises openAppPage, which posts the page flag and an extend string to the jump-config
 * endpoint and then opens what the reply describes. It opens a deep link when the target app is
 * installed, the url_html page when it is not, or a WeChat mini program, which here ends in a
 * not-installed dialog. A flag with no jump config comes back as a 404, shown in a dialog and
 * passed to the HttpReqFailCb. The jump configs are put into the Backend under jump.<flag> keys
 * before any call, and only the douyin-type package is installed.
 */
package com.privirix.qcsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.privirix.qcsdk.Play;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.misc.HttpReqFailCb;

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
public class AppPageTest {

    @Test
    public void pagesOpenTheLiveRoomAppItsWebPageOrTheMiniProgramAndFailuresReachTheCallback() throws Exception {
        Start app = LoginSteps.launch();
        // Each failure is collected as URL and code, so the whole list can be compared once at the
        // end; only the missing page adds to it.
        final List<String> failures = new ArrayList<String>();
        final HttpReqFailCb cb = new HttpReqFailCb() {
            @Override
            public void onFail(String url, int code, Exception e) {
                failures.add(url + " " + code);
            }
        };
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        // Installing this package through Robolectric's package manager is what lets the douyin
        // entry open its deep link directly.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyin);
        Backend.setConfig("jump.room7", "{\"url\":\"snssdk1128://live?room_id=7\",\"type\":\"douyin\",\"appid\":\"\"}");
        // The weibo entry carries url_html, the page used because no Weibo package is installed.
        Backend.setConfig("jump.weibo9", "{\"url\":\"sinaweibo://live?id=9\",\"type\":\"weibo\",\"appid\":\"\","
                + "\"url_html\":\"https://m.weibo.example/l/9\"}");
        Backend.setConfig("jump.shop", "{\"url\":\"pages/shop\",\"type\":\"wechat\",\"appid\":\"gh_0041\"}");

        // a live room in an installed app
        Intent opened = Play.started(() -> QCPlatform.getInstance().openAppPage("room7", "banner", cb));
        // The request body carries the flag and the extend argument as JSON.
        assertEquals("{\"flag\":\"room7\",\"extend\":\"banner\"}", Play.requests("/v3/config/jump").get(0).body);
        assertEquals("snssdk1128://live?room_id=7", opened.getDataString());
        // Weibo is not installed: its web page
        opened = Play.started(() -> QCPlatform.getInstance().openAppPage("weibo9", cb));
        assertEquals("https://m.weibo.example/l/9", opened.getDataString());
        // a mini program through WeChat, which is not installed
        QCPlatform.getInstance().openAppPage("shop", null, cb);
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("未安装微信"));
        app.run("click 确定");
        // no such page: the server's code reaches the callback with the jump URL
        QCPlatform.getInstance().openAppPage("gone", null, cb);
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("未找到跳转配置: gone"));
        // There is exactly one failure, because the three pages that opened reported none.
        assertEquals(Arrays.asList(UrlConfig.jumpConfigUrl + " 404"), failures);
        app.run("click 确定");

        // the game's own calls
        opened = Play.started(() -> QCPlatform.getInstance().openLiveRoom("https://live.example/r/3", "url"));
        assertEquals("https://live.example/r/3", opened.getDataString());
        // launchMiniProgram takes the app id and path directly and reaches the same not-installed
        // dialog.
        QCPlatform.getInstance().launchMiniProgram("gh_0041", "pages/shop");
        app.run("wait");
        assertTrue(app.texts().toString(), app.shows("未安装微信"));
    }
}
