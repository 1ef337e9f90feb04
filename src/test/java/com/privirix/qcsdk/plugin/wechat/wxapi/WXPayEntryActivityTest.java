/*
 * Pays for orders from the game after registering a 12-year-old account, first with WeChat absent
 * and then installed, and checks the pay callback after each attempt. Without WeChat the pay
 * dialog says so. The Backend refuses an over-limit amount and an order with its trade number
 * removed, and a precharge reply with an empty sign goes no further. The last order is precharged,
 * and a PayResp with errCode 0 is delivered to the app's WXPayEntryActivity by an intent built
 * like WeChat's own, which ends in a successful callback.
 */
package com.privirix.qcsdk.plugin.wechat.wxapi;

import static com.privirix.qcsdk.activity.LoginSteps.last;
import static com.privirix.qcsdk.activity.LoginSteps.onTop;
import static com.privirix.qcsdk.activity.LoginSteps.realName;
import static com.privirix.qcsdk.activity.LoginSteps.register;
import static com.privirix.qcsdk.activity.LoginSteps.requests;
import static com.privirix.qcsdk.activity.LoginSteps.showing;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.ORDER;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.payResult;
import static com.privirix.qcsdk.activity.PayDialogActivityTest.requestPay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.privirix.qcsdk.activity.LoginSteps;
import com.privirix.qcsdk.activity.NormalLoginDialogActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

/** Pay from the game with WeChat, absent and then installed, and the server's refusals of a minor's pay. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /** WeChat's signing certificate, which the OpenSDK checks an installed com.tencent.mm against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void payWithWechat() throws Exception {
        Start app = LoginSteps.launch();
        app.run("RequestLogin");
        onTop(app, NormalLoginDialogActivity.class);
        register(app, "13800138001", "abc12345");
        // 12 years old: at most 50 yuan a payment
        realName(app, 12);

        // WeChat is not installed: the dialog, then callback 4 -2
        requestPay(app, ORDER);
        // Choosing WeChat and submitting with no com.tencent.mm package installed stops before any
        // precharge, as the zero request count below shows.
        app.run("click layout_pay_wechat", "click btn_submit");
        showing(app, "未安装微信，请选择其他支付方式");
        app.run("click 确定");
        assertTrue(payResult(app, 1), payResult(app, 1).startsWith("4 -2 "));
        assertEquals(0, requests("POST", "/v3/pay/precharge/wechat"));

        // the server refuses the pay config with its title, message and button: callback 4 -2
        requestPay(app, ORDER.replace("19.99", "60"));
        // Raising the amount from 19.99 to 60 goes over the cap for age 12, so the server's
        // refusal appears as a dialog before any pay channel is chosen.
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("[alertTitle] 充值限制",
                "[message] 根据防沉迷规定，单次充值不得超过50元", "[button1] 我知道了")));
        app.run("click 我知道了");
        assertTrue(payResult(app, 2), payResult(app, 2).startsWith("4 -2 "));

        // WeChat installed: its signature, and its pay entry named in its manifest
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // It is installed through Robolectric's package manager, and from here on the pay dialog
        // treats WeChat as present.
        shadowOf(context.getPackageManager()).installPackage(wechat);

        // the server refuses the precharge: its message, then callback 4 -2
        requestPay(app, ORDER.replace("G1001", ""));
        // With the trade number emptied, the precharge request reaches the server, which answers
        // with its message.
        app.run("click layout_pay_wechat", "click btn_submit");
        showing(app, "订单参数不正确");
        app.run("click 确定");
        assertTrue(payResult(app, 3), payResult(app, 3).startsWith("4 -2 "));

        // WeChat refuses an order without its signature: callback 4 -2 at once
        Backend.setConfig("reply /v3/pay/precharge/wechat", "{\"code\":200,\"message\":\"ok\",\"data\":{\"appid\":\"wx00000000000041\","
                + "\"partnerid\":\"1900000041\",\"prepayid\":\"wx41\",\"noncestr\":\"n41\",\"timestamp\":\"41\",\"package\":\"Sign=WXPay\",\"sign\":\"\"}}");
        // The reply override makes this precharge return an order with an empty sign, and no
        // WeChat activity is started for it.
        requestPay(app, ORDER);
        app.run("click layout_pay_wechat", "click btn_submit");
        assertTrue(payResult(app, 4), payResult(app, 4).startsWith("4 -2 "));
        // Setting the reply to null removes the override, so the next precharge gets the Backend's
        // normal order.
        Backend.setConfig("reply /v3/pay/precharge/wechat", null);

        // the order is handed to WeChat and waits; WeChat's pay response reaches the entry activity: callback 4 0
        requestPay(app, ORDER);
        app.run("click layout_pay_wechat", "click btn_submit", "wait");
        // The precharge request carries the game's trade number as trade_no.
        assertEquals("G1001", new JSONObject(last("POST", "/v3/pay/precharge/wechat").body).getString("trade_no"));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras, as WeChat does when it returns.
        resp.toBundle(extras);
        // The intent names the entry activity under the app's own package and carries the OpenSDK
        // token key, the sender package and the checksum, so the entry activity takes it as a
        // message from WeChat. FLAG_ACTIVITY_NEW_TASK is required to start an activity from the
        // application context.
        context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the OpenSDK's own checksum of a message's content, version and sender
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The 4 0 prefix is stripped and the rest parsed as the result JSON.
        JSONObject paid = new JSONObject(payResult(app, 5).substring("4 0 ".length()));
        // The JSON holds status 1 and the wxpay channel, with the game's order id, product id and
        // extra echoed back.
        assertEquals("1 wxpay G1001 gem60 s1", paid.getString("status") + " " + paid.getString("channel") + " "
                + paid.getString("gameOrderId") + " " + paid.getString("productId") + " " + paid.getString("extra"));
        // The four failed attempts each sent 0 to the game, and only the final pay sent 1.
        assertEquals(java.util.Arrays.asList("0", "0", "0", "0", "1"), LoginSteps.sent("OnSDKPayCallback"));
    }
}
